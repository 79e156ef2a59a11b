/*
 * Binds a list of RegisteredBox records to Android list rows, one row view per position. getView
 * inflates the row layout only when no recycled view is passed in, and caches the four text views
 * in a holder stored as the view's tag. It then fills amount, area, class and weight from the
 * record at that position. Frozen records get a distinct background.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import model.RegisteredBox;

public class RegisteredBoxesArrayAdapter extends ArrayAdapter<RegisteredBox> {
    int layoutResourceId;
    Context context;
    private ArrayList<RegisteredBox> data;

    /**
     * The context must be an Activity, because getView casts it to obtain the layout inflater.
     */
    public RegisteredBoxesArrayAdapter(Context context, int layoutResourceId, ArrayList<RegisteredBox> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        RegisteredBoxHolder holder = null;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated view.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RegisteredBoxHolder();
            holder.amount_txt = (TextView) row.findViewById(R.id.txt_amount_col);
            holder.area_txt = (TextView) row.findViewById(R.id.txt_area_col);
            holder.class_txt = (TextView) row.findViewById(R.id.txt_class_col);
            holder.weight_txt = (TextView) row.findViewById(R.id.txt_weight_col);
            row.setTag(holder);
        } else {
            holder = (RegisteredBoxHolder) row.getTag();
        }

        RegisteredBox registeredBox = data.get(position);
        holder.amount_txt.setText(registeredBox.getAmount().toString());
        holder.area_txt.setText(registeredBox.getArea().toString());
        holder.class_txt.setText(registeredBox.getCropClass().toString());
        // Weight is shown only when above zero, rounded half-up to two decimals. For example, 12.5
        // becomes "12.50" and 1.235 "1.24". Zero or negative weight leaves the column blank.
        if(registeredBox.getWeight().compareTo(BigDecimal.ZERO)>0)
            holder.weight_txt.setText(registeredBox.getWeight().setScale(2, RoundingMode.HALF_UP).toString());
        else
            holder.weight_txt.setText("");
        // Unfrozen records reset the background to none, because a recycled row may still show the
        // frozen background of the record it displayed before.
        if (registeredBox.isRecordFrozen()) {
            row.setBackgroundResource(R.drawable.frozen_record_bg2);
        } else row.setBackgroundResource(0);
        return row;
    }

    /**
     * Keeps the row's text views so that rebinding a recycled row avoids searching the view tree
     * again.
     */
    static class RegisteredBoxHolder {
        TextView amount_txt;
        TextView area_txt;
        TextView class_txt;
        TextView weight_txt;
    }
}
