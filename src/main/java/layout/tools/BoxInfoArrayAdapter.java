/*
 * Adapts a list of RegisteredBox records to list rows that show the date, area name, worker name
 * and product class name. getView inflates the row layout only when no recycled view is offered.
 * It caches the four text views in a holder stored as the view's tag, so reused rows skip the
 * lookups. The context must be an Activity, because its layout inflater is obtained by casting.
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

import model.RegisteredBox;

public class BoxInfoArrayAdapter extends ArrayAdapter<RegisteredBox>{
    Context context;
    int layoutResourceId;


    /**
     * The same list given to the superclass, so a position indexes both.
     */
    private ArrayList<RegisteredBox> data = null;

    public BoxInfoArrayAdapter(Context context, int layoutResourceId,
                                ArrayList<RegisteredBox> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;



    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RegisteredBoxHolder holder = null;

        // A fresh row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RegisteredBoxHolder();
            holder.data_txt = (TextView)row.findViewById(R.id.txt_date_col);
            holder.area_txt = (TextView)row.findViewById(R.id.txt_area_col);
            holder.worker_txt = (TextView)row.findViewById(R.id.txt_worker_col);
            holder.class_txt = (TextView)row.findViewById(R.id.txt_class);


            row.setTag(holder);
        }
        else
        {
            holder = (RegisteredBoxHolder)row.getTag();
        }

        RegisteredBox regBox = data.get(position);

        // Format date...
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,\nHH:mm:ss");
        // The date is split over two lines: the year-month-day part and a comma, then a line
        // break, then a zero-padded 24-hour time. A new formatter is built on every call, using
        // the default locale and time zone.
        String dateOfMeasurement = sdf.format(regBox.getDate());

        holder.data_txt.setText(dateOfMeasurement);
        holder.area_txt.setText(regBox.getAreaName());
        holder.worker_txt.setText(regBox.getWorkerName());
        holder.class_txt.setText(regBox.getProdClassName());

        return row;
    }

    static class RegisteredBoxHolder
    {
        TextView data_txt;
        TextView worker_txt;
        TextView area_txt;
        TextView class_txt;

    }
}
