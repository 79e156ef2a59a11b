package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.math.BigDecimal;
import java.util.Date;

import layout.tools.BTScaleHandler;
import layout.tools.Helper;
import layout.tools.NFChandler;

import model.RegisterPoint;
import model.RegistrationPointBox;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RegistrationPointFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegistrationPointFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class RegistrationPointFragment extends Fragment implements NFChandler, BTScaleHandler {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText boxCodeTxt;
    private EditText boxWeightTxt;
    private TextView selectedPoint;
    private TextView lastScanTxt;
    private RatingBar ratingBar;
    private LinearLayout weightBar;
    private TextView selectRegisterPointBtn;
    private Button saveBtn;
    private Boolean saveByScanning = false;
    /**
     * Starts at zero, so boxes saved before the rating bar is touched store 0.0. It is never reset
     * after a save, so the last rating carries over to the next box.
     */
    private BigDecimal curRating = BigDecimal.ZERO;
    private RegisterPoint registerPoint;
    private long profileId = 0;
    private int scanMethod = 0;
    
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegistrationPointFragment.
     * 
     */
    // TODO: Rename and change types and number of parameters
    public static RegistrationPointFragment newInstance(String param1, String param2) {
        RegistrationPointFragment fragment = new RegistrationPointFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationPointFragment() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_point, container, false);
        // Read once when the view is created. When true, an NFC read registers a box at once, so
        // the manual code field and save button are hidden below.
        saveByScanning = ((MainActivity)getActivity()).getActivityState().preferencesData.isAcceptWeightByScanningBox();
        if(((MainActivity)getActivity()).getSelectedScannerProfile()!=null){
            // Stays 0 when no scanner profile is selected, and that 0 is stored with every box
            // registered here.
            profileId = ((MainActivity)getActivity()).getSelectedScannerProfile().getID();
        }
        // 1 when weighing is enabled in preferences, otherwise 0. The value goes into every
        // RegistrationPointBox built by registerScan.
        if(((MainActivity)getActivity()).getActivityState().preferencesData.isWeightEnabled()){
            scanMethod = 1;
        }
        boxCodeTxt = (EditText) view.findViewById(R.id.edit_ar_box);
        boxWeightTxt = (EditText) view.findViewById(R.id.edit_weightW);
        selectedPoint = (TextView) view.findViewById(R.id.txt_ar_select_reg_point);
        lastScanTxt = (TextView) view.findViewById(R.id.lastScanTxt);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        weightBar = (LinearLayout) view.findViewById(R.id.lay_box_weight);
        // Bound to the same view id as selectedPoint, so the label that shows the chosen point is
        // also the tap target for picking another one.
        selectRegisterPointBtn = (TextView) view.findViewById(R.id.txt_ar_select_reg_point);
        saveBtn = (Button) view.findViewById(R.id.btn_go_registerW);

        // With no selected point the rating and weight rows are hidden and the label asks the user
        // to choose one.
        registerPoint = ((MainActivity)getActivity()).getActivityState().registerPoints.getSelectedRegisterPoint();
        if(registerPoint!=null){
            selectedPoint.setText(registerPoint.getName());
            if(registerPoint.isEnableRating()){
                ratingBar.setVisibility(View.VISIBLE);
            } else ratingBar.setVisibility(View.GONE);
            if(registerPoint.isEnableWeight()){
                weightBar.setVisibility(View.VISIBLE);
            }else weightBar.setVisibility(View.GONE);
        }else {
            selectedPoint.setText(R.string.label_select_point_of_registration);
            ratingBar.setVisibility(View.GONE);
            weightBar.setVisibility(View.GONE);
        }
        if(saveByScanning){
            boxCodeTxt.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
        } else {
            saveBtn.setVisibility(View.VISIBLE);
            boxCodeTxt.setVisibility(View.VISIBLE);
        }


        selectRegisterPointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadFragmentByName("SelectRegistrationPointFragment","");
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float is converted to its exact binary value and rounded to one decimal only
                // in registerScan. It is also pushed to the activity so the current rating is
                // shared there.
                curRating= new BigDecimal(rating);
                ((MainActivity)getActivity()).setCurrentRating(curRating);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerScan(boxCodeTxt.getText().toString());
            }
        });
        return view;

    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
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
        mListener = null;
    }

    @Override
    public void handleNFC(String NFCtag) {
        // In scanning mode the tag is registered straight away. Otherwise it only fills the code
        // field and waits for the save button.
        if(saveByScanning){
            registerScan(NFCtag);
        }else
            boxCodeTxt.setText(NFCtag);
    }

    @Override
    public boolean isEverythingReady() {
        return true;
    }

    @Override
    public void handleProductClassChange() {

    }

    @Override
    public void handleBTScaleRead(String s) {
        // A scale reading is taken only if Double.valueOf can parse it. Otherwise it is ignored
        // and the weight field keeps its previous text.
        Boolean wartoscOk = true;
        try {
            Double.valueOf(s);
        } catch (Exception e) {
            wartoscOk = false;
        }

        if (wartoscOk) {
            boxWeightTxt.setText(Helper.trimScaleInput(s));
        }
    }
    /**
     * Builds the box with the current time, the weight, the rating rounded to one decimal (for
     * example 3.5 stays 3.5) and the selected point. The file is rewritten after every single
     * registration. With no point chosen nothing is registered and the user is asked to choose one.
     */
    private void registerScan(String boxCode){
        if (registerPoint == null) {
            Toast.makeText(getContext(), R.string.label_select_point_of_registration, Toast.LENGTH_SHORT).show();
            return;
        }
        ((MainActivity) getActivity()).getActivityState().registerPoints.registerBox(
                new RegistrationPointBox(boxCode,new Date(),getWeight(),curRating.setScale(1, BigDecimal.ROUND_HALF_DOWN),profileId, registerPoint.getId(), scanMethod));
        ((MainActivity) getActivity()).getActivityState().saveRegisterPointsToFile();
        // getWeight is read again before the field is cleared, so the summary shows the same
        // weight that was stored. The clearing lines must stay after this one.
        lastScanTxt.setText("#"+boxCode+" -  "+getWeight() +" kg" +"  ("+curRating.setScale(1,
                BigDecimal.ROUND_HALF_DOWN)+" / 5)");
        boxWeightTxt.setText("");
        boxCodeTxt.setText("");
    }
    private BigDecimal getWeight(){
        // An empty field counts as 0.00. Any other text goes to the BigDecimal constructor, which
        // throws NumberFormatException unless it is a plain decimal.
        return (boxWeightTxt.getText().toString().equals("") ? new BigDecimal("0.00"):new BigDecimal(boxWeightTxt.getText().toString()));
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
