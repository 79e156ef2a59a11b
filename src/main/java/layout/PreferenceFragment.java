/*
 * Shows the app's preferences as nine switches plus a button for choosing a weight device. At view
 * creation the switches are filled from the PreferencesData that MainActivity returns, and only
 * then are the change listeners attached. After that, any switch change rebuilds a complete
 * PreferencesData from all nine switches and hands it to MainActivity.setPrefs. The weight switch
 * also enables or disables the device button, which asks MainActivity to load the device-selection
 * fragment.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import layout.tools.PreferencesData;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PreferenceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PreferenceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PreferenceFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Each switch backs exactly one PreferencesData value, read in readPreferences and written
     * back in setPreferences.
     */
    private Switch dataLogicApi, scanBoxesWithoutWorker, V1HApi , V1HBeep, V1HVibrate, V1HCont, WeightEnable, scanBoxOnceADay, acceptWeightByScanningBox ;
    private Button selectWeightBtn;

    private OnFragmentInteractionListener mListener;

    public PreferenceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PreferenceFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PreferenceFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so that onCreate can read them back into mParam1 and
        // mParam2.
        PreferenceFragment fragment = new PreferenceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        // The lookups must finish before readPreferences runs, because it writes to every one of
        // these fields.
        dataLogicApi = (Switch) view.findViewById( R.id.datalogicApiSwitch);
        scanBoxesWithoutWorker = (Switch) view.findViewById( R.id.scanBoxesWithoutWorker);
        V1HApi = (Switch) view.findViewById(R.id.V1HApiSwitch);
        V1HBeep = (Switch) view.findViewById(R.id.V1HBeepSwitch);
        V1HVibrate = (Switch) view.findViewById(R.id.V1HVibrateSwitch);
        V1HCont = (Switch) view.findViewById(R.id.V1HContSwitch);
        WeightEnable = (Switch) view.findViewById(R.id.weightEnable);
        selectWeightBtn = (Button) view.findViewById(R.id.btn_select_weight);
        scanBoxOnceADay = (Switch) view.findViewById(R.id.scanBoxesOnceADay);
        acceptWeightByScanningBox = (Switch) view.findViewById(R.id.acceptWeightByScanningBox);

        // The button's enabled state is set by toggleBTButton, so it responds only while weight is
        // enabled.
        selectWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFragmentByName("SelectBTDeviceFragment", "");
            }
        });
        // Runs before any listener is attached, so setting the saved values here does not trigger
        // setPreferences writes.
        readPreferences();

        // Each listener ignores isChecked and saves the full current state through setPreferences.
        dataLogicApi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });
        scanBoxOnceADay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });
        scanBoxesWithoutWorker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });

        acceptWeightByScanningBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });

        V1HApi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Beep and vibrate follow the API switch; continuous mode is only turned off with it
                V1HBeep.setChecked(isChecked);
                V1HVibrate.setChecked(isChecked);
                if( !isChecked ) V1HCont.setChecked(false);
                // The setChecked calls above fire the other switches' own listeners whenever their
                // state actually changes. For example, turning the API off while beep, vibrate and
                // continuous are on saves three intermediate states before this final call. Each
                // call writes the full state at that moment, so the last write matches the screen.
                setPreferences();
            }
        });
        V1HBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });
        V1HVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });
        V1HCont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPreferences();
            }
        });
        WeightEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button is toggled after saving so its enabled state tracks the new switch
                // value.
                setPreferences();
                toggleBTButton();
            }
        });
        return view;
    }
    /**
     * Builds the PreferencesData positionally, so the argument order must match its constructor.
     * Swapping two arguments would store values under the wrong settings. The cast requires the
     * host activity to be a MainActivity.
     */
    private void setPreferences( ){
        ((MainActivity) getActivity()).setPrefs(  new PreferencesData(
                dataLogicApi.isChecked(),
                scanBoxesWithoutWorker.isChecked(),
                V1HApi.isChecked(),
                V1HBeep.isChecked(),
                V1HVibrate.isChecked(),
                V1HCont.isChecked(),
                WeightEnable.isChecked(),
                scanBoxOnceADay.isChecked(),
                acceptWeightByScanningBox.isChecked()));
    }
    private void readPreferences( ){
        // Getter names differ from the switch names in two places: continuous maps to
        // isV1HContinous, and scan-once-a-day maps to isBoxScanRestriction.
        PreferencesData pd = ((MainActivity) getActivity()).getPreferencesData( );
        dataLogicApi.setChecked( pd.isDatalogicApi() );
        scanBoxesWithoutWorker.setChecked( pd.isScanBoxesWithoutWorker() );
        V1HApi.setChecked( pd.isV1HApi() );
        V1HBeep.setChecked( pd.isV1HBeep() );
        V1HVibrate.setChecked( pd.isV1HVibrate() );
        V1HCont.setChecked( pd.isV1HContinous() );
        WeightEnable.setChecked( pd.isWeightEnabled() );
        scanBoxOnceADay.setChecked( pd.isBoxScanRestriction() );
        acceptWeightByScanningBox.setChecked( pd.isAcceptWeightByScanningBox() );
        // Needed here because WeightEnable has no listener yet, so setting it above does not
        // update the button.
        toggleBTButton();
    }
    /**
     * Disables the four V1H switches when the argument is true and re-enables them when it is
     * false.
     */
    private void toggleV1H( boolean isDatalogic ){
        if( isDatalogic ){
            V1HApi.setEnabled(false);
            V1HVibrate.setEnabled( false);
            V1HCont.setEnabled( false);
            V1HBeep.setEnabled( false);
        } else {
            V1HApi.setEnabled(true);
            V1HVibrate.setEnabled( true);
            V1HCont.setEnabled( true);
            V1HBeep.setEnabled( true);
        }
    }
    private void toggleBTButton(  ){
        // The button is enabled exactly when the weight switch is checked.
        if( WeightEnable.isChecked() ) {
            selectWeightBtn.setEnabled( true );
        } else {
            selectWeightBtn.setEnabled( false );
        }
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards only while attached, since mListener is null before onAttach and after
        // onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails immediately with a
        // RuntimeException.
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
        // Cleared so that onButtonPressed stops forwarding once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
