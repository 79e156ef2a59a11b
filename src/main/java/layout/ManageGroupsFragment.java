package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import model.ActionType;
import model.RegisteredTime;
import model.WorkersGroup;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ManageGroupsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ManageGroupsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManageGroupsFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private TextView groupNameTxt, actAreaTxt, actActionTxt, actWorkTxt;
    private Button groupAddWorkerBtn, groupActionStartTimeBtn, groupActionStartAccordBtn, groupActionBreakTimeBtn, groupActionStopTimeBtn;
    private TextView selectedWorkersCounterTxt;
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup must go
     * through newInstance arguments.
     */
    public ManageGroupsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ManageGroupsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ManageGroupsFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle instead of fields so they are restored when the
        // fragment is recreated.
        ManageGroupsFragment fragment = new ManageGroupsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_manage_groups, container, false);

        // Captured once per view creation, so the button handlers below keep using this group even
        // if the activity's selection changes later. Every cast here requires the host activity to
        // be MainActivity.
        final WorkersGroup thisGroup = ((MainActivity) getActivity()).getSelectedGroupObj();
        RegisteredTime currentEvent = null;
        // With no group selected, currentEvent stays null. That sends every label below to its
        // "undefined" or blank branch and skips re-applying the action.
        if( thisGroup != null ) currentEvent = thisGroup.getCurrentRegisteredTime( ((MainActivity) getActivity()).getAllRegisteredTimesForAllWorkers(), null);
        ((MainActivity) getActivity()).setNewGroupWorkerActionTime(); //typical initialization for the fragment, but making sure times have been set.

        groupNameTxt = (TextView) view.findViewById(R.id.txt_ar_select_gr);
        actAreaTxt = (TextView) view.findViewById(R.id.txt_area);
        actActionTxt = (TextView) view.findViewById(R.id.txt_new_action);
        actWorkTxt = (TextView) view.findViewById(R.id.txt_wrokType);


        groupAddWorkerBtn = (Button) view.findViewById(R.id.btn_add_worker);
        groupActionStartTimeBtn = (Button) view.findViewById(R.id.btn_start_time_gr);
        groupActionStartAccordBtn = (Button) view.findViewById(R.id.btn_start_accord_gr);
        groupActionBreakTimeBtn = (Button) view.findViewById(R.id.btn_break_time_gr);
        groupActionStopTimeBtn = (Button) view.findViewById(R.id.btn_stop_gr);
        selectedWorkersCounterTxt = (TextView) view.findViewById(R.id.val_selectedWorkers);

