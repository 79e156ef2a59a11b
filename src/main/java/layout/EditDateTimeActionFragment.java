/*
 * Edits the date and time of the registered-time record selected in MainActivity. onCreateView
 * shows the area and work type, taking the activity's pending choices when the record flags an
 * attempted change and the record's own values otherwise. It sets the 24-hour picker and the date
 * field from the activity's pending new date if there is one, else from the record's date. Each
 * picker change builds a Date from the date field and the picker and stores it with setNewDate,
 * which onCreateView reads back the next time it runs. With no selected record, the views stay
 * unfilled and no listener is attached.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import model.RegisteredTime;

public class EditDateTimeActionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private EditText newDate;
    private TimePicker tPicker;
    private TextView newAction, areaTxt, workTypeTxt;

    public static EditDateTimeActionFragment newInstance(String param1, String param2) {
        EditDateTimeActionFragment fragment = new EditDateTimeActionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditDateTimeActionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * The same pattern writes the date field in onCreateView and parses it in createDate, so text
     * the fragment writes parses back.
     */
    SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_edit_date_time_action, container, false);
        tPicker = (TimePicker) view.findViewById(R.id.tPick);
        tPicker.setIs24HourView(true);

        newDate = (EditText)view.findViewById(R.id.edit_new_date);
        newAction = (TextView) view.findViewById(R.id.txt_new_action);
        areaTxt = (TextView)view.findViewById(R.id.txt_area);
        workTypeTxt = (TextView)view.findViewById(R.id.txt_wrokType);
        Calendar calendar = Calendar.getInstance();
        RegisteredTime selectedRegisteredTime = ((MainActivity) getActivity()).getSelectedRegisteredTime();
        if (selectedRegisteredTime != null) {
            if(selectedRegisteredTime.isAttemptToChange_Area()) areaTxt.setText(((MainActivity) getActivity()).getSelectedArea());
            else
            if(selectedRegisteredTime !=null && selectedRegisteredTime.getArea()!= null)
                areaTxt.setText(selectedRegisteredTime.getArea().toString());
            if(selectedRegisteredTime.isAttemptToChange_WorkType()) workTypeTxt.setText(((MainActivity)getActivity()).getSelectedWorkType());
            else if(selectedRegisteredTime !=null && selectedRegisteredTime.getWorkType()!= null)
                workTypeTxt.setText(selectedRegisteredTime.getWorkType().toString());
            Date selectedRegisteredTimeDate = selectedRegisteredTime.getDateTime();
            // A pending new date takes precedence over the record's own, for the picker's time and
            // for the date field below.
            if (((MainActivity) getActivity()).getNewDate() != null) {
                calendar.setTime(((MainActivity) getActivity()).getNewDate());
            } else calendar.setTime(selectedRegisteredTimeDate);
            tPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            tPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            // An empty result from getNewAction(false) means no pending action, so the record's
            // own label is shown instead.
            if (((MainActivity) getActivity()).getNewAction(false).equals(""))
                newAction.setText(selectedRegisteredTime.getActionLabel(view.getContext()));
            else
                newAction.setText(((MainActivity) getActivity()).getNewAction(true));
            newDate.setText(dt1.format(calendar.getTime()).toString());
            // Only a time change updates the stored date; editing the date text alone is not
            // stored until the picker changes again.
            tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int i, int i1) {

                    ((MainActivity) getActivity()).setNewDate(createDate(view));
                }
            });
        }
            return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title changes only when a second argument was given to newInstance.
        if(mParam2!= null)
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(mParam2);
    }

    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(Uri uri);
    }
    /**
     * If the date text does not parse, a toast is shown and tmp keeps the current date, so today's
     * day is combined with the picker's time.
     */
    public Date createDate(View view){
        Date tmp = new Date();
        try {
            tmp = dt1.parse(newDate.getText().toString());
        } catch (ParseException e) {
            Toast.makeText(view.getContext(), R.string.label_wrong_date_format, Toast.LENGTH_SHORT).show();
        }
        // getYear, getMonth and getDate return the same offsets (year minus 1900, month from 0)
        // that this constructor expects, so the day carries over unchanged; seconds are left at
        // zero.
        return new Date(tmp.getYear(), tmp.getMonth(),tmp.getDate(), tPicker.getCurrentHour(), tPicker.getCurrentMinute());
    }
}
