/*
 * Drives a SerialPortV2 through the Client lifecycle and mirrors the V1 client, except that the
 * port is shut with closePort. Call init before open, because open reads the stored path, baudrate
 * and flags. isOpen is true only while a port object is held. Each receive reads at most 1024
 * bytes and delivers a copy trimmed to the count read.
 */
package com.talvolia.component.serialport;

import com.talvolia.component.client.Client;
import com.talvolia.component.jni.SerialPortV2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class SerialPortV2Client extends Client {
	
	private SerialPortV2 mSerialPort = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	
	private String path;
	private int baudrate;
	private int flags;
	
	public final void init(String path, int baudrate, int flags) {
		this.path = path;
		this.baudrate = baudrate;
		this.flags = flags;
	}

	@Override
	public final boolean isOpen() {
		return mSerialPort != null;
	}

	@Override
	protected final int open() throws Exception {
	    mSerialPort = new SerialPortV2(new File(path), baudrate, flags);
	    mInputStream = mSerialPort.getInputStream();
	    mOutputStream = mSerialPort.getOutputStream();
	    
	    return 0;
	}

	@Override
	protected final int close() throws Exception {
		// Both streams are closed first, then the port. The finally block nulls all three fields
		// even if a close throws, so a later open starts fresh.
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mSerialPort != null) {
				mSerialPort.closePort();
			}
		} finally {
			mSerialPort = null;
			mInputStream = null;
			mOutputStream = null;
		}
		
		return 0;
	}

	@Override
	protected final int receive() throws Exception {
        int bytes = 0;
        byte[] receiveBuffer = new byte[1024];
        
        if (mSerialPort != null && mInputStream != null) {
            // A return of 0 or -1 is passed back to the caller without any call to onReceiveData.
            bytes = mInputStream.read(receiveBuffer);
            if (bytes > 0) {
                // Copies only the filled part of the buffer; for example, a read of 12 bytes
                // delivers a 12-byte array.
                onReceiveData(Arrays.copyOf(receiveBuffer, bytes));
            }
        }
        
        return bytes;
	}

	@Override
	protected final int send(byte[] data) throws Exception {
		int bytes = 0;
		
		if (mSerialPort != null && mOutputStream != null && data != null) {
			// The count is data.length because write either sends everything or throws; 0 means
			// nothing was attempted.
			bytes = data.length;
			mOutputStream.write(data);
			mOutputStream.flush();
		}
		
		return bytes;
	}

}
