package com.talvolia.component.jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the handheld's serial port (not the device's driver): the device path is mapped by
 * its name to a file in the folder that the system property serialport.dir names (default
 * target/serialport). Bytes that a run appends to that file reach the client as the decoder's;
 * what the client sends is appended to the file of the same name ending in ".sent". Reads wait for
 * bytes, as a serial port does, until the port is closed.
 */
public class SerialPortV1 {
    private final PortInputStream input;
    private final FileOutputStream output;

    public SerialPortV1(File device, int baudrate, int flags) throws SecurityException, IOException {
        File port = portFile(device.getName());
        input = new PortInputStream(port);
        output = new FileOutputStream(new File(port.getPath() + ".sent"), true);
    }

    static File portFile(String name) throws IOException {
        File dir = new File(System.getProperty("serialport.dir", "target/serialport"));
        dir.mkdirs();
        File port = new File(dir, name);
        port.createNewFile();
        return port;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads what is appended to the port file after it was opened. */
    private static class PortInputStream extends InputStream {
        private final RandomAccessFile file;
        private long position;
        private volatile boolean closed = false;

        PortInputStream(File port) throws IOException {
            file = new RandomAccessFile(port, "r");
            position = file.length();
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                while (!closed) {
                    synchronized (file) {
                        long available = file.length() - position;
                        if (available > 0) {
                            file.seek(position);
                            int n = file.read(b, off, (int) Math.min(len, available));
                            position += n;
                            return n;
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (InterruptedException | IOException e) {
                if (!closed) throw new IOException(e);
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            synchronized (file) {
                file.close();
            }
        }
    }
}
