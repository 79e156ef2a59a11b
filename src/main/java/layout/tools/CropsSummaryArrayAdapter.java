/*
 * Adapts a list of RegisteredBox summaries to rows that show two amounts to two decimals, an area
 * and a class name. A frozen record gets a distinct background. getView reuses recycled rows
 * through a holder kept in the view tag and inflates the layout only for fresh rows. The context
 * must be an Activity, because its layout inflater is obtained by casting.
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
import java.util.ArrayList;

import model.RegisteredBox;

public class CropsSummaryArrayAdapter extends ArrayAdapter<RegisteredBox> {


        Context context;
        int layoutResourceId;


        /**
         * The same list passed to the superclass, read by position in getView.
         */
        private ArrayList<RegisteredBox> data = null;

        public CropsSummaryArrayAdapter(Context context, int layoutResourceId,
                                     ArrayList<RegisteredBox> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            CropsSummaryArrayAdapter.CropSummaryHolder holder = null;

            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new CropsSummaryArrayAdapter.CropSummaryHolder();
                holder.amount_txt = (TextView)row.findViewById(R.id.crops_amount_txt);
                holder.amount_org_txt = (TextView)row.findViewById(R.id.crops_amount_org_txt);
                holder.area_txt = (TextView)row.findViewById(R.id.crops_area_txt);
                holder.class_txt = (TextView)row.findViewById(R.id.crops_class_txt);

                row.setTag(holder);
            }
            else
            {
                holder = (CropsSummaryArrayAdapter.CropSummaryHolder)row.getTag();
            }

            RegisteredBox summ = data.get(position);

            // A null entry leaves the text views untouched; only the background is reset below.
            if(summ != null){

                // Each amount is converted to a double, wrapped in a BigDecimal and formatted to
                // two decimals in the default locale. For example, 3.456 is shown as "3.46" and 2
                // as "2.00".
                holder.amount_txt.setText(String.format("%.2f", BigDecimal.valueOf(summ.getAmount().doubleValue()) ));
                holder.amount_org_txt.setText(String.format("%.2f", BigDecimal.valueOf(summ.getAmountOrg().doubleValue()) ));
                // A null area or class leaves its text empty, also in a recycled row.
                holder.area_txt.setText(summ.getArea() != null ? summ.getArea().toString() : "");
                holder.class_txt.setText(summ.getCropClass() != null ? summ.getCropClass().getName() : "");
            }

            // Set row backgrnd to frozen
            if(summ != null && summ.isRecordFrozen()){
                row.setBackgroundResource(R.drawable.frozen_record_bg2);
            } else row.setBackgroundResource(0);

            return row;
        }

        static class CropSummaryHolder
        {
            TextView amount_txt;
            TextView amount_org_txt;
            TextView area_txt;
            TextView class_txt;

        }

}
