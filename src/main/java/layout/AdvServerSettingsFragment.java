/*
 * Shows and edits the server connection settings and the scanner ID that MainActivity holds.
 * onCreateView fills four edit fields from the activity's Server object, and the save button
 * writes the edited text back into that same object before handing it to saveServerSettings.
 * Tapping the scanner ID switches between its first five characters and the full ID. Its context
 * menu's edit item swaps the ID text for an edit row, whose button replaces the ID's first five
 * characters and saves the activity state to a file. The host must be MainActivity and implement
 * OnFragmentInteractionListener, since every handler casts getActivity() and onAttach throws
 * otherwise.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import layout.tools.Helper;

import model.Server;

public class AdvServerSettingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private EditText TE_serverAdr,TE_serverProtocol,TE_serverDB,TE_serverWS,TE_device_id;
    private TextView TV_scannerID;
    /**
     * The initial empty Server is replaced in onCreateView by the object returned from
     * getServerSettings, so the save button edits that object.
     */
    private Server newServer = new Server();
    private Button saveServerSet, changeId;
    private LinearLayout layEditScannerId;

    /**
     * When false, only the first five characters of the ID are shown; onCreate resets it so each
     * new instance starts collapsed.
     */
    private Boolean showFullID = false;

    /**
     * Both strings go into the argument bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static AdvServerSettingsFragment newInstance(String param1, String param2) {
        AdvServerSettingsFragment fragment = new AdvServerSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AdvServerSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        showFullID = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adv_server_settings, container, false);
        TE_serverAdr = (EditText)view.findViewById(R.id.serverAddrTEdit);
        TE_serverProtocol = (EditText)view.findViewById(R.id.serverProtocolTEdit);
        TE_serverDB = (EditText)view.findViewById(R.id.serverDBTEdit);
        TE_serverWS = (EditText)view.findViewById(R.id.serverWSTedit);
        TV_scannerID = (TextView)view.findViewById(R.id.scannerIDValue);
        saveServerSet = (Button)view.findViewById(R.id.btn_save_server);
        layEditScannerId = (LinearLayout)view.findViewById(R.id.lay_change_scanner_id);
        changeId = (Button)view.findViewById(R.id.btn_save_newId);
        TE_device_id = (EditText)view.findViewById(R.id.scannerNewId);
        newServer = ((MainActivity)getActivity()).getServerSettings();
        TE_serverAdr.setText(newServer.getAddress());
        TE_serverDB.setText(newServer.getDatabase());
        TE_serverProtocol.setText(newServer.getProtocol());
        TE_serverWS.setText(newServer.getWebserviceAddress());
        // Must run after the findViewById calls above, because resetIDView writes to TV_scannerID.
        resetIDView();

        TV_scannerID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullID = !showFullID;
                resetIDView();
            }
        });
        // Registering makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(TV_scannerID);
        saveServerSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newServer.setAddress(TE_serverAdr.getText().toString());
                newServer.setDatabase(TE_serverDB.getText().toString());
                newServer.setProtocol(TE_serverProtocol.getText().toString());
                newServer.setWebserviceAddress(TE_serverWS.getText().toString());
                ((MainActivity)getActivity()).saveServerSettings(newServer);
            }
        });
        // Returning false leaves the long click unconsumed, so Android goes on to show the context
        // menu registered above.
        TV_scannerID.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                 return false;
            }
        });
        changeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text goes through Helper.fillString with length 5 and "0", and that
                // result replaces the first five characters of getScannerID(false); for a stored
                // ID "00012ABCDEF", substring(5) keeps "ABCDEF" behind the new prefix.
                String newID = Helper.fillString(TE_device_id.getText().toString(), 5, "0");
                ((MainActivity)getActivity()).getActivityState().appGuid = newID+((MainActivity)getActivity()).getScannerID(false).substring(5);
                ((MainActivity)getActivity()).getActivityState().saveStateToFile((MainActivity)getActivity(),"MCM_STATE.JSON");
                // Undoes what onContextItemSelected did, hiding the edit row and showing the
                // refreshed ID text again.
                TV_scannerID.setVisibility(View.VISIBLE);
                layEditScannerId.setVisibility(View.GONE);
                resetIDView();
            }
        });
        return view;
    }
    /**
     * The ID must have at least five characters when collapsed, or substring(0,5) throws; the
     * collapsed text appends a hint label to the prefix.
     */
    private void resetIDView(){
        if(showFullID){
            TV_scannerID.setText(((MainActivity)getActivity()).getScannerID(true));
        }else{
            TV_scannerID.setText(((MainActivity)getActivity()).getScannerID(true).substring(0,5)+" (Pokaż całe ID)");
        }

    }

    /**
     * Forwards only while attached, because onDetach clears mListener.
     */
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


    /**
     * The header shows the full ID, and the single item uses id 0, the value onContextItemSelected
     * switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderIcon(R.drawable.business);
        menu.setHeaderTitle(((MainActivity)getActivity()).getScannerID(true));
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_edit);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other id skips the switch and goes straight to the superclass.
        switch(item.getItemId()) {
            case 0:
                TV_scannerID.setVisibility(View.GONE);
                // Prefills the edit field with the current five-character prefix, the same part
                // the save button replaces.
                TE_device_id.setText(((MainActivity)getActivity()).getScannerID(true).substring(0,5));
                layEditScannerId.setVisibility(View.VISIBLE);
                break;

        }
        return super.onContextItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(Uri uri);
    }
}
