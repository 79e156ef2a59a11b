/*
 * Adapts a list of WorkerInGroup entries to rows that show the worker code and full name. Workers
 * locked to a group get a frozen background. getView inflates the row layout only when no recycled
 * view is offered. It keeps the two text views in a holder set as the view tag. The context must
 * be an Activity, because its layout inflater is obtained by casting.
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

import model.WorkerInGroup;

public class GroupWorkersAdapter extends ArrayAdapter<WorkerInGroup>{
    Context context;
    int layoutResourceId;


    /**
     * The same list handed to the superclass; rows read it by position.
     */
    private ArrayList<WorkerInGroup> data = null;

    public GroupWorkersAdapter(Context context, int layoutResourceId,
                               ArrayList<WorkerInGroup> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WorkerInAGroupHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WorkerInAGroupHolder();
            holder.code = (TextView)row.findViewById(R.id.workerCode_txt);
            holder.name = (TextView)row.findViewById(R.id.workerName_txt);

            row.setTag(holder);
        }
        else
        {
            holder = (WorkerInAGroupHolder)row.getTag();
        }

        WorkerInGroup worker = data.get(position);

        holder.code.setText(worker.getCode());
        // The name is written last name first: the last name, one space, then the first name.
        holder.name.setText(worker.getLastName() + " " + worker.getFirstName());

        // Workers locked to a group get the frozen background, other rows none.
        if(worker.isLockedToAGroup()) row.setBackgroundResource(R.drawable.frozen_record_bg2);
        else row.setBackgroundResource(0);


        return row;
    }

    static class WorkerInAGroupHolder
    {
        TextView code;
        TextView name;

    }
}
