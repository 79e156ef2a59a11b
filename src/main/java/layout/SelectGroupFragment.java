/*
 * Lists the worker groups that MainActivity holds, and lets the user add a named group or pick or
 * delete one. Groups come from getWorkerGroupsArray and are shown through a GroupArrayAdapter,
 * which also gets every worker's registered times. After each add or delete, refreshDataSet reads
 * the array again and refills that same adapter. A tap selects a group at once. A long press first
 * stores the row in longClickPos, and the context menu built afterwards reads that stored position
 * for its header and both of its actions.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.util.ArrayList;

import layout.tools.GroupArrayAdapter;

import model.ActivityState;
import model.WorkersGroup;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SelectGroupFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SelectGroupFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SelectGroupFragment extends Fragment {




    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText newGroupName;
    private Button newGroupButton;
    private ListView groupsList;
    private GroupArrayAdapter adapter;
    /**
     * Holds the array last fetched from MainActivity; refreshDataSet replaces it, and the adapter
     * holds its own copy of the rows through clear and addAll.
     */
    private ArrayList<WorkersGroup> data;
    /**
     * Row of the last long press; onCreateContextMenu and onContextItemSelected both index the
     * adapter with it, so it must be set before the menu opens.
     */
    private int longClickPos;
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
     * @return A new instance of fragment SelectGroupFragment.
     * 
     */
    // TODO: Rename and change types and number of parameters
    public static SelectGroupFragment newInstance(String param1, String param2) {
        SelectGroupFragment fragment = new SelectGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SelectGroupFragment() {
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
     * Removes every ' / " and ; character and each exact " 1=1 " sequence, spaces included, from
     * the name; for example "Team; A" becomes "Team A" and "a 1=1 b" becomes "ab".
     */
    private String filterName(String input){
        return input
                .replaceAll("'","")
                .replaceAll(" 1=1 ","")
                .replaceAll("/","")
                .replaceAll("\"","")
                .replaceAll(";","");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_group, container, false);
        newGroupName = (EditText) view.findViewById(R.id.sel_gr_new_gr);
        newGroupButton = (Button) view.findViewById(R.id.btn_new_gr);
        groupsList = (ListView) view.findViewById(R.id.groupsLV);
        data = ((MainActivity)getActivity()).getWorkerGroupsArray();
        // If building the adapter throws, the stack trace is logged under "SELECT_GROUP_C_ADAPTER"
        // and the list is left without an adapter.
        try {
            adapter = new GroupArrayAdapter(getActivity(),R.layout.group_row,data
                    ,((MainActivity)getActivity()).getAllRegisteredTimesForAllWorkers());
            groupsList.setAdapter(adapter);
        }catch(Exception e){
            ((MainActivity)getActivity()).writeErrorLog("SELECT_GROUP_C_ADAPTER",ActivityState.getStackTrace(e));
        }


        newGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check runs on the raw text before filterName, so 1 to 24 typed
                // characters pass and 25 or more get the prompt toast; the success toast also
                // shows the unfiltered name.
                if(newGroupName.getText().toString().length()>0 && newGroupName.getText().toString().length()<25){
                    if(((MainActivity)getActivity()).createGroupNew_OnClick(filterName(newGroupName.getText().toString()))){
                        Toast.makeText(view.getContext(), getString(R.string.label_group_has_been_added).replace("%NAME%", newGroupName.getText().toString()), Toast.LENGTH_SHORT).show();
                        newGroupName.setText("");
                    }else
                        Toast.makeText(view.getContext(), R.string.error_creating_group, Toast.LENGTH_SHORT).show();
                    // Runs whether or not creation succeeded, so the list always shows the
                    // activity's current groups after an attempt.
                    refreshDataSet();
                } else
                    Toast.makeText(view.getContext(), R.string.label_input_group_name, Toast.LENGTH_SHORT).show();
            }
        });
        newGroupName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter or Back hides the keyboard and moves focus to the add button; returning
                // false lets the key carry on with its normal handling, so Back still acts.
                if(i==KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_BACK ){
                    InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newGroupName.getWindowToken(), 0);
                    newGroupName.clearFocus();
                    newGroupButton.requestFocus();
                }
                return false;
            }
        });
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                try{
                    // Only a non-null group is passed to setSelectedGroup, and any exception is
                    // logged under "SELECT_GROUP" instead of being thrown.
                    WorkersGroup selectedGroup = adapter.getItem(position);
                    if(selectedGroup!=null)
                        ((MainActivity)getActivity()).setSelectedGroup(selectedGroup);
                }catch (Exception e){
                    ((MainActivity)getActivity()).writeErrorLog("SELECT_GROUP",ActivityState.getStackTrace(e));
                }
            }
        });

        groupsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                longClickPos = i;
                // Returning false leaves the long press unconsumed, so the context menu registered
                // below still opens after the position is stored.
                return false;
            }
        });
        registerForContextMenu(groupsList);
        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderIcon(R.drawable.people);
        menu.setHeaderTitle(adapter.getItem(longClickPos).getName());
        // The ids 0 and 1 given here are the cases the switch in onContextItemSelected matches;
        // both places must change together.
        menu.add(0, 0, 0, R.string.label_select_this_group);
        menu.add(1, 1, 0, R.string.label_delete_group);

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                ((MainActivity)getActivity()).setSelectedGroup(adapter.getItem(longClickPos));
                break;
            case 1:
                // The name for the toast and the group passed to deleteGroup are both read at
                // longClickPos before refreshDataSet refills the adapter, while the position still
                // points at the pressed row.
                Toast.makeText(getView().getContext(), getString(R.string.label_group_has_been_deleted).
                        replace("%NAME%",adapter.getItem(longClickPos).getName()), Toast.LENGTH_SHORT).show();
                ((MainActivity)getActivity()).deleteGroup(adapter.getItem(longClickPos));
                refreshDataSet();
                break;

        }
        // Returns the superclass result even for the two items handled above.
        return super.onContextItemSelected(item);
    }
    /**
     * Clearing and refilling the same adapter keeps the ListView bound to it, and
     * notifyDataSetChanged makes the list redraw with the new rows.
     */
    private void refreshDataSet(){

        data = ((MainActivity)getActivity()).getWorkerGroupsArray();
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener throws a
        // RuntimeException naming that host.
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
