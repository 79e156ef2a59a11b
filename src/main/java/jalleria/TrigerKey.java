/*
 * Drives a native key device through the triger_key library. The constructor opens a descriptor
 * natively, and each control method passes a code to triger only while that descriptor is set.
 * getInstance keeps one shared instance and falls back to a descriptor-less one when opening
 * throws IOException, so calls on it do nothing. poweroff closes the device and drops the shared
 * instance, so the next getInstance opens it again.
 */
package jalleria;

import com.talvolia.scanner.util.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;

public class TrigerKey {
    
    private static final String TAG = "TrigerKey";	
	
    
    private FileDescriptor mFd;
    private static TrigerKey mTrigerKey = null;
    
    public static TrigerKey getInstance(){
    	if(mTrigerKey == null){    		
    		 try {
                 mTrigerKey = new TrigerKey();
             } catch (SecurityException e) {
                 LogUtil.e(TAG, "SecurityException TrigerKey null");
             } catch (IOException e) {
                 LogUtil.e(TAG, "IOException TrigerKey null");
                 // fall back to an instance without a native descriptor
                 mTrigerKey = new TrigerKey(TAG);
             }
    	}
    	return mTrigerKey;
    }
    
    private static boolean status = false; 

    public TrigerKey(String TAG1) {
    	LogUtil.e(TAG, "open TrigerKey.so IOException : "+TAG1);
		
	}

	public void poweron(){
    	if(mFd == null){
       	   	getInstance();
    	}
    }
    
    public void poweroff(){
    	if(mFd != null){
        	TrigerKey trigerKey = getInstance();
        	trigerKey.close();
        	trigerKey.mFd = null;
        	mTrigerKey = null;
    	}
    }
    
    public void startTrigerKey(){
    	if(mFd != null){
    		triger(1);
   		}
    }
    
    public void stopTrigerKey(){
    	if(mFd != null){
    		triger(2);
    	}
    }
    
    public void trigerDown(){
    	if(mFd != null){
			triger(5);
   		}
    }
    
    public void trigerUp(){
    	if(mFd != null){
			triger(6);
 		}
    }
    
    public void clientTrigerKey(){
    	startTrigerKey();
    }
    
    /**
     * Pulses the key by sending the stop code, pausing, then sending the start code; a delay of 0
     * becomes 50 ms.
     */
    public void clientTrigerKey(int delay){    	
    	   	
    	try {
    		if(mFd != null){		
        	    stopTrigerKey();
    			Thread.sleep(delay == 0 ? 50 : delay);
     		    startTrigerKey();
    		}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    private static native FileDescriptor open();

    public native void close();
    public native void triger(int i);
    
    
    public TrigerKey() throws SecurityException, IOException{
    	mFd = open();
		if(mFd == null){
			LogUtil.e(TAG, "native trigerkey open returns null");
			throw new IOException();
		}
	}
    
    static {
    	// Runs once when the class loads, before any native open, close or triger call.
    	System.loadLibrary("triger_key");
    }
    
}
