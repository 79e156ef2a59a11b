/*
 * Binds RegisteredTime records to list rows that show date and time, action label and the number
 * of workers in the group. Rows are reused through a holder stored in the view tag. Unlike the
 * single-time adapter, there is no null check and no exception handling. A null entry or a failing
 * getter therefore throws out of getView.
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

import model.RegisteredTime;

public class RegisteredTimeGroupArrayAdapter extends ArrayAdapter<RegisteredTime> {
    int layoutResourceId;
    Context context;
    private ArrayList<RegisteredTime> data;

    public RegisteredTimeGroupArrayAdapter(Context context, int layoutResourceId, ArrayList<RegisteredTime> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        RegisteredTimeHolder holder = null;
        // Inflation and the three view lookups happen only for new rows. Recycled rows take the
        // holder from their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RegisteredTimeHolder();
            holder.dateTime_txt = (TextView) row.findViewById(R.id.txt_dateTime);
            holder.activity_txt = (TextView) row.findViewById(R.id.txt_activity);
            holder.countWorker_txt = (TextView) row.findViewById(R.id.inGroupCount);
            row.setTag(holder);
        } else {
            holder = (RegisteredTimeHolder) row.getTag();
        }

        // The pattern splits date and time over two lines, with a comma after the date.
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd,\nHH:mm:ss");
        RegisteredTime registeredTime = data.get(position);

        holder.dateTime_txt.setText(dt1.format(registeredTime.getDateTime()));
        holder.activity_txt.setText(registeredTime.getActionLabel(row.getContext()));
        // String.valueOf turns the count into text, so setText receives a CharSequence rather than
        // a number.
        holder.countWorker_txt.setText(String.valueOf(registeredTime.getCountWorkers()));
        // The background is cleared for unfrozen records, because a recycled row may still carry
        // the frozen background.
        if (registeredTime.isRecordFrozen()) {
            row.setBackgroundResource(R.drawable.frozen_record_bg2);
        } else row.setBackgroundResource(0);
        return row;
    }

    static class RegisteredTimeHolder {
        TextView dateTime_txt;
        TextView activity_txt;
        TextView countWorker_txt;
    }

    ;
}
