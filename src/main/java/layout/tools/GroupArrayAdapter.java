/*
 * Adapts a list of WorkersGroup entries to rows that show the group name and size, plus the area
 * and work type of the group's current registered time. The current record is found by passing the
 * shared list of registered times to each group's getCurrentRegisteredTime. Rows are recycled
 * through a holder stored in the view tag. The context must be an Activity, because its layout
 * inflater is obtained by casting.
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

import java.util.ArrayList;

import model.RegisteredTime;
import model.WorkersGroup;

public class GroupArrayAdapter extends ArrayAdapter<WorkersGroup>{
    Context context;
    int layoutResourceId;


    private ArrayList<WorkersGroup> data = null;
    /**
     * Registered times shared by all rows and searched per group to find its current record.
     */
    ArrayList<RegisteredTime> times = null;

    public GroupArrayAdapter(Context context, int layoutResourceId,
                             ArrayList<WorkersGroup> data, ArrayList<RegisteredTime> time) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.times = time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GroupArrayAdapter.WorkersGroupHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new GroupArrayAdapter.WorkersGroupHolder();
            holder.name_txt = (TextView)row.findViewById(R.id.sel_gr_name);
            holder.amount_txt = (TextView)row.findViewById(R.id.sel_gr_count);
            holder.area_txt = (TextView)row.findViewById(R.id.sel_gr_area);
            holder.work_txt = (TextView)row.findViewById(R.id.sel_gr_work);

            row.setTag(holder);
        }
        else
        {
            holder = (WorkersGroupHolder)row.getTag();
        }

        WorkersGroup wG = data.get(position);

        holder.name_txt.setText(wG.getName());
        // The size is shown as a plain decimal number.
        holder.amount_txt.setText(String.valueOf(wG.getSize()));

        RegisteredTime lastEvent = null;

        // Any exception from the lookup counts as no current record, which blanks the area and
        // work type.
        try{
           lastEvent = wG.getCurrentRegisteredTime(times, null);
        } catch(Exception ex){
            lastEvent = null;

        }


        // When a record exists but its area or work type is null, that text view keeps whatever
        // text it already had.
        if(lastEvent != null){
            if(lastEvent.getArea() != null) holder.area_txt.setText(lastEvent.getArea().toString());
        }else{
            holder.area_txt.setText("");
        }

        if(lastEvent != null){
            if(lastEvent.getWorkType() != null) holder.work_txt.setText(lastEvent.getWorkType().toString());
        }else{
            holder.work_txt.setText("");
        }

        return row;
    }

    static class WorkersGroupHolder
    {
        TextView name_txt;
        TextView amount_txt;
        TextView area_txt;
        TextView work_txt;

    }
}
