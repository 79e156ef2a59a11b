/*
 * Binds RowInfo records to list rows showing the registration date and time, the worker and the
 * row code. The row layout is inflated only when no recycled view is supplied. Its three text
 * views are cached in a holder kept as the view's tag. Frozen records receive a distinct
 * background.
 */
package layout.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.RowInfo;

public class RowInfoArrayAdapter extends ArrayAdapter<RowInfo> {

    int layoutResourceId;
    Context context;
    private ArrayList<RowInfo> data;

    public RowInfoArrayAdapter(Context context, int layoutResourceId, ArrayList<RowInfo> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        RowInfoHolder holder = null;
        // The holder is built once per inflated view and read back from the tag when Android
        // passes in a recycled row.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RowInfoHolder();
            holder.dateTime_txt = (TextView) row.findViewById(R.id.datetime_txt);
            holder.workerName_txt = (TextView) row.findViewById(R.id.workername_txt);
            holder.rowCode_txt = (TextView) row.findViewById(R.id.rowCode_txt);
            row.setTag(holder);
        } else {
            holder = (RowInfoHolder) row.getTag();
        }

        // The date and time are formatted on two lines, split after the comma.
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd,\nHH:mm:ss");
        RowInfo rowInfo = data.get(position);
        holder.dateTime_txt.setText(dt1.format(rowInfo.getRegisterDate()));
        // Every entry must have a non-null worker, because its two-line text is requested without
        // a check.
        holder.workerName_txt.setText(rowInfo.getWorker().toStringTwoLine());
        holder.rowCode_txt.setText(rowInfo.getRowCode());
        // The background is reset to none when the record is not frozen, so reused rows lose any
        // earlier frozen shading.
        if (rowInfo.isRecordFrozen()) {
            row.setBackgroundResource(R.drawable.frozen_record_bg2);
        } else row.setBackgroundResource(0);
        return row;
    }

    static class RowInfoHolder {
        TextView dateTime_txt;
        TextView workerName_txt;
        TextView rowCode_txt;

    }
}
