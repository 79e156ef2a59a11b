/*
 * Binds RegisteredTime records to list rows showing date and time, action label, area and work
 * type. Rows are reused through a holder kept in the view tag. Binding runs inside a try block, so
 * an exception is written to the error log of the MainActivity given at construction instead of
 * leaving getView. After a failure the row is still returned.
 */
package layout.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.ActivityState;
import model.RegisteredTime;

public class RegisteredTimeArrayAdapter extends ArrayAdapter<RegisteredTime> {
    int layoutResourceId;
    Context context;
    private ArrayList<RegisteredTime> data;
    /**
     * Used only to write the error log when binding a row fails.
     */
    MainActivity mac;

    public RegisteredTimeArrayAdapter(Context context, int layoutResourceId, ArrayList<RegisteredTime> data, MainActivity mac) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.mac = mac;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        RegisteredTimeHolder holder = null;
        // New rows are inflated and given a holder. Recycled rows reuse the holder stored in their
        // tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RegisteredTimeHolder();
            holder.dateTime_txt = (TextView) row.findViewById(R.id.txt_dateTime);
            holder.activity_txt = (TextView) row.findViewById(R.id.txt_activity);
            holder.area_txt = (TextView) row.findViewById(R.id.txt_area);
            holder.work_type_txt = (TextView) row.findViewById(R.id.txt_work_type);
            row.setTag(holder);
        } else {
            holder = (RegisteredTimeHolder) row.getTag();
        }

        // A new formatter is built on every call. The pattern puts the date, followed by a comma,
        // on the first line and the time on the second.
        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd,\nHH:mm:ss");
        RegisteredTime registeredTime = data.get(position);
        // A null entry returns the row untouched, so a recycled view keeps the text and background
        // of its previous record.
        if (registeredTime != null) {
            try {
                holder.dateTime_txt.setText(dt1.format(registeredTime.getDateTime()));
                holder.activity_txt.setText(registeredTime.getActionLabel(row.getContext()));
                // Area and work type are optional. Their text is empty when absent.
                holder.area_txt.setText(registeredTime.getArea() != null ? registeredTime.getArea().toString() : "");
                holder.work_type_txt.setText(registeredTime.getWorkType() != null ? registeredTime.getWorkType().toString() : "");
                // The background is cleared for unfrozen records so that a reused row does not
                // keep the frozen look.
                if (registeredTime.isRecordFrozen()) {
                    row.setBackgroundResource(R.drawable.frozen_record_bg2);
                } else row.setBackgroundResource(0);
            } catch (Exception e) {
                // The stack trace is logged under the tag "EDIT_TIME_FRAG". Views set before the
                // failure keep their new text, and the rest keep whatever they showed before.
                mac.writeErrorLog("EDIT_TIME_FRAG", ActivityState.getStackTrace(e));
            }
        }
        return row;
    }

    static class RegisteredTimeHolder {
        TextView dateTime_txt;
        TextView activity_txt;
        TextView area_txt;
        TextView work_type_txt;
    }

    ;
}
