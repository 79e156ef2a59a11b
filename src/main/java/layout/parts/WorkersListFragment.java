/*
 * Shows a sorted, searchable list of worker codes supplied by the hosting MainActivity and
 * forwards taps to it. A tap either adds the worker to the activity's selection or, in
 * "SINGLE_WORKER" mode, sets a single selected worker. The first argument is a mode string that
 * decides which worker list is loaded, which layouts are hidden and what a tap does. The second
 * argument, if present, becomes the action bar title on resume. onCreateView builds every view and
 * listener, and handleNFC and onHiddenChanged use views assigned there, so they need it to have
 * run first. The visibility of the item and button layouts follows the search field's focus
 * through searchBoxMode and the Enter/Back key handler.
 */
package layout.parts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.util.ArrayList;
import java.util.Comparator;

import layout.tools.NFChandler;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WorkersListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WorkersListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkersListFragment extends Fragment implements NFChandler {
    /**
     * Bundle keys under which newInstance stores the two string arguments and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mode string compared against "SINGLE_WORKER", "BREAK_TIME" and "STOP_TIME" throughout the
     * class. Every check calls equals on it, so the fragment expects a non-null first argument.
     */
    private String mParam1;
    /**
     * Optional action bar title applied in onResume; when it is null the title is left as it was.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private ListView workerListView;
    private ArrayAdapter<String> workerAdapter;
    private EditText workerSearchTxt;
    /**
     * Current worker list. It is reassigned on each reload, so the emptiness check in
     * searchBoxMode sees the latest list.
     */
    private ArrayList<String> workersData;
    private TextView selectedWorkersCounterTxt;

    private TextView selectedAreaTxt;
    private TextView selectedWorkTypeTxt;


    private LinearLayout dictItemsLayout;
    private LinearLayout btnLayout;
    private LinearLayout countLayout;

    private Button saveBtn;

    /**
     * Last toast shown. It is kept so that a new message cancels it instead of waiting behind it.
     */
    private Toast toast;

    public WorkersListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkersListFragment.
     */
    public static WorkersListFragment newInstance(String param1, String param2) {
        WorkersListFragment fragment = new WorkersListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
     * Asks the activity for the workers, passing false in "SINGLE_WORKER" mode and true in every
     * other mode.
     */
    public ArrayList<String> getWorkersDataList(){
        return (mParam1.equals("SINGLE_WORKER")) ? ((MainActivity)getActivity()).getWorkers(false)
                : ((MainActivity)getActivity()).getWorkers(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_workers_list, container, false);

        ((MainActivity)getActivity()).setDesiredAction(mParam1);

        // The worker list is loaded only after the activity has been told the mode through
        // setDesiredAction.
        workersData = getWorkersDataList();

        selectedWorkersCounterTxt = (TextView)view.findViewById(R.id.val_selectedWorkers);
        workerListView = (ListView)view.findViewById(R.id.workerListView);

        workerSearchTxt = (EditText)view.findViewById(R.id.searchWorkerTxt);

        // The adapter keeps its own filtered view of the data, so positions in the click handler
        // refer to the rows currently shown after filtering.
        workerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, workersData);

        // Orders by String.compareTo, which compares character codes and is case-sensitive. For
        // example, "Bob" sorts before "adam" because 'B' (66) is less than 'a' (97).
        workerAdapter.sort(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        workerListView.setAdapter(workerAdapter);

        selectedAreaTxt = (TextView)view.findViewById(R.id.txt_area);
        selectedWorkTypeTxt = (TextView)view.findViewById(R.id.txt_wrokType);

        saveBtn = (Button)view.findViewById(R.id.button);

        selectedAreaTxt.setText(((MainActivity)getActivity()).getSelectedArea());
        selectedWorkTypeTxt.setText(((MainActivity)getActivity()).getSelectedWorkType());

        dictItemsLayout = (LinearLayout) view.findViewById(R.id.dictItemsLay);
        countLayout = (LinearLayout) view.findViewById(R.id.countWorkersLay);
        btnLayout = (LinearLayout) view.findViewById(R.id.buttonLay);

        // Moves the initial focus off the search field to the save button, so the screen opens
        // with the search field unfocused.
        workerSearchTxt.clearFocus();
        saveBtn.requestFocus();

        // Break and stop modes hide the item layout. Single-worker mode also hides the button and
        // counter layouts, and no later handler shows them again in that mode.
        if(mParam1.equals("BREAK_TIME") || mParam1.equals("STOP_TIME") ||
                mParam1.equals("SINGLE_WORKER"))
            dictItemsLayout.setVisibility(View.GONE);

        if(mParam1.equals("SINGLE_WORKER")) {
            btnLayout.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        }

        selectedWorkersCounterTxt.setText(((MainActivity)getActivity()).getSelectedWorkersCount().toString());

        // Each edit runs searchBoxMode before and after the change. The new text is passed to the
        // adapter's filter, which narrows the visible rows to matching entries.
        workerSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                searchBoxMode();
            }



            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // get the text in the EditText
                String searchString = s.toString();
                // assign a filter to the adapter
                workerAdapter.getFilter().filter(searchString);

                searchBoxMode();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        workerSearchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBoxMode();
            }
        });

        workerSearchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchBoxMode();
            }
        });

        // Enter and Back hide the soft keyboard and restore the layouts that searchBoxMode may
        // have hidden, using the same mode rules. Returning true consumes the key, so Back does
        // not reach the activity while the search field has focus. The key action is not checked,
        // so this runs on both press and release.
        workerSearchTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event of the "Enter" or "Back" button
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {

                    // Moving focus away makes the focus listener run searchBoxMode with the search
                    // field no longer focused.
                    if(keyCode == KeyEvent.KEYCODE_BACK) saveBtn.requestFocus();

                    // Hide keyboard...
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(workerSearchTxt.getWindowToken(), 0); // hiding keyboard

                    if (!mParam1.equals("SINGLE_WORKER")){
                        if (!mParam1.equals("BREAK_TIME") && !mParam1.equals("STOP_TIME"))
                            dictItemsLayout.setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.VISIBLE);
                    }


                    return true;
                }
                return false;
            }
        });

        workerListView.setClickable(true);
        // In selection modes a tap asks the activity to add the tapped code. Only when the
        // activity reports the code as added does the fragment show a toast, clear the search,
        // reload and re-sort the list, and reapply the filter. The counter is refreshed after
        // every such tap, whether or not the code was added. In "SINGLE_WORKER" mode a tap only
        // sets the activity's selected worker.
        workerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                String workerCode = workerAdapter.getItem(position);

                if (!mParam1.equals("SINGLE_WORKER")){
                    Boolean added = ((MainActivity)getActivity()).addWorkersToSelected(workerCode);

                    if(added){

                        if(toast != null) toast.cancel();
                        toast = Toast.makeText(getContext(), getString(R.string.label_added) + " " + workerCode, Toast.LENGTH_SHORT);
                        toast.show();


                        // Clearing the text fires onTextChanged, which filters with an empty
                        // string and shows every row again.
                        workerSearchTxt.setText("");
                        workerSearchTxt.clearFocus();
                        saveBtn.requestFocus();

                        // Rebuilds the adapter from a fresh list from the activity and sorts it
                        // again, because addAll keeps the order of the returned list.
                        workersData = getWorkersDataList();
                        workerAdapter.clear();
                        workerAdapter.addAll(workersData);


                        // Sort it again...
                        workerAdapter.sort(new Comparator<String>() {
                            public int compare(String s1, String s2) {
                                return s1.compareTo(s2);
                            }
                        });

                        workerAdapter.notifyDataSetChanged();
                        // Reapplies the current search text, which is empty after the reset above,
                        // to the rebuilt data.
                        workerAdapter.getFilter().filter(workerSearchTxt.getText());

                        // Break and stop modes keep the item layout hidden after the reload.
                        if(mParam1.equals("BREAK_TIME") || mParam1.equals("STOP_TIME") ||
                                mParam1.equals("SINGLE_WORKER"))
                            dictItemsLayout.setVisibility(View.GONE);

                        if(mParam1.equals("SINGLE_WORKER")) {
                            btnLayout.setVisibility(View.GONE);
                            countLayout.setVisibility(View.GONE);
                        }
                    }

                    selectedWorkersCounterTxt.setText(((MainActivity)getActivity()).getSelectedWorkersCount().toString());
                }else {
                    String selWorkerCode = workerAdapter.getItem(position);
                    ((MainActivity)getActivity()).setSelectedWorker(selWorkerCode);
                }


            }
        });

        return view;
    }

    /**
     * While the search field has focus and the list is not empty, the item and button layouts are
     * hidden to make room. Otherwise both are shown, the item layout not in "BREAK_TIME" and
     * "STOP_TIME". Never changes anything in "SINGLE_WORKER".
     */
    private void searchBoxMode(){

        if (!mParam1.equals("SINGLE_WORKER")){
            if(workerSearchTxt.hasFocus() && workersData.size() > 0) {
                dictItemsLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            }

            else {
                if (!mParam1.equals("BREAK_TIME") && !mParam1.equals("STOP_TIME"))
                    dictItemsLayout.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Passes the Uri to the host's listener; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching fails with a
        // RuntimeException. The rest of the class also casts the host to MainActivity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Otherwise the counter is set only at creation, after taps and on NFC reads. Refreshing
        // it whenever the fragment is shown again picks up the activity's current count.
        if(!hidden) selectedWorkersCounterTxt.setText(((MainActivity)getActivity()).getSelectedWorkersCount().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public boolean isEverythingReady(){
        return true;
    }
    public void handleProductClassChange(){
    }

    @Override
    public void onResume() {
        // The title comes from the second argument and is set on every resume, before the
        // superclass call.
        if(mParam2 != null) ((MainActivity)getActivity()).getSupportActionBar().setTitle(mParam2);
        super.onResume();
    }

    @Override
    public void handleNFC(String tagContent) {
        selectedWorkersCounterTxt.setText(((MainActivity)getActivity()).getSelectedWorkersCount().toString());

        workersData = getWorkersDataList();
        workerAdapter.clear();
        workerAdapter.addAll(workersData);

        // Sort it again...
        workerAdapter.sort(new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        workerAdapter.notifyDataSetChanged();

        boolean groupTag = ((MainActivity)getActivity()).tagIsNotAWorker(tagContent);

        if(!groupTag) {
            if(toast != null) toast.cancel();
            toast = Toast.makeText(getContext(), getString(R.string.label_added) + " " + tagContent, Toast.LENGTH_SHORT);
            toast.show();
        }

        workerListView.requestFocus();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
