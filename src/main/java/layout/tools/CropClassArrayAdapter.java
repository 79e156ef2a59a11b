/*
 * Adapts a list of CropClass entries to list rows that show the amount, weight and class name,
 * with a checkbox reflecting whether the class is active. getView inflates the row layout only
 * when no recycled view is offered. It keeps the looked-up views in a holder set as the row's tag.
 * The context must be an Activity, because its layout inflater is obtained by casting.
 */
package layout.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.R;

import java.util.ArrayList;

import model.CropClass;

public class CropClassArrayAdapter extends ArrayAdapter<CropClass> {
    Context context;
    int layoutResourceId;


    /**
     * The same list handed to the superclass; getView reads entries from it by position.
     */
    private ArrayList<CropClass> data = null;

    public CropClassArrayAdapter(Context context, int layoutResourceId,
                                ArrayList<CropClass> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CropClassHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CropClassHolder();
            holder.amount_txt = (TextView)row.findViewById(R.id.amount_txt);
            holder.weight_txt = (TextView)row.findViewById(R.id.weight_txt);
            holder.class_txt = (TextView)row.findViewById(R.id.cropName_txt);
            holder.checkMark = (CheckBox)row.findViewById(R.id.class_checkmark);

            row.setTag(holder);
        }
        else
        {
            holder = (CropClassHolder)row.getTag();
        }

        CropClass cropClass = data.get(position);

        // Amount and weight are shown in their toString form, with no rounding or unit added.
        holder.amount_txt.setText(cropClass.getAmount().toString());
        holder.weight_txt.setText(cropClass.getWeight().toString());
        holder.class_txt.setText(cropClass.getName());
        // The checkbox only mirrors isActive. The adapter sets no listener on it, so ticking it
        // does not change the CropClass.
        holder.checkMark.setChecked(cropClass.isActive());



        return row;
    }

    static class CropClassHolder
    {
        TextView amount_txt;
        TextView weight_txt;
        TextView class_txt;
        CheckBox checkMark;
    }
}
