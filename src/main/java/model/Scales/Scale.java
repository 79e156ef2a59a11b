/*
 * Manages a single serial Bluetooth link to a paired scale. Callers run findBTDevices to fill the
 * device list from bonded devices, then selectDeviceByAddress to pick one, then connect to open an
 * RFCOMM socket and its streams. After that, sendData writes newline-terminated text, and
 * disconnect closes the streams and the socket. The selected device's status flag follows the
 * connected field, and that flag is what BTDevicesAdapter shows as the connection label.
 */
package model.Scales;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class Scale {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    /**
     * Rebuilt by each findBTDevices call, which returns this same list object, so a caller holding
     * it sees it cleared and refilled.
     */
    private ArrayList<BTDevice> devices = new ArrayList<>();
    private BTDevice selectedDevice;
    /**
     * Stops connect from opening a second socket; connect and disconnect set it.
     */
    private boolean connected = false;

    public BluetoothSocket getMmSocket() {
        return mmSocket;
    }

    public void setMmSocket(BluetoothSocket mmSocket) {
        this.mmSocket = mmSocket;
    }

    public OutputStream getMmOutputStream() {
        return mmOutputStream;
    }

    public void setMmOutputStream(OutputStream mmOutputStream) {
        this.mmOutputStream = mmOutputStream;
    }

    public InputStream getMmInputStream() {
        return mmInputStream;
    }

    public void setMmInputStream(InputStream mmInputStream) {
        this.mmInputStream = mmInputStream;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void setmBluetoothAdapter(BluetoothAdapter mBluetoothAdapter) {
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    public BTDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(BTDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }


    /**
     * A missing adapter throws NoBlueToothException before the enabled check runs. Only already
     * bonded devices are listed and no discovery is started, so an empty bonded set yields an
     * empty list.
     */
    public ArrayList<BTDevice> findBTDevices() throws BlueToothDisabledException, NoBlueToothException {
        devices.clear();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new NoBlueToothException();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            throw new BlueToothDisabledException();
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.d("MCM", "PAIRED BT DEVICE FOUND: " + device.getName() + " adr: " + device.getAddress());
                devices.add(new BTDevice(device));
            }
        }

        return devices;
    }

    public void selectDeviceByAddress(String address) {
       // Cleared first, so an address not in the current list leaves nothing selected, and connect
       // then does nothing.
       selectedDevice = null;
       for (BTDevice btd:devices) {
           if(btd.getDevice().getAddress().equals(address)) {
                Log.d("MCM","Selected device: "+btd.getDevice().getName());
                selectedDevice = btd;
                break;
            }
       }
    }

    public void connect() throws CantConnectBTException {
        // With nothing selected, or when already connected, connect returns without doing anything
        // and without throwing.
        if(selectedDevice != null && !connected) {
            // Serial Port Profile UUID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try {
                mmSocket = selectedDevice.getDevice().createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until the link is up or fails with an IOException.
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

                Log.d("MCM", "BT CONNECTED");
                connected = true;
                selectedDevice.setStatus(true);
            } catch (IOException e) {
                e.printStackTrace();
                // The half-open socket is closed before the failure is reported; a close error is
                // only printed, so CantConnectBTException is still thrown.
                try {
                    if (mmSocket != null) mmSocket.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                connected = false;
                selectedDevice.setStatus(false);
                throw new CantConnectBTException();
            }

        }
    }

    public void disconnect() {
        // Streams are closed before the socket, then the device status and connected flag are
        // cleared; an IOException from any close is printed and ends the method.
        try {

            if(mmOutputStream != null) {
                mmOutputStream.close();
            }
            if(mmInputStream != null) {
                mmInputStream.close();
            }
            if(mmSocket != null) {
                mmSocket.close();
            }
            if(selectedDevice != null) {
                selectedDevice.setStatus(false);
            }

            connected = false;

            Log.d("MCM", "BT DISCONNECTED");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Sends a newline-terminated message to the connected scale
    public void sendData(String msg) throws IOException {
        Log.d("MCM","Requested scales read");
        msg += "\n";
        // mmOutputStream is set only by a successful connect or by its setter, so this call needs
        // one of them first; getBytes uses the platform default charset.
        mmOutputStream.write(msg.getBytes());
    }


    public ArrayList<BTDevice> getDevices() {
        return devices;
    }

    /**
     * Replaces the list object that findBTDevices clears and selectDeviceByAddress searches.
     */
    public void setDevices(ArrayList<BTDevice> devices) {
        this.devices = devices;
    }

}
