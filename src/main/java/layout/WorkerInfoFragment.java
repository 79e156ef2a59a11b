package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import layout.tools.NFChandler;

import model.WorkerInfo;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WorkerInfoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WorkerInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class WorkerInfoFragment extends Fragment implements NFChandler {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView selectedWorker_txt,
            workTime_txt, accordTime_txt,
            cashOnTime_txt, cashOnAccord_txt,
            cashTotal_txt, avgCashOnAccord_txt,avgBoxRating;

    private LinearLayout boxRating;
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
     * @return A new instance of fragment WorkerInfoFragment.
     * 
     */
    // TODO: Rename and change types and number of parameters
    public static WorkerInfoFragment newInstance(String param1, String param2) {
        WorkerInfoFragment fragment = new WorkerInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkerInfoFragment() {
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
        View view = inflater.inflate(R.layout.fragment_worker_info, container, false);
        selectedWorker_txt = (TextView) view.findViewById(R.id.txt_ar_select_worker);
        workTime_txt = (TextView) view.findViewById(R.id.hours_on_time_value);
        accordTime_txt = ((TextView) view.findViewById(R.id.hours_on_accord_value));
        cashOnTime_txt = (TextView) view.findViewById(R.id.salary_on_time_value);
        cashOnAccord_txt = (TextView) view.findViewById(R.id.salary_on_accord_value);
        cashTotal_txt = (TextView) view.findViewById(R.id.total_salary_value);
        avgCashOnAccord_txt = (TextView) view.findViewById(R.id.avg_salary_on_accord_value);
        avgBoxRating = (TextView) view.findViewById(R.id.avg_box_rating_val);
        boxRating = (LinearLayout) view.findViewById(R.id.lay_box_rating);
        // the box rating row shows only when box rating is enabled
        if(((MainActivity)getActivity()).isBoxRatingEnabled()){
            boxRating.setVisibility(View.VISIBLE);
        } else
            boxRating.setVisibility(View.GONE);
        // The worker name comes from the activity's current selection, not from the fragment
        // arguments.
        selectedWorker_txt.setText(((MainActivity)getActivity()).getSelectedWorker());
        setUpData();
        return view;
    }

    /**
     * Fetches a new WorkerInfo from the activity on each call. Since it runs on view creation, on
     * resume and after each NFC read, the figures always follow the currently selected worker.
     */
    private void setUpData(){
        WorkerInfo workerInfo = ((MainActivity)getActivity()).getWorkerInfo();
        workTime_txt.setText(workerInfo.getWorkingTime().toString());
        accordTime_txt.setText(workerInfo.getWorkingOnAccordTime().toString());
        cashOnTime_txt.setText(workerInfo.getCashForTimeAsCurrency());
        cashOnAccord_txt.setText(workerInfo.getCashForAccordAsCurrency());
        cashTotal_txt.setText(workerInfo.getCashTotalAsCurrency());
        avgCashOnAccord_txt.setText(workerInfo.getCashAvgAccordAsCurrency());
        // Filled whether or not the rating row is shown.
        avgBoxRating.setText(workerInfo.getAvgBoxRating().toString());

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
        // The second newInstance argument, when given, becomes the action bar title each time the
        // fragment resumes.
        if (mParam2!=null)
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mParam2);
        // Re-reads the figures so they are current after returning from another screen.
        setUpData();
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

    @Override
    public void handleNFC(String NFCtag) {
        // The tag text itself is not used. The label and figures are re-read from the activity's
        // selected worker.
        selectedWorker_txt.setText(((MainActivity)getActivity()).getSelectedWorker());
        setUpData();
    }

    @Override
    public boolean isEverythingReady() {
        // Always reports ready, so NFC reads are never held back by this fragment.
        return true;
    }

    @Override
    public void handleProductClassChange() {

    }
}
