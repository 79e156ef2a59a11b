/*
 * Loads the native "fileoperate" library when the class is initialized and forwards open to native
 * code, which returns a ParcelFileDescriptor for the path; getInstance hands out one shared
 * instance.
 */
package com.talvolia.component.jni;

import android.os.ParcelFileDescriptor;

public class FileOperate {
	
	static {
		System.loadLibrary("fileoperate");
	}
	
	public ParcelFileDescriptor open(String path) {
		return native_open(path);
	}
    
    private native ParcelFileDescriptor native_open(String path);
	
	public static FileOperate sFileOperate = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static FileOperate getInstance() {
		if (sFileOperate == null) {
			sFileOperate = new FileOperate();
		}
		
		return sFileOperate;
	}

}
