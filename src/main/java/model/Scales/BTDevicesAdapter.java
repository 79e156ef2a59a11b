/*
 * Fills a list view with one row per Bluetooth device, showing its name, its address in
 * parentheses and a status label. Only the row whose address matches the selected device gets a
 * status: connected or not connected, taken from that device's status flag. Every other row gets
 * an empty status. Rows are reused through a view holder stored as each row's tag, so the three
 * child views are looked up once per inflated row.
 */
package model.Scales;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.R;

import java.util.ArrayList;

public class BTDevicesAdapter extends ArrayAdapter<BTDevice> {

    int layoutResourceId;
    Context context;
    private ArrayList<BTDevice> data;
    private BTDevice selectedDevice;

    public BTDevicesAdapter(Context context, int layoutResourceId, ArrayList<BTDevice> data, BTDevice selectedDevice) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.selectedDevice = selectedDevice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BTDeviceHolder holder;

        if (row == null) {
            // The context must be an Activity, because the inflater is taken from it; any other
            // Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new BTDeviceHolder();
            holder.deviceNameTxt  = (TextView)row.findViewById(R.id.devicename_txt);
            holder.deviceAddrTxt  = (TextView)row.findViewById(R.id.deviceaddress_txt);
            holder.deviceStatusTxt  = (TextView)row.findViewById(R.id.devicestatus_txt);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // later calls.
            row.setTag(holder);
        } else {
            holder = (BTDeviceHolder)row.getTag();
        }

        BTDevice device = data.get(position);
        holder.deviceAddrTxt.setText("(" + device.getDevice().getAddress() + ")");
        holder.deviceNameTxt.setText(device.getDevice().getName());

        if(device != null && selectedDevice != null) {
            // Rows are matched to the selection by address, not object identity, so a selected
            // device object from an earlier scan still marks the matching row.
            if(device.getDevice().getAddress().equals(selectedDevice.getDevice().getAddress())) {
                if(selectedDevice.isStatus()) {
                    holder.deviceStatusTxt.setText(R.string.label_connected);
                } else {
                    holder.deviceStatusTxt.setText(R.string.label_not_connected);
                }
            } else {
                // A recycled row may still show an old label, so every non-selected row is blanked
                // explicitly.
                holder.deviceStatusTxt.setText("");
            }
        } else {
            holder.deviceStatusTxt.setText("");
        }
        return row;
    }

    static class BTDeviceHolder {
        TextView deviceNameTxt;
        TextView deviceAddrTxt;
        TextView deviceStatusTxt;
    }
}
