package com.talvolia.component.jni;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the second serial port driver (not the device's): the same port files as
 * SerialPortV1, closed with closePort().
 */
public class SerialPortV2 extends SerialPortV1 {

    public SerialPortV2(File device, int baudrate, int flags) throws SecurityException, IOException {
        super(device, baudrate, flags);
    }

    public void closePort() {
        close();
    }
}
