package com.talvolia.component.jni;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the third serial port driver (not the device's): reads and writes through the
 * descriptor that FileOperate opened on the port file, as on a tty.
 */
public class SerialPortV3 {
    private FileInputStream input;
    private FileOutputStream output;

    public SerialPortV3(String tag) {
    }

    public void open(ParcelFileDescriptor pfd, int baudrate) {
        input = new FileInputStream(pfd.getFileDescriptor());
        output = new FileOutputStream(pfd.getFileDescriptor());
    }

    public int read(ByteBuffer buffer) throws IOException {
        if (input == null) return 0;
        int n = input.read(buffer.array(), 0, buffer.capacity());
        return Math.max(n, 0);
    }

    public void write(ByteBuffer buffer, int length) throws IOException {
        if (output != null) output.write(buffer.array(), 0, length);
    }

    public void close() throws IOException {
        if (input != null) input.close();
        if (output != null) output.close();
    }
}