//Read data from WorkerGroup object with current CTG data, group name
        groupNameTxt.setText(((MainActivity) getActivity()).getSelectedGroup());
        // A pending action change takes priority over the group's current event. With neither, the
        // label is cleared rather than left at its layout text.
        if( thisGroup != null && thisGroup.isAttemptToChange_ACTION()) {
            actActionTxt.setText(((MainActivity) getActivity()).getNewAction( true ) );
        } else if( currentEvent != null) {
            actActionTxt.setText( getString(R.string.label_current_action ) + " " +
                    getString(ActionType.getActionLabelID( currentEvent.getAction() ) ) );
        } else {
            actActionTxt.setText("");
        }

        // The event's area is also written back as the activity's selected area. A later
        // registration then carries the same area as the one shown.
        if( thisGroup != null && thisGroup.isAttemptToChange_AREA()) {
            actAreaTxt.setText(((MainActivity) getActivity()).getSelectedArea());
        } else if( currentEvent != null) {
            if( currentEvent.getArea() != null) {
                actAreaTxt.setText( currentEvent.getArea().toString() );
                 ((MainActivity) getActivity()).setSelectedArea( currentEvent.getArea() );
            } else {
                actAreaTxt.setText( R.string.label_area_undefined );
            }
        } else {
            actAreaTxt.setText(R.string.label_area_undefined);
        }

        // Same priority as area: a pending work type change first, then the current event's work
        // type, which is also pushed back into the activity.
        if( thisGroup != null && thisGroup.isAttemptToChange_WORKTYPE()) {
            actWorkTxt.setText(((MainActivity) getActivity()).getSelectedWorkType());
        } else if( currentEvent != null) {
            if( currentEvent.getWorkType() != null) {
             actWorkTxt.setText( currentEvent.getWorkType().toString() );
             ((MainActivity) getActivity()).setSelectedWorkType( currentEvent.getWorkType() );
            } else {
                actWorkTxt.setText( R.string.label_worktype_undefined );
            }
        } else {
            actWorkTxt.setText(R.string.label_worktype_undefined);
        }
        //Because changes in AREA or WORKTYPE not necessarily imply an action, we apply the current action again if it is not null
        if( thisGroup != null && (thisGroup.isAttemptToChange_AREA() || thisGroup.isAttemptToChange_WORKTYPE() ) && currentEvent != null )
        {
            // This runs only after setNewGroupWorkerActionTime above, so the re-registered action
            // uses freshly set times. Any action other than the three named ones is registered as
            // STOP_TIME.
            switch( currentEvent.getAction() ){
                case  "START_TIME" :
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup( "START_TIME" );
                    break;
                case "START_ACCORD" :
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup( "START_ACCORD" );
                    break;
                case "BREAK_TIME" :
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup( "BREAK_TIME" );
                    break;
                default:
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup( "STOP_TIME" );
            }
        }

        // Without a group the counter keeps its layout text. The count comes from the activity's
        // current group object, not from thisGroup.
        if( thisGroup != null) {
            selectedWorkersCounterTxt.setText(String.valueOf(((MainActivity) getActivity()).getSelectedGroupObj().getWorkers().size()));
        }
//Buttons to take actions

        groupAddWorkerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check reads the activity's live selection and rejects the placeholder
                // label. The time buttons instead check the captured group and its name.
                if (((MainActivity) getActivity()).getSelectedGroupObj() != null && !((MainActivity) getActivity()).getSelectedGroup().equals(getString(R.string.label_select_group))) {
                    ((MainActivity) getActivity()).loadFragmentByName("AddWorkersToGroupFragment", "");
                } else {
                    showErrorNoGroup(view);
                }
            }
        });

        groupActionStartTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A group with an empty name is treated the same as no group.
                if (thisGroup != null && !thisGroup.getName().equals("")) {
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup("START_TIME");
                } else {
                    showErrorNoGroup(view);
                }
            }
        });

        groupActionStartAccordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thisGroup != null && !thisGroup.getName().equals("")) {
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup("START_ACCORD");
                } else {
                    showErrorNoGroup(view);
                }
            }
        });

        groupActionBreakTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thisGroup != null && !thisGroup.getName().equals("")) {
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup("BREAK_TIME");
              } else {
                    showErrorNoGroup(view);
                }
            }
        });

        groupActionStopTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thisGroup != null && !thisGroup.getName().equals("")) {
                    ((MainActivity) getActivity()).registerTimesForSelectedGroup("STOP_TIME");
                } else {
                    showErrorNoGroup(view);
                }

            }
        });
        return view;
    }
    /**
     * The select-group label doubles as the error message, prompting the user to pick a group.
     */
    private void showErrorNoGroup(View v){
        Toast.makeText( v.getContext() , R.string.label_select_group , Toast.LENGTH_SHORT).show();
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
        // Attaching to a host that does not implement the listener fails right away instead of at
        // the first interaction.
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
        // Dropping the reference on detach makes onButtonPressed a no-op until the next attach.
        mListener = null;
    }


    @Override
    public void onResume(){
        super.onResume();
        // The action bar title only changes when a second parameter was supplied. An empty string
        // still replaces the title.
        if (mParam2 != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mParam2);
        }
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
