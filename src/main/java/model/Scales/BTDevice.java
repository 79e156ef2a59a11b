package model.Scales;

import android.bluetooth.BluetoothDevice;

/**
 * A paired Bluetooth device with the connection status that Scale sets.
 */
public class BTDevice {
    private BluetoothDevice device;
    private boolean status = false;

    public BTDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
