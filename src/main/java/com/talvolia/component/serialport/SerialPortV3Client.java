/*
 * Opens the device in two steps: FileOperate first turns the path into a descriptor, then
 * SerialPortV3 is opened on that descriptor at the stored baudrate. All transfer goes through two
 * 1024-byte ByteBuffers that init allocates. init must therefore run before open; its flags
 * argument is not stored or used. close releases only the port, so the buffers stay allocated and
 * are reused on the next open.
 */
package com.talvolia.component.serialport;

import android.os.ParcelFileDescriptor;

import com.talvolia.component.client.Client;
import com.talvolia.component.jni.FileOperate;
import com.talvolia.component.jni.SerialPortV3;
import com.talvolia.scanner.util.LogUtil;

import java.nio.ByteBuffer;

public abstract class SerialPortV3Client extends Client {
	private static final String TAG = SerialPortV3Client.class.getSimpleName();
    
    private SerialPortV3 mSerialPort = null;
    private ByteBuffer mInputBuffer;
    private ByteBuffer mOutputBuffer;
    
    private String path;
    private int baudrate;
    
    public final void init(String path, int baudrate, int flags) {
        this.path = path;
        this.baudrate = baudrate;
        
        // direct is fixed at false, so heap buffers are always allocated here.
        boolean direct = false;
        if (direct) {
            mInputBuffer = ByteBuffer.allocateDirect(1024);
            mOutputBuffer = ByteBuffer.allocateDirect(1024);
        } else {
            mInputBuffer = ByteBuffer.allocate(1024);
            mOutputBuffer = ByteBuffer.allocate(1024);
        }
    }
    
    @Override
    public final boolean isOpen() {
        return mSerialPort != null;
    }

    @Override
    protected final int open() throws Exception {
        // The device is opened through the native FileOperate helper, which gives a descriptor
        // rather than a stream; without a descriptor the open fails.
        ParcelFileDescriptor pfd = FileOperate.getInstance().open(path);
        LogUtil.i(TAG, "open --- " + path);
        
        // A null descriptor makes open return -1, mSerialPort stays null and isOpen stays false.
        if (pfd != null) {
            mSerialPort = new SerialPortV3(TAG);
            mSerialPort.open(pfd, baudrate);
        } else {
        	return -1;
        }
        
        return 0;
    }

    @Override
    protected final int close() throws Exception {
        try {
            // Only the port is closed; the buffers remain for reuse.
            if (mSerialPort != null) {
                mSerialPort.close();
            }
        } finally {
            mSerialPort  = null;
        }

        return 0;
    }

    @Override
    protected final int receive() throws Exception {
    	int ret = 0;
        if (mSerialPort != null && mInputBuffer != null) {
            // clear resets the position to 0 and the limit to 1024 before each read.
            mInputBuffer.clear();
            ret = mSerialPort.read(mInputBuffer);
            if (ret > 0) {
            	byte[] tmp = new byte[ret];
            	// Copies ret bytes starting at the buffer's current position into a new array of
            	// exactly that size.
            	mInputBuffer.get(tmp, 0, ret);
                onReceiveData(tmp);
            }
        }
        
        return ret;
    }

    @Override
    protected final int send(byte[] data) throws Exception {
    	int ret = 0;
        if (mSerialPort != null && mOutputBuffer != null && data != null) {
            ret = data.length;
            mOutputBuffer.clear();
            // Data longer than the 1024-byte buffer makes put throw BufferOverflowException.
            mOutputBuffer.put(data);
            // The buffer is not flipped, and ret is passed as the byte count.
            mSerialPort.write(mOutputBuffer, ret);
        }
        
        return ret;
    }
}
