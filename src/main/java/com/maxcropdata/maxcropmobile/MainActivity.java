/*
 * Hosts every screen of the box and working-time registration app: each screen is a fragment
 * swapped in by name, and the fragments call back into this activity to read and change one
 * ActivityState built in onCreate. Tags from NFC and from the serial barcode scanner both end in
 * handleTag, which picks a worker, class or nave and passes the remaining codes on to the current
 * screen. Boxes and working times are recorded into that state and written to its files at once.
 * sendDay posts one day to the server, and processFinish loads the answer and freezes that day. A
 * Bluetooth scale is read on a background thread whose lines are handed to the UI thread.
 */
package com.maxcropdata.maxcropmobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvolia.component.client.ReqeustStatus;
import com.talvolia.scanner.client.BCScannerClient;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.dispatcher.IServerResponseListener;
import com.talvolia.scanner.led.LEDControl;
import com.talvolia.scanner.util.BCDataFormat;
import com.talvolia.scanner.util.BeepUtil;

import jalleria.TrigerKey;
import layout.AdvServerSettingsFragment;
import layout.ChangePricingFragment;
import layout.EditDateTimeActionFragment;
import layout.ItemListFragment;
import layout.ManageGroupsFragment;
import layout.SelectGroupFragment;
import layout.PreferenceFragment;
import layout.RegisterBoxesFragment;
import layout.RegisterBoxesWeightFragment;
import layout.RegistrationPointFragment;
import layout.WorkerInfoFragment;
import layout.parts.WorkersListFragment;
import layout.tools.BTScaleHandler;
import layout.tools.BoxInfoArrayAdapter;
import layout.tools.CropClassArrayAdapter;
import layout.tools.CropsSummaryArrayAdapter;
import layout.tools.GroupWorkersAdapter;
import layout.tools.Helper;
import layout.tools.McmPOSTProcess;
import layout.tools.McmPOSTProcess_ErrorReport;
import layout.tools.NFChandler;
import layout.tools.NaveScanListener;
import layout.tools.PreferencesData;
import layout.tools.RegisteredBoxesArrayAdapter;
import layout.tools.RegisteredTimeArrayAdapter;
import layout.tools.RegisteredTimeGroupArrayAdapter;
import layout.tools.RowInfoArrayAdapter;

import model.ActionType;
import model.ActivityState;
import model.CropClass;
import model.DataRow;
import model.DictionaryItem;
import model.FragmentOrganizer;
import model.FragmentType;
import model.Nawa;
import model.RegisteredBox;
import model.RegisteredTime;
import model.ScannerProfile;
import model.Server;
import model.Worker;
import model.WorkerInGroup;
import model.WorkerInfo;
import model.WorkersGroup;
import model.Scales.BTDevice;
import model.Scales.BTDevicesAdapter;
import model.Scales.BlueToothDisabledException;
import model.Scales.CantConnectBTException;
import model.Scales.NoBlueToothException;

/**
 * The app's only activity: it holds the ActivityState, opens the screens by name and does the
 * work the screens ask of it.
 */
public class MainActivity extends AppCompatActivity implements
        RegisterBoxesFragment.OnFragmentInteractionListener,
        RegisterBoxesWeightFragment.OnFragmentInteractionListener,
        WorkerInfoFragment.OnFragmentInteractionListener,
        EditDateTimeActionFragment.OnFragmentInteractionListener,
        SelectGroupFragment.OnFragmentInteractionListener,
        ManageGroupsFragment.OnFragmentInteractionListener,
        ChangePricingFragment.OnFragmentInteractionListener,
        RegistrationPointFragment.OnFragmentInteractionListener,
        PreferenceFragment.OnFragmentInteractionListener,
        AdvServerSettingsFragment.OnFragmentInteractionListener,
        WorkersListFragment.OnFragmentInteractionListener,
        McmPOSTProcess.AsyncResponsePost, McmPOSTProcess_ErrorReport.AsyncResponsePost, IServerResponseListener {

    /**
     * Screen name for the weighed-box screen, used in the same switches and menu table as the
     * FragmentType names.
     */
    public static final String REGISTER_BOXES_WEIGHT = "RegisterBoxesWeightFragment";
    /** Menu entries that are actions, not screens. */
    private static final String SEND_TODAY = "sendToday";
    /**
     * These action names are matched in onOptionsItemSelected before its default branch, so the
     * menu never passes them to loadFragmentByName.
     */
    private static final String SEND_ERROR_LOG = "sendErrorLog";
    private static final String DATA_DUMP = "dataDump";
    private static final String DELETE_BOXES = "deleteBoxes";
    /** The hardware barcode scanner's serial device, as the handheld names it. */
    private static final String SCANNER_SERIAL_DEVICE = "/dev/ttyS1";
    /**
     * Line speed passed with SCANNER_SERIAL_DEVICE to BCScannerClient.init in startScanner.
     */
    private static final int SCANNER_BAUD_RATE = 9600;

    /** The action bar's menu: screen (or action) name and mode of each entry; its titles below. */
    private static final String[][] MENU_SCREENS = {
            {FragmentType.REGISTER_BOXES, FragmentOrganizer.MODE_REGISTER_BOXES},
            {REGISTER_BOXES_WEIGHT, FragmentOrganizer.MODE_REGISTER_BOXES},
            {FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_SINGLE_WORKER},
            {FragmentType.EDIT_COLLECTED_DATA, ""},
            {FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_START_TIME},
            {FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_START_ACCORD},
            {FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_BREAK_TIME},
            {FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_STOP_TIME},
            {FragmentType.WORKER_INFO, ""},
            {FragmentType.EDIT_TIMES, ""},
            {FragmentType.SELECT_GROUP, ""},
            {FragmentType.VIEW_GROUP_WORKERS, ""},
            {FragmentType.GROUP_EDIT_TIMES, ""},
            {FragmentType.CHANGE_PRICING, ""},
            {FragmentType.REGISTRATION_POINT, ""},
            {FragmentType.CLASS_CONFIGURATION, ""},
            {FragmentType.EDIT_CROPS, ""},
            {FragmentType.BOX_INFO, ""},
            {FragmentType.ROW_INFO, ""},
            {FragmentType.PREFERENCES, ""},
            {FragmentType.ADVANCED_SERVER_SETTINGS, ""},
            {FragmentType.DATA_EXCHANGE_MENU, ""},
            {SEND_TODAY, ""},
            {SEND_ERROR_LOG, ""},
            {DATA_DUMP, ""},
            {DELETE_BOXES, ""},
    };
    /**
     * Parallel to MENU_SCREENS, index for index: onCreateOptionsMenu uses the index as the item
     * id, and onOptionsItemSelected looks that index up in MENU_SCREENS, so both arrays need the
     * same length and order; each has 26 entries. For example index 4 is titled menu_start_time
     * and opens the workers list in MODE_START_TIME.
     */
    private static final int[] MENU_TITLES = {
            R.string.menu_register_boxes, R.string.menu_register_boxes_weight,
            R.string.menu_select_worker, R.string.menu_worker_boxes,
            R.string.menu_start_time, R.string.menu_start_accord, R.string.menu_break, R.string.menu_stop,
            R.string.menu_worker_info, R.string.menu_worker_times,
            R.string.menu_groups, R.string.menu_group_workers, R.string.menu_group_times,
            R.string.menu_pricing, R.string.menu_registration_point, R.string.menu_classes,
            R.string.menu_crops_summary, R.string.menu_box_info, R.string.menu_row_info,
            R.string.menu_preferences, R.string.menu_server_settings,
            R.string.menu_data_exchange, R.string.menu_send_today, R.string.menu_send_error_log,
            R.string.menu_data_dump, R.string.menu_delete_boxes,
    };

    /**
     * Created in onCreate before anything reads it; the accessors below read and write the
     * selections, lists and settings it holds.
     */
    private ActivityState state;
    /**
     * Holds the screen history that goBack walks; loadFragmentByName passes every opened screen to
     * it.
     */
    private final FragmentOrganizer fragmentOrganizer = new FragmentOrganizer();
    /**
     * The screen last committed by loadFragmentByName; tags, scale readings and group
     * registrations are routed by testing its type.
     */
    private Fragment currentFragment;
    /** The screen that opened the shown dictionary list. */
    private Fragment listCaller;
    /**
     * True only after openClient returned 0; it keeps startScanner from opening twice and
     * stopScanner from closing a scanner that never opened.
     */
    private boolean scannerOpen = false;
    /** The day being sent. */
    private String sendingDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The state comes first because every later step here, and every callback, reads it.
        state = new ActivityState(this);
        try {
            // If the package cannot be found, the failure is only logged and the version fields
            // are not set here.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            state.versionCode = info.versionCode;
            state.versionLabel = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            writeErrorLog("VERSION", ActivityState.getStackTrace(e));
        }
        // The placeholder labels for area, work type, group and class, in that order, handed to
        // the state as resolved strings.
        state.setDefaultNullValues(getString(R.string.label_select_area), getString(R.string.label_select_work_type),
                getString(R.string.label_select_group), getString(R.string.label_select_class));
        state.rebuildScanHistoryIndex();
        // Each device starts only when its preference is on; setPrefs starts or stops them later
        // when the switches change.
        if (state.preferencesData.isWeightEnabled()) connectScale();
        if (state.preferencesData.isV1HApi()) startScanner();
        // The first screen is the weighed-box screen when weighing is enabled, else the plain box
        // screen, both in MODE_REGISTER_BOXES.
        loadFragmentByName(state.preferencesData.isWeightEnabled() ? REGISTER_BOXES_WEIGHT : FragmentType.REGISTER_BOXES,
                FragmentOrganizer.MODE_REGISTER_BOXES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null) {
            // SINGLE_TOP returns the tag intent to this running instance through onNewIntent
            // instead of starting a new activity. The PendingIntent is mutable so the system can
            // add the tag extras to it, and with null filters and tech lists every discovered tag
            // is sent here while the activity is in front.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfc.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch has to be switched off before the activity leaves the foreground;
        // onResume turns it on again.
        if (nfc != null) nfc.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a tag extra are ignored.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) handleTag(tagCode(intent, tag));
    }

    /** The text of the tag's first NDEF text record, or else the tag's id in hex. */
    private static String tagCode(Intent intent, Tag tag) {
        // Only messages the system has already parsed as NDEF arrive here; the first well-known
        // text record across all of them wins, and other records are skipped.
        android.os.Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null) {
            for (android.os.Parcelable m : messages) {
                for (NdefRecord r : ((NdefMessage) m).getRecords()) {
                    if (r.getTnf() == NdefRecord.TNF_WELL_KNOWN && java.util.Arrays.equals(r.getType(), NdefRecord.RTD_TEXT)) {
                        byte[] p = r.getPayload();
                        // In the NDEF text record layout, the status byte holds the language code
                        // length in its low six bits and the encoding in its top bit, and the text
                        // follows the status byte and the language code. For example, status 0x02
                        // means UTF-8 with a two-byte language code, so the text starts at index 3
                        // and runs for the payload length minus 3 bytes.
                        int languageLength = p[0] & 0x3F;
                        Charset charset = Charset.forName((p[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
                        return new String(p, 1 + languageLength, p.length - 1 - languageLength, charset).trim();
                    }
                }
            }
        }
        // Fallback for tags without a text record: each id byte becomes two upper-case hex digits,
        // so an id of bytes 0x04 and 0xA1 gives "04A1".
        StringBuilder hex = new StringBuilder();
        for (byte b : tag.getId()) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /**
     * The one path of every tag, from NFC or the barcode scanner: a worker's code (or, with boxes
     * scanned without a worker, a worker's box code) chooses that worker, a class code the class,
     * a nave code the nave; worker and box tags then go to the current screen.
     */
    public void handleTag(String code) {
        Fragment screen = currentFragment;
        Worker worker = null;
        // A code starting with the worker prefix is taken as a worker. An unknown code gets a
        // temporary worker and the workers file is saved, then the lookup is repeated so worker
        // holds the object now in allWorkers.
        if (code.startsWith(state.workerPrefix)) {
            worker = state.allWorkers.getWorkerByCode(code);
            if (worker == null) {
                state.createTemporaryWorker(code);
                state.saveWorkersToFile(this, ActivityState.WORKERS_FILE);
                worker = state.allWorkers.getWorkerByCode(code);
            }
        } else if (state.preferencesData.isScanBoxesWithoutWorker()) {
            worker = state.allWorkers.getWorkerByHisBoxCode(code);
        }
        // The class is looked up by code and then by barcode even when a worker was found, but it
        // is used only when worker is null, so a worker match takes precedence over a class.
        CropClass cropClass = state.cropClassList.getCropClassByCode(code);
        if (cropClass == null) cropClass = state.cropClassList.getCropClassByBarCode(code);
        if (worker != null) {
            state.selectedWorker = worker;
            // On a workers list screen a scanned worker is also added to the multi-select set, so
            // scanning several badges there builds the selection one tag at a time.
            if (screen instanceof WorkersListFragment) state.selectedWorkers.addToGroup(worker);
        } else if (cropClass != null) {
            // Class and nave tags stop in their branches: they change the selection or refresh the
            // screen but do not reach handleNFC.
            state.selectedClass = cropClass;
            if (screen instanceof NFChandler) ((NFChandler) screen).handleProductClassChange();
            return;
        } else if (state.checkIsItNaveCode(code)) {
            if (screen instanceof NaveScanListener) ((NaveScanListener) screen).reloadAreaAndNave();
            return;
        }
        // Any code left over, including one that matched nothing, goes to an NFChandler screen.
        // Without a worker match the screen must first report itself ready, so a box tag is taken
        // only once the screen's own checks pass.
        if (screen instanceof NFChandler && (worker != null || ((NFChandler) screen).isEverythingReady())) {
            ((NFChandler) screen).handleNFC(code);
        }
    }

    /**
     * Required by the fragment listener interfaces; it does nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Screens reach the shared state through this getter.
     */
    public ActivityState getActivityState() {
        return state;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    // ----------------------------------------------------------------- screens

    public void loadFragmentByName(String name, String mode) {
        // The title is resolved first from name and mode. Names with their own fragment class are
        // built directly; any other name, including the dictionary, summary and info lists,
        // becomes an ItemListFragment that fillList later fills according to that name.
        Fragment fragment;
        String title = getString(title(name, mode));
        switch (name) {
            case FragmentType.REGISTER_BOXES:
                fragment = RegisterBoxesFragment.newInstance(mode, title);
                break;
            case REGISTER_BOXES_WEIGHT:
                fragment = RegisterBoxesWeightFragment.newInstance(mode, title);
                break;
            case FragmentType.WORKERS_LIST:
                fragment = WorkersListFragment.newInstance(mode, title);
                break;
            case FragmentType.WORKER_INFO:
                fragment = WorkerInfoFragment.newInstance(mode, title);
                break;
            case FragmentType.EDIT_DATE_TIME_ACTION:
                fragment = EditDateTimeActionFragment.newInstance(mode, title);
                break;
            case FragmentType.SELECT_GROUP:
                fragment = SelectGroupFragment.newInstance(mode, title);
                break;
            case FragmentType.MANAGE_GROUPS:
                fragment = ManageGroupsFragment.newInstance(mode, title);
                break;
            case FragmentType.CHANGE_PRICING:
                fragment = ChangePricingFragment.newInstance(mode, title);
                break;
            case FragmentType.REGISTRATION_POINT:
                fragment = RegistrationPointFragment.newInstance(mode, title);
                break;
            case FragmentType.PREFERENCES:
                fragment = PreferenceFragment.newInstance(mode, title);
                break;
            case FragmentType.ADVANCED_SERVER_SETTINGS:
                fragment = AdvServerSettingsFragment.newInstance(mode, title);
                break;
            default:
                // Before the dictionary list replaces the current screen, its caller is kept so
                // listItemClicked knows whether the pick is for a time being edited or a group
                // being managed.
                if (name.equals(FragmentType.DICTIONARY_ITEMS)) listCaller = currentFragment;
                fragment = ItemListFragment.newInstance(name, mode, title);
        }
        // Every opening passes through updateHistory, including one made by goBack.
        fragmentOrganizer.updateHistory(name, mode);
        currentFragment = fragment;
        // A box amount typed on the previous screen is dropped on every screen change, so
        // registerBox_OnClick cannot register a stale amount.
        state.preparedAmountOfBoxes = 0.0;
        getSupportActionBar().setTitle(title);
        // commitNow replaces the fragment synchronously, so when this returns the new screen is
        // attached and currentFragment matches what is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /**
     * Names with a fixed title are resolved first; a name matching none of them takes its title
     * from the mode. For example WORKERS_LIST with MODE_BREAK_TIME gets ActionType's label for
     * that mode, DICTIONARY_ITEMS with MODE_WORK_TYPE gets label_select_work_type, and
     * WORKERS_LIST with MODE_SINGLE_WORKER falls to label_select_worker.
     */
    private int title(String name, String mode) {
        switch (name) {
            case FragmentType.REGISTER_BOXES:
                return R.string.menu_register_boxes;
            case REGISTER_BOXES_WEIGHT:
                return R.string.menu_register_boxes_weight;
            case FragmentType.EDIT_COLLECTED_DATA:
                return R.string.menu_worker_boxes;
            case FragmentType.WORKER_INFO:
                return R.string.menu_worker_info;
            case FragmentType.EDIT_TIMES:
                return R.string.menu_worker_times;
            case FragmentType.EDIT_DATE_TIME_ACTION:
                return R.string.menu_edit;
            case FragmentType.SELECT_GROUP:
                return R.string.menu_groups;
            case FragmentType.MANAGE_GROUPS:
                return R.string.menu_manage_group;
            case FragmentType.ADD_TO_GROUP:
                return R.string.label_add_worker;
            case FragmentType.VIEW_GROUP_WORKERS:
                return R.string.menu_group_workers;
            case FragmentType.GROUP_EDIT_TIMES:
                return R.string.menu_group_times;
            case FragmentType.CHANGE_PRICING:
                return R.string.menu_pricing;
            case FragmentType.REGISTRATION_POINT:
                return R.string.menu_registration_point;
            case FragmentType.SELECT_REGISTRATION_POINT_VIEW:
                return R.string.label_select_point_of_registration;
            case FragmentType.CLASS_CONFIGURATION:
                return R.string.menu_classes;
            case FragmentType.EDIT_CROPS:
                return R.string.menu_crops_summary;
            case FragmentType.BOX_INFO:
                return R.string.menu_box_info;
            case FragmentType.ROW_INFO:
                return R.string.menu_row_info;
            case FragmentType.PREFERENCES:
                return R.string.menu_preferences;
            case FragmentType.ADVANCED_SERVER_SETTINGS:
                return R.string.menu_server_settings;
            case FragmentType.SELECT_WEIGHT:
                return R.string.label_select_scale;
            case FragmentType.DATA_EXCHANGE_MENU:
                return R.string.menu_data_exchange;
        }
        // Reached only when name matched no case above; a null mode here would throw
        // NullPointerException.
        switch (mode) {
            case FragmentOrganizer.MODE_START_TIME:
            case FragmentOrganizer.MODE_START_ACCORD:
            case FragmentOrganizer.MODE_BREAK_TIME:
            case FragmentOrganizer.MODE_STOP_TIME:
                // The four time actions share one label lookup keyed by the mode itself.
                return ActionType.getActionLabelID(mode);
            case FragmentOrganizer.MODE_ACTION:
                return R.string.label_select_action;
            case FragmentOrganizer.MODE_AREA:
                return R.string.label_select_area;
            case FragmentOrganizer.MODE_WORK_TYPE:
                return R.string.label_select_work_type;
            case FragmentOrganizer.MODE_CLASS:
            case FragmentOrganizer.MODE_CLASS_ALL:
                return R.string.label_select_class;
            default:
                return R.string.label_select_worker;
        }
    }

    /**
     * Returns false when the history has nothing to go back to; otherwise the returned screen is
     * reopened with its stored mode.
     */
    private boolean goBack() {
        FragmentOrganizer.HistoryItem item = fragmentOrganizer.goBack();
        if (item == null) return false;
        loadFragmentByName(item.curFragment, item.curMode);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system's back handling, which finishes the activity, runs only when goBack found no
        // earlier screen.
        if (!goBack()) super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and order are its index in MENU_TITLES, which onOptionsItemSelected uses
        // to find the matching MENU_SCREENS row.
        for (int i = 0; i < MENU_TITLES.length; i++) {
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Any id outside the table goes to the default handling.
        if (i < 0 || i >= MENU_SCREENS.length) return super.onOptionsItemSelected(item);
        switch (MENU_SCREENS[i][0]) {
            case SEND_TODAY:
                // Today is formatted with state.dt, the same format the day lists and freezeDay
                // use, so the send names today as they do.
                sendDay(state.dt.format(new Date()));
                break;
            case SEND_ERROR_LOG:
                Toast.makeText(this, R.string.label_sending, Toast.LENGTH_SHORT).show();
                // The error log read from the state is posted with the same login, auth values,
                // app id and server as a data send.
                new McmPOSTProcess_ErrorReport(this, state.mcmLogin, state.mcmAuth, state.ReadErrorLog(this),
                        state.appGuid, state.selectedServer).execute();
                break;
            case DATA_DUMP:
                state.extractFiles();
                Toast.makeText(this, R.string.label_data_dumped, Toast.LENGTH_LONG).show();
                break;
            case DELETE_BOXES:
                // Both the box files and the in-memory registered box list are cleared.
                state.deleteAllBoxesFiles();
                state.registeredBoxes.getRegisteredBoxes().clear();
                Toast.makeText(this, R.string.label_deleted, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Every other row is a screen, opened with the mode from its row.
                loadFragmentByName(MENU_SCREENS[i][0], MENU_SCREENS[i][1]);
        }
        return true;
    }

    // ----------------------------------------------------------------- plain lists

    public void fillList(ItemListFragment list) {
        // Builds the adapter from the list's name; each case reads the current state, so calling
        // it again after a change, as listItemClicked does, redraws the list. Names not listed
        // fall to the dictionary lists, chosen by mode.
        ListAdapter adapter;
        switch (list.getName()) {
            case FragmentType.EDIT_COLLECTED_DATA:
                // The chosen worker's boxes of today, or an empty list when no worker is chosen.
                adapter = new RegisteredBoxesArrayAdapter(this, R.layout.row_registered_box, selectedWorkerBoxesToday());
                break;
            case FragmentType.EDIT_TIMES:
                adapter = new RegisteredTimeArrayAdapter(this, R.layout.row_registered_time,
                        state.getAllRegisteredTimes(true, state.selectedWorker), this);
                break;
            case FragmentType.ADD_TO_GROUP:
                ArrayList<String> workers = new ArrayList<>();
                for (Worker w : state.allWorkers.getWorkers()) {
                    // Offers only workers not already in the chosen group; with no group chosen
                    // the condition fails for everyone and the list is empty.
                    if (state.selectedGroup != null && state.selectedGroup.getWorkerByCode(w.getCode()) == null) workers.add(w.toString());
                }
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, workers);
                break;
            case FragmentType.VIEW_GROUP_WORKERS:
                adapter = new GroupWorkersAdapter(this, R.layout.row_group_worker, groupWorkers());
                break;
            case FragmentType.GROUP_EDIT_TIMES:
                adapter = new RegisteredTimeGroupArrayAdapter(this, R.layout.row_registered_time_group, groupTimes());
                break;
            case FragmentType.SELECT_REGISTRATION_POINT_VIEW:
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, state.registerPoints.getRegisterPointsAsStringArray());
                break;
            case FragmentType.CLASS_CONFIGURATION:
                adapter = new CropClassArrayAdapter(this, R.layout.row_crop_class, state.cropClassList.getCropClasses(false));
                break;
            case FragmentType.EDIT_CROPS:
                adapter = new CropsSummaryArrayAdapter(this, R.layout.row_crops_summary, state.getCropsSummary(true).getRegisteredBoxes());
                break;
            case FragmentType.BOX_INFO:
                adapter = new BoxInfoArrayAdapter(this, R.layout.row_box_info, state.boxInfoLastXDays.getRegisteredBoxes());
                break;
            case FragmentType.ROW_INFO:
                adapter = new RowInfoArrayAdapter(this, R.layout.row_row_info, state.rowInfoData);
                break;
            case FragmentType.DATA_EXCHANGE_MENU:
                ArrayList<String> days = new ArrayList<>();
                // One row per day with its record count, so a day holding 12 records shows its
                // date followed by " (12)". listItemClicked and listContextItemSelected map a row
                // back to its day by the same position in getNumRecords.
                for (DataRow row : state.filesList.getNumRecords()) days.add(row.getDate() + " (" + row.getRecordsCount() + ")");
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days);
                break;
            case FragmentType.SELECT_WEIGHT:
                ArrayList<BTDevice> devices = new ArrayList<>();
                try {
                    // If Bluetooth is missing or off, a message is shown and the list stays empty;
                    // the adapter still receives the selected device.
                    devices = state.btScale.findBTDevices();
                } catch (NoBlueToothException e) {
                    Toast.makeText(this, R.string.error_no_bluetooth, Toast.LENGTH_LONG).show();
                } catch (BlueToothDisabledException e) {
                    Toast.makeText(this, R.string.error_bluetooth_disabled, Toast.LENGTH_LONG).show();
                }
                adapter = new BTDevicesAdapter(this, R.layout.row_bt_device, devices, state.btScale.getSelectedDevice());
                break;
            default:
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dictionaryItems(list.getMode()));
        }
        list.setListAdapter(adapter);
    }

    /**
     * Strings for the dictionary list of a mode. listItemClicked turns a clicked string back into
     * an item through the matching getItemByString lookup, and an action row through its position.
     */
    private ArrayList<String> dictionaryItems(String mode) {
        switch (mode) {
            case FragmentOrganizer.MODE_AREA:
                return state.areaList.getItemsAsArray();
            case FragmentOrganizer.MODE_WORK_TYPE:
                return state.workTypeList.getItemsAsArray();
            case FragmentOrganizer.MODE_ACTION:
                ArrayList<String> actions = new ArrayList<>();
                // Action ids 1 to 4 in order, so row position p holds action id p + 1, which
                // listItemClicked relies on for MODE_ACTION.
                for (int id = 1; id <= 4; id++) actions.add(getString(ActionType.getActionLabelID(ActionType.getActionByID(id))));
                return actions;
            default:
                ArrayList<String> classes = new ArrayList<>();
                // MODE_CLASS_ALL lists every class; MODE_CLASS and any other mode reaching here
                // list only those returned by getCropClasses(true), the same set
                // countActiveClasses counts.
                boolean onlyActive = !mode.equals(FragmentOrganizer.MODE_CLASS_ALL);
                for (CropClass c : state.cropClassList.getCropClasses(onlyActive)) classes.add(c.toString());
                return classes;
        }
    }

    /**
     * Handles a tap in any ItemListFragment, branching on the list's name. position is the adapter
     * position, which for the day list also indexes getNumRecords because fillList built the rows
     * in that order.
     */
    public void listItemClicked(ItemListFragment list, int position) {
        Object item = list.getListAdapter().getItem(position);
        if (list.getName().equals(FragmentType.DATA_EXCHANGE_MENU)) {
            state.selectedDataRow = state.filesList.getNumRecords().get(position);
            sendDay(state.selectedDataRow.getDate());
        } else if (list.getName().equals(FragmentType.SELECT_WEIGHT)) {
            // The old connection is closed before switching devices; a reader thread still on the
            // old stream ends without disconnecting the new one because it compares streams first.
            // The choice is saved in the state file and the list redrawn to mark it.
            state.btScale.disconnect();
            state.btScale.setSelectedDevice((BTDevice) item);
            connectScale();
            state.saveStateToFile(this, ActivityState.STATE_FILE);
            fillList(list);
        } else if (list.getName().equals(FragmentType.SELECT_REGISTRATION_POINT_VIEW)) {
            state.registerPoints.setSelectedRegisterPointByName((String) item);
            // Returns to the screen that opened the point list.
            goBack();
        } else if (list.getName().equals(FragmentType.CLASS_CONFIGURATION)) {
            // Each tap toggles one class; the change is saved at once and the list redrawn with
            // the new marks.
            state.toggleSelectedClasses(item.toString());
            saveClassChanges();
            fillList(list);
        } else if (list.getName().equals(FragmentType.ADD_TO_GROUP)) {
            // The added worker disappears from the redrawn list, because fillList skips members of
            // the chosen group.
            state.selectedGroup.addToGroup(state.allWorkers.getWorkerByString((String) item));
            state.saveGroupsToFile(this, ActivityState.GROUPS_FILE);
            fillList(list);
        } else if (list.getName().equals(FragmentType.EDIT_TIMES)) {
            state.setSelectedRegisteredTime((RegisteredTime) item);
            // Pending values from an earlier edit are cleared, so the edit screen starts from the
            // registered time's own values and saveEditedTime changes only what is picked anew.
            state.newDateTime = null;
            state.newAction = "";
            state.newActionLabel = "";
            loadFragmentByName(FragmentType.EDIT_DATE_TIME_ACTION, "");
        } else if (list.getName().equals(FragmentType.DICTIONARY_ITEMS)) {
            // listCaller, kept when the dictionary opened, decides which object is flagged: the
            // time on the edit screen or the group on the manage screen. For any other caller only
            // the selection changes.
            RegisteredTime edited = listCaller instanceof EditDateTimeActionFragment ? state.selectedRegisteredTime : null;
            WorkersGroup group = listCaller instanceof ManageGroupsFragment ? state.selectedGroup : null;
            switch (list.getMode()) {
                case FragmentOrganizer.MODE_AREA:
                    DictionaryItem area = state.areaList.getItemByString((String) item);
                    // One area list serves both the box area and the general area; the flag set by
                    // selectAreaForBoxes_OnClick or selectArea_OnClick decides which receives the
                    // pick.
                    if (state.chaningAreaForBoxes) state.selectedAreaForBoxes = area;
                    else state.selectedArea = area;
                    if (edited != null) edited.setAttemptToChange_Area(true);
                    if (group != null) group.setAttemptToChange_AREA(true);
                    break;
                case FragmentOrganizer.MODE_WORK_TYPE:
                    state.selectedWorkType = state.workTypeList.getItemByString((String) item);
                    if (edited != null) edited.setAttemptToChange_WorkType(true);
                    if (group != null) group.setAttemptToChange_WORKTYPE(true);
                    break;
                case FragmentOrganizer.MODE_ACTION:
                    // Row position p is action id p + 1, matching the order dictionaryItems built.
                    state.newAction = ActionType.getActionByID(position + 1);
                    state.newActionLabel = (String) item;
                    if (group != null) group.setAttemptToChange_ACTION(true);
                    break;
                default:
                    // Both class modes land here; the class is found by its displayed string.
                    state.selectedClass = state.cropClassList.getCropClassByString((String) item);
            }
            // Every dictionary pick returns to the calling screen.
            goBack();
        }
    }

    /**
     * Only the day list has a long-press menu; its item ids 0 and 1 are what
     * listContextItemSelected tests.
     */
    public void listContextMenu(ItemListFragment list, ContextMenu menu) {
        if (list.getName().equals(FragmentType.DATA_EXCHANGE_MENU)) {
            menu.add(Menu.NONE, 0, 0, R.string.menu_send_again);
            menu.add(Menu.NONE, 1, 1, R.string.menu_delete_day);
        }
    }

    /** A day's long-press menu: send its boxes again, or delete them. */
    public boolean listContextItemSelected(ItemListFragment list, int itemId, int position) {
        // Returns false for other lists, meaning the selection was not handled here.
        if (!list.getName().equals(FragmentType.DATA_EXCHANGE_MENU)) return false;
        String day = state.filesList.getNumRecords().get(position).getDate();
        if (itemId == 0) {
            // Send again: the day is unfrozen in its files and in the in-memory boxes before it is
            // sent, and processFinish freezes it again when the answer loads.
            state.unfreezRegBoxesByDate(day);
            for (RegisteredBox r : state.registeredBoxes.getRegisteredBoxesByDate(day)) r.unFreezeRecord();
            sendDay(day);
        } else {
            // Any id other than 0 deletes the day: its files, its boxes in memory and in every
            // worker; then the workers file is saved and the list redrawn.
            state.deleteFilesByDate(day);
            state.registeredBoxes.getRegisteredBoxes().removeAll(state.registeredBoxes.getRegisteredBoxesByDate(day));
            for (Worker w : state.allWorkers.getWorkers()) w.clearRegisteredBoxesByDate(day);
            state.saveWorkersToFile(this, ActivityState.WORKERS_FILE);
            Toast.makeText(this, R.string.label_deleted, Toast.LENGTH_SHORT).show();
            fillList(list);
        }
        return true;
    }

    // ----------------------------------------------------------------- layout clicks

    public void selectWorker_OnClick(View v) {
        // Layout click handlers; each opens a list screen whose pick comes back through
        // listItemClicked or setSelectedWorker.
        loadFragmentByName(FragmentType.WORKERS_LIST, FragmentOrganizer.MODE_SINGLE_WORKER);
    }

    public void selectAreaForBoxes_OnClick(View v) {
        // The flag tells listItemClicked that the next area pick is for boxes; selectArea_OnClick
        // clears it for the general area.
        state.chaningAreaForBoxes = true;
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_AREA);
    }

    public void selectArea_OnClick(View v) {
        state.chaningAreaForBoxes = false;
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_AREA);
    }

    public void selectWorkType_OnClick(View v) {
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_WORK_TYPE);
    }

    public void selectClass_OnClick(View v) {
        // MODE_CLASS lists active classes only; selectClassAll_OnClick lists every class.
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_CLASS);
    }

    public void selectClassAll_OnClick(View v) {
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_CLASS_ALL);
    }

    public void selectGroup_OnClick(View v) {
        loadFragmentByName(FragmentType.SELECT_GROUP, "");
    }

    public void selectAction_OnClick(View v) {
        loadFragmentByName(FragmentType.DICTIONARY_ITEMS, FragmentOrganizer.MODE_ACTION);
    }

    public void editCollectedData_OnClick(View v) {
        loadFragmentByName(FragmentType.EDIT_COLLECTED_DATA, "");
    }

    // ----------------------------------------------------------------- selections

    private String labelOr(Object item, int label) {
        // Shows the item's text, or the placeholder label when nothing is chosen or its text is
        // empty.
        String text = item == null ? null : item.toString();
        return text == null || text.isEmpty() ? getString(label) : text;
    }

    public String getSelectedWorker() {
        return labelOr(state.selectedWorker, R.string.label_select_worker);
    }

    public void setSelectedWorker(String worker) {
        // A string matching no worker leaves a null worker; either way the previous screen
        // returns.
        state.selectedWorker = state.allWorkers.getWorkerByString(worker);
        goBack();
    }

    public String getSelectedAreaForBoxes() {
        return labelOr(state.selectedAreaForBoxes, R.string.label_select_area);
    }

    public DictionaryItem getSelectedAreaItemForBoxes() {
        // Never null: an unset box area yields a new DictionaryItem, so callers can read it
        // without a null check.
        return state.selectedAreaForBoxes != null ? state.selectedAreaForBoxes : new DictionaryItem();
    }

    public DictionaryItem getSelectedAreaItem() {
        // Unlike the box-area getter, this returns null while no area is chosen.
        return state.selectedArea;
    }

    public void saveClassChanges() {
        state.saveCropClassToFile(this, ActivityState.CLASS_FILE);
    }

    public ScannerProfile getSelectedScannerProfile() {
        return state.loggedInScannerProfile;
    }

    public String getSelectedArea() {
        return labelOr(state.selectedArea, R.string.label_select_area);
    }

    public String getSelectedWorkType() {
        return labelOr(state.selectedWorkType, R.string.label_select_work_type);
    }

    public CropClass getSelectedClass() {
        return state.selectedClass;
    }

    public int countActiveClasses() {
        // Counts the same active set that MODE_CLASS lists.
        return state.cropClassList.getCropClasses(true).size();
    }

    public Nawa getSelectedNave() {
        return state.selectedNave;
    }

    public boolean areNavesEnabled() {
        return state.enabledNaves;
    }

    public boolean isBoxRatingEnabled() {
        return state.enabledBoxRatings;
    }

    public BigDecimal getCurrentRating() {
        return state.boxRating;
    }

    public void setCurrentRating(BigDecimal rating) {
        state.boxRating = rating;
    }

    public String getPricingInArea() {
        // Requires a chosen class. The class's price for the box area is rounded half up to two
        // places, so 2.345 gives "2.35" and 3.0 gives "3.00"; with no price for the area the
        // result is an empty string.
        Double price = state.selectedClass.getPriceInArea(state.selectedAreaForBoxes);
        return price == null ? "" : BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    public String getCurrencySymbol() {
        return state.symbolWaluty;
    }

    public String getWorkerPrefix() {
        return state.workerPrefix;
    }

    public boolean tagIsNotAWorker(String tag) {
        // The same prefix test handleTag uses to recognise a worker.
        return !tag.startsWith(state.workerPrefix);
    }

    public PreferencesData getPreferencesData() {
        return state.preferencesData;
    }

    public ArrayList<String> getWorkers(boolean onlyNotSelected) {
        return state.getWorkersArray(onlyNotSelected);
    }

    public Boolean addWorkersToSelected(String worker) {
        // A string matching no worker returns false without touching the selection; otherwise the
        // result is addToGroup's.
        Worker w = state.allWorkers.getWorkerByString(worker);
        return w != null && state.selectedWorkers.addToGroup(w);
    }

    public Integer getSelectedWorkersCount() {
        return state.selectedWorkers.getSize();
    }

    public void setDesiredAction(String action) {
        state.setDesiredAction(action);
    }

    public void writeErrorLog(String action, String message) {
        state.WriteErrorLog(this, action, message);
    }

    // ----------------------------------------------------------------- working time

    /** Registers the workers list's action for the chosen workers (R.id.button). */
    public void saveWorkersAction_OnClick(View v) {
        // With nobody chosen only a prompt is shown and the screen stays.
        if (state.selectedWorkers.getSize() == 0) {
            Toast.makeText(this, R.string.label_select_worker, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // If the action throws, the error is logged and the method returns early, keeping both
            // the selection and the screen.
            state.performAction();
        } catch (Exception e) {
            writeErrorLog("PERFORM_ACTION", ActivityState.getStackTrace(e));
            return;
        }
        Toast.makeText(this, R.string.label_saved, Toast.LENGTH_SHORT).show();
        // The selection is emptied only after a successful action, then the previous screen
        // returns.
        state.selectedWorkers.clearList();
        goBack();
    }

    /** The chosen worker's figures for today, in and outside his groups. */
    public WorkerInfo getWorkerInfo() {
        // Starts from the figures computed against a newly made group that is not in workerGroups,
        // then adds each stored group's figures through WorkerInfo.add.
        WorkerInfo info = state.calcWorkerInfoForGroup(state.selectedWorker, new WorkersGroup("", "", 0));
        for (WorkersGroup group : state.workerGroups.getGroups()) {
            info.add(state.calcWorkerInfoForGroup(state.selectedWorker, group));
        }
        return info;
    }

    public RegisteredTime getSelectedRegisteredTime() {
        return state.selectedRegisteredTime;
    }

    public Date getNewDate() {
        return state.newDateTime;
    }

    public void setNewDate(Date date) {
        state.newDateTime = date;
    }

    public String getNewAction(boolean label) {
        String action = label ? state.newActionLabel : state.newAction;
        // A never-set action or label reads as empty, which saveEditedTime treats as no change of
        // action.
        return action == null ? "" : action;
    }

    /** Writes the edit screen's time, action, area and work type to the chosen registered time. */
    public void saveEditedTime_OnClick(View v) {
        RegisteredTime time = state.selectedRegisteredTime;
        // The old action and time are read first, because the setters below overwrite them and
        // they are stored as the before-modification values.
        String actionBefore = time.getAction();
        Date dateBefore = time.getDateTime();
        time.setEdited(true);
        if (state.newDateTime != null) time.setDateTime(state.newDateTime);
        if (!getNewAction(false).isEmpty()) time.setAction(state.newAction);
        // Area and work type are applied only when listItemClicked flagged an attempt to change
        // them; the flags are reset right after, so a later edit does not apply them again.
        if (time.isAttemptToChange_Area()) time.setArea(state.selectedArea);
        if (time.isAttemptToChange_WorkType()) time.setWorkType(state.selectedWorkType);
        time.setAttemptToChange_Area(false);
        time.setAttemptToChange_WorkType(false);
        time.setActionBeforeMod(actionBefore);
        time.setDateTimeBeforeMod(dateBefore);
        time.setWasModifiedManually(true);
        // With no profile logged in, the modifier id is 0.
        time.setModificatorID(state.loggedInScannerProfile != null ? state.loggedInScannerProfile.getID() : 0);
        try {
            // A failed save is logged; the toast and the return to the previous screen follow
            // either way.
            state.saveRegisteredTimes(this, ActivityState.REGISTERED_TIMES_FILE);
        } catch (Exception e) {
            writeErrorLog("EDIT_TIME", ActivityState.getStackTrace(e));
        }
        Toast.makeText(this, R.string.label_saved, Toast.LENGTH_SHORT).show();
        goBack();
    }

    // ----------------------------------------------------------------- groups

    public ArrayList<WorkersGroup> getWorkerGroupsArray() {
        // A new list holding the same group objects: callers can reorder or drop entries without
        // changing workerGroups, but changes to a group affect the stored one.
        return new ArrayList<>(state.workerGroups.getGroups());
    }

    public ArrayList<RegisteredTime> getAllRegisteredTimesForAllWorkers() {
        return state.registeredTimesList.getRegisteredTimes();
    }

    /** A new group with the next id and code; false when the name is empty or taken. */
    public boolean createGroupNew_OnClick(String name) {
        // Names are compared exactly as given, so names differing in case or surrounding spaces
        // count as different; only a name that is blank after trimming is refused outright.
        if (name.trim().isEmpty()) return false;
        for (WorkersGroup g : state.workerGroups.getGroups()) {
            if (g.getName().equals(name)) return false;
        }
        state.workerGroups.addGroup(new WorkersGroup(name));
        state.saveGroupsToFile(this, ActivityState.GROUPS_FILE);
        return true;
    }

    public void setSelectedGroup(WorkersGroup group) {
        // Choosing a group opens its manage screen in MODE_MANAGE_GROUP.
        state.selectedGroup = group;
        loadFragmentByName(FragmentType.MANAGE_GROUPS, FragmentOrganizer.MODE_MANAGE_GROUP);
    }

    public void deleteGroup(WorkersGroup group) {
        state.workerGroups.removeGroup(group);
        // Compares by reference, clearing the selection only when that exact object was deleted.
        if (state.selectedGroup == group) state.selectedGroup = null;
        state.saveGroupsToFile(this, ActivityState.GROUPS_FILE);
    }

    public String getSelectedGroup() {
        return state.selectedGroup == null ? getString(R.string.label_select_group) : state.selectedGroup.getName();
    }

    public WorkersGroup getSelectedGroupObj() {
        return state.selectedGroup;
    }

    public void setNewGroupWorkerActionTime() {
        // Sets the shared time stamp that every worker of the next group registration receives.
        state.addWorkerActionTime = new Date();
    }

    public void setSelectedArea(DictionaryItem area) {
        state.selectedArea = area;
    }

    public void setSelectedWorkType(DictionaryItem workType) {
        state.selectedWorkType = workType;
    }

    /** Registers the action for every worker of the chosen group, with its area and work type. */
    public void registerTimesForSelectedGroup(String action) {
        // Requires a chosen group.
        WorkersGroup group = state.selectedGroup;
        // A button press registers at its own time and then shows the new current action; during
        // the screen's own set-up the time was just set and there is no view yet to refresh.
        boolean pressed = currentFragment instanceof ManageGroupsFragment && currentFragment.getView() != null;
        if (pressed) setNewGroupWorkerActionTime();
        for (Worker w : group.getWorkers()) {
            // Every worker gets the same time stamp, action, area and work type, and each record
            // carries the group id and group size; a group of four gives four records with
            // countWorkers 4, which groupTimes later folds into one row.
            RegisteredTime time = new RegisteredTime(w, state.addWorkerActionTime, action, state.selectedArea, state.selectedWorkType);
            time.setRegisteredForGroup(true, group.getId());
            time.setCountWorkers(group.getWorkers().size());
            if (state.loggedInScannerProfile != null) time.setProfileID(state.loggedInScannerProfile.getID());
            state.registeredTimesList.registerTime(time);
        }
        try {
            state.saveRegisteredTimes(this, ActivityState.REGISTERED_TIMES_FILE);
        } catch (Exception e) {
            writeErrorLog("GROUP_TIMES", ActivityState.getStackTrace(e));
        }
        // After the times are stored, the group is passed the area and work type just used.
        group.manageGroupsSaveChanges(state.selectedArea, state.selectedWorkType, null);
        Toast.makeText(this, R.string.label_saved, Toast.LENGTH_SHORT).show();
        if (pressed) {
            // Detaching and re-attaching the shown fragment rebuilds its view, so the screen reads
            // the new current action from the state.
            getSupportFragmentManager().beginTransaction().detach(currentFragment).commitNow();
            getSupportFragmentManager().beginTransaction().attach(currentFragment).commitNow();
        }
    }

    /** The chosen group's workers; those whose latest time today was registered for it are locked. */
    private ArrayList<WorkerInGroup> groupWorkers() {
        ArrayList<WorkerInGroup> result = new ArrayList<>();
        if (state.selectedGroup == null) return result;
        for (Worker w : state.selectedGroup.getWorkers()) {
            boolean locked = false;
            // The loop keeps the flag of the last time in the returned order, so only that entry
            // decides; a worker with no times stays unlocked.
            for (RegisteredTime t : state.getAllRegisteredTimes(true, w)) {
                locked = t.isRegisteredForGroup() && t.getRegisteredForGroupID() == state.selectedGroup.getId();
            }
            result.add(new WorkerInGroup(w.getCode(), w.getFirstName(), w.getLastName(), locked));
        }
        return result;
    }

    /** The chosen group's registrations, one row per time and action. */
    private ArrayList<RegisteredTime> groupTimes() {
        ArrayList<RegisteredTime> result = new ArrayList<>();
        if (state.selectedGroup == null) return result;
        for (RegisteredTime t : state.registeredTimesList.getRegisteredTimes()) {
            boolean shown = false;
            // A row is skipped when one with the same time and action is already shown; a group
            // registration stores one record per worker, so three workers started together give
            // three records but one row.
            for (RegisteredTime r : result) shown |= r.getDateTime().equals(t.getDateTime()) && r.getAction().equals(t.getAction());
            if (t.isRegisteredForGroup() && t.getRegisteredForGroupID() == state.selectedGroup.getId() && !shown) result.add(t);
        }
        return result;
    }

    // ----------------------------------------------------------------- the farm's server

    private void sendDay(String day) {
        // The day is remembered for processFinish, which receives only the answer; only the day
        // sent last is kept.
        sendingDay = day;
        Toast.makeText(this, R.string.label_sending, Toast.LENGTH_SHORT).show();
        // The state builds the day's collected data as JSON, and McmPOSTProcess posts it; this
        // activity is passed in and receives the result in processFinish.
        new McmPOSTProcess(this, state.mcmLogin, state.mcmAuth, state.collectedDataToJSON_WS(day), state.appGuid,
                state.selectedServer).execute();
    }

    /** The server's answer to a send: its lists are loaded and the day frozen. */
    @Override
    public void processFinish(String output, int response) {
        // A 404 is reported as no connection, and any other code but 200 is shown with its number;
        // in both cases nothing is loaded or frozen.
        if (response == 404) {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        if (response != 200) {
            Toast.makeText(this, getString(R.string.error_server_answer, response), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The day is frozen only after the answer parses and loads. An unparsable answer is
            // logged and leaves the day unfrozen; a JSON error partway through loading leaves the
            // lists already reloaded in place.
            loadServerAnswer(new JSONObject(output), output);
        } catch (JSONException e) {
            writeErrorLog("SERVER_ANSWER", ActivityState.getStackTrace(e));
            return;
        }
        freezeDay(sendingDay);
        // The sync time is stamped in the state's day format and kept in the state file.
        state.dataSynchro = state.dt.format(new Date());
        state.saveStateToFile(this, ActivityState.STATE_FILE);
        Toast.makeText(this, R.string.label_data_sent, Toast.LENGTH_LONG).show();
    }

    private void loadServerAnswer(JSONObject answer, String json) throws JSONException {
        // The chosen worker is remembered by code because the worker lists may be reloaded below;
        // afterwards it is looked up again and becomes null if the reloaded lists lack that code.
        String selectedWorker = state.selectedWorker != null ? state.selectedWorker.getCode() : null;
        // Each key is optional, and only the lists present in the answer are replaced. Order
        // matters: areas and work types come first because classes, workers, naves and times are
        // read against them, and classes come before workers for the same reason.
        if (answer.has("areas")) {
            state.areaList.fromJSON("areas", answer, this);
            state.saveAreasToFile(this, ActivityState.AREA_FILE);
        }
        if (answer.has("workType")) {
            state.workTypeList.fromJSON("workType", answer, this);
            state.saveWorkTypeToFile(this, ActivityState.WORKTYPE_FILE);
        }
        if (answer.has("classes")) {
            state.cropClassList.fromJSON(answer, state.areaList);
            state.saveCropClassToFile(this, ActivityState.CLASS_FILE);
        }
        // Some readers take the parsed object and others the raw JSON text, as their signatures
        // require.
        if (answer.has("registeredWorkers")) state.allWorkers.updateWorkersID(json);
        if (answer.has("workers")) state.allWorkers.fromJSON(answer, state.areaList, state.cropClassList);
        if (answer.has("registeredCrops")) state.allWorkers.fromJSON_WS(json, state.areaList, state.cropClassList);
        if (selectedWorker != null) state.selectedWorker = state.allWorkers.getWorkerByCode(selectedWorker);
        if (answer.has("naves")) {
            state.listaNaw.fromJSON(answer, state.areaList);
            state.saveNavesToFile(this, ActivityState.NAVES_FILE);
        }
        if (answer.has("registerPts")) {
            state.registerPoints.fromJSON(answer);
            state.saveRegisterPointsToFile();
        }
        if (answer.has("profiles")) state.loadProfilesFromJSON_WS(answer, true);
        if (answer.has("defaults")) state.defaultsFromJSON_WS(answer.getJSONObject("defaults"));
        if (answer.has("renamedGroups")) {
            state.workerGroups.updateGroupsNames(json);
            state.saveGroupsToFile(this, ActivityState.GROUPS_FILE);
        }
        if (answer.has("registeredRows")) state.rowInfofromJSON_WS(json);
        if (answer.has("cropsDiff")) {
            state.diffFromJSON_WS(json);
            state.saveRegisteredBoxesDiffToFile(this, ActivityState.REGISTERED_BOXES_DIFF_FILE);
        }
        if (answer.has("registeredTimes")) {
            state.registeredTimesList.fromJSON_WS(json, state.areaList, state.workTypeList, state.allWorkers);
        }
        if (answer.has("registeredBoxes")) {
            state.boxInfoLastXDays.fromJSON_WS(json, state.allWorkers, state.areaList, state.cropClassList);
        }
        if (answer.has("boxInfo")) {
            // The boxInfo array goes, through its own reader, into the same boxInfoLastXDays list
            // that registeredBoxes filled.
            state.boxInfoLastXDays.fromJSON_BoxInfo(answer.getJSONArray("boxInfo"), state.allWorkers, true, "boxInfo",
                    state.areaList, state.cropClassList);
        }
        // The scan history index is rebuilt last, after every list has been reloaded, as onCreate
        // does at start.
        state.rebuildScanHistoryIndex();
    }

    /** The sent day's records are frozen, in their files and in memory; this also saves the loaded workers. */
    private void freezeDay(String day) {
        // The day is frozen in the box files first, then in the in-memory box list and in each
        // worker's own box list for that day.
        state.freezRegBoxesByDate(day);
        for (RegisteredBox r : state.registeredBoxes.getRegisteredBoxesByDate(day)) r.freezeRecord();
        for (Worker w : state.allWorkers.getWorkers()) {
            for (RegisteredBox r : w.getRegisteredBoxes(day)) r.freezeRecord();
        }
        // Saving the workers also stores the workers just loaded from the server answer.
        state.saveWorkersToFile(this, ActivityState.WORKERS_FILE);
        state.freezeRowInfoByDate(day);
        state.saveRowInfoToFile(this, ActivityState.ROW_INFO_FILE);
        for (RegisteredTime t : state.registeredTimesList.getRegisteredTimes()) {
            // Times are matched by formatting each time stamp with state.dt and comparing it with
            // the day string.
            if (state.dt.format(t.getDateTime()).equals(day)) t.freezeRecord();
        }
        try {
            state.saveRegisteredTimes(this, ActivityState.REGISTERED_TIMES_FILE);
        } catch (Exception e) {
            writeErrorLog("FREEZE_TIMES", ActivityState.getStackTrace(e));
        }
    }

    // ----------------------------------------------------------------- settings and the scale

    /** The switches of the preferences screen: kept in the state file and put into effect. */
    public void setPrefs(PreferencesData preferences) {
        // The new preferences are saved first and then applied: weighing on calls connectScale and
        // off disconnects the scale, and the scanner is started or stopped the same way, each
        // guarded against repeats.
        state.preferencesData = preferences;
        state.saveStateToFile(this, ActivityState.STATE_FILE);
        if (preferences.isWeightEnabled()) connectScale();
        else state.btScale.disconnect();
        if (preferences.isV1HApi()) startScanner();
        else stopScanner();
    }

    public Server getServerSettings() {
        return state.selectedServer;
    }

    public void saveServerSettings(Server server) {
        // The server is stored in the state file at once; later data sends and error reports use
        // it.
        state.selectedServer = server;
        state.saveStateToFile(this, ActivityState.STATE_FILE);
        Toast.makeText(this, R.string.label_saved, Toast.LENGTH_SHORT).show();
    }

    public String getScannerID(boolean formatted) {
        return formatted ? Helper.formatScannerID(state.appGuid, 5, "-") : state.appGuid;
    }

    /** Connects the chosen scale, if not yet connected, and reads it on a thread of its own. */
    private void connectScale() {
        // Nothing happens with no device chosen or when the chosen device's status flag is already
        // set; a connection failure is shown and no reader thread starts.
        if (state.btScale.getSelectedDevice() == null || state.btScale.getSelectedDevice().isStatus()) return;
        try {
            state.btScale.connect();
        } catch (CantConnectBTException e) {
            Toast.makeText(this, R.string.error_cant_connect_scale, Toast.LENGTH_LONG).show();
            return;
        }
        // The stream is captured once so the thread can later tell whether it still belongs to the
        // current connection.
        final InputStream in = state.btScale.getMmInputStream();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                try {
                    int b;
                    // Bytes are read one at a time and collected until a newline; read returns -1
                    // at end of stream, which ends the loop, and a trailing partial line without a
                    // newline is dropped.
                    while ((b = in.read()) >= 0) {
                        line.write(b);
                        if (b == '\n') {
                            // Each complete line is filtered by Helper.filterScaleReadBuffer,
                            // turned into a string with the default charset and trimmed, which
                            // also removes any carriage return left before the newline.
                            final String reading = new String(Helper.filterScaleReadBuffer(line.toByteArray())).trim();
                            line.reset();
                            // State and screen are updated on the UI thread, and the current
                            // screen is read there rather than when the line arrived.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    state.weightRead = reading;
                                    if (currentFragment instanceof BTScaleHandler) ((BTScaleHandler) currentFragment).handleBTScaleRead(reading);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A read error ends the loop like end of stream; it is only logged.
                    Log.d("MCM", "Scale read: " + e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the thread of the current connection disconnects: after a switch to
                        // another scale, the old thread finds a different stream and leaves the
                        // new connection alone.
                        if (state.btScale.getMmInputStream() != in) return;
                        state.btScale.disconnect();
                        Toast.makeText(MainActivity.this, R.string.label_scale_disconnected, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scale is disconnected only when the activity is finishing, not when it is destroyed
        // to be recreated; the scanner is stopped in either case.
        if (isFinishing()) state.btScale.disconnect();
        stopScanner();
    }

    // ----------------------------------------------------------------- hardware barcode scanner

    private void startScanner() {
        // A second call while open is ignored.
        if (scannerOpen) return;
        // The listener is registered before the port is opened and the revision requested, so the
        // revision answer below finds a listener.
        BCScannerDispatcher.getInstance().registerServerResponseListener(this);
        BCScannerClient client = BCScannerClient.getInstance();
        client.init(this, SCANNER_SERIAL_DEVICE, SCANNER_BAUD_RATE, 0);
        // scannerOpen is true only when openClient returns 0; the LED and trigger key are set up
        // regardless.
        scannerOpen = client.openClient() == 0;
        LEDControl.getInstance(this).init();
        TrigerKey.getInstance().startTrigerKey();
        // Asks the decoder for its revision; the answer arrives as REPORT_REVERSION_STATE and is
        // shown as a toast.
        client.handlerServerRevisionRequest();
    }

    private void stopScanner() {
        if (!scannerOpen) return;
        // Undoes startScanner's steps and clears the flag, so a later startScanner opens the port
        // again.
        BCScannerClient.getInstance().closeClient();
        BCScannerDispatcher.getInstance().unregisterServerResponseListener(this);
        LEDControl.getInstance(this).release();
        TrigerKey.getInstance().stopTrigerKey();
        scannerOpen = false;
    }

    /** What the decoder reports: scanned codes go the tags' one path, its version is shown. */
    @Override
    public void handlerServerResponse(ReqeustStatus status, Object scanState, Object object) {
        // Unsuccessful responses are ignored.
        if (status != ReqeustStatus.SUCCESSED) return;
        if (scanState == BCScannerDispatcher.SCAN_STATE.SCAN_RESULT_STATE) {
            LEDControl led = LEDControl.getInstance(this);
            // The scan LED is lit before the codes are handled and the completion LED after them.
            led.scanProcessLedOn();
            PreferencesData preferences = state.preferencesData;
            if (preferences.isV1HBeep()) BeepUtil.getInstance(this).beep(ToneGenerator.TONE_PROP_BEEP);
            if (preferences.isV1HVibrate()) BeepUtil.getInstance(this).vibrator(0, 100);
            // One read may carry several codes separated by carriage returns or newlines; each
            // non-blank piece is trimmed and handled in order, so a payload of "A1\r\nB2\r\n"
            // gives handleTag("A1") and then handleTag("B2").
            for (String code : BCDataFormat.bytesToString((byte[]) object).split("[\\r\\n]+")) {
                if (!code.trim().isEmpty()) handleTag(code.trim());
            }
            led.scanCompleteLedOn();
            if (preferences.isV1HContinous()) TrigerKey.getInstance().clientTrigerKey();
        } else if (scanState == BCScannerDispatcher.SCAN_STATE.REPORT_REVERSION_STATE) {
            Toast.makeText(this, getString(R.string.label_scanner_version, object), Toast.LENGTH_SHORT).show();
        }
    }

    // ----------------------------------------------------------------- boxes

    private ArrayList<RegisteredBox> selectedWorkerBoxesToday() {
        // The chosen worker's boxes keyed by today as formatted with state.dt; empty when no
        // worker is chosen.
        if (state.selectedWorker == null) return new ArrayList<>();
        return state.selectedWorker.getRegisteredBoxes(state.dt.format(new Date()));
    }

    public Double getWorkerBoxesAmount() {
        double sum = 0;
        for (RegisteredBox r : selectedWorkerBoxesToday()) sum += r.getAmount();
        // Rounded to two places, so a sum of 1.456 gives Math.round(145.6) = 146 and thus 1.46.
        return Math.round(sum * 100.0) / 100.0;
    }

    public BigDecimal getWorkerWeightAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        for (RegisteredBox r : selectedWorkerBoxesToday()) sum = sum.add(r.getWeight());
        // Each box weight must be non-null; the total is rounded half up to two places, so 12.345
        // gives 12.35.
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public void setPreparedAmountOfBoxes(String amount) {
        // The field's number; an empty field (cleared by hand or after registering) prepares none.
        try {
            state.preparedAmountOfBoxes = Double.valueOf(amount);
        } catch (NumberFormatException e) {
            // Any text Double.valueOf rejects, such as a lone minus sign, also prepares none.
            state.preparedAmountOfBoxes = 0.0;
        }
    }

    public void setWeightRead(String weight) {
        state.weightRead = weight;
    }

    public void registerBox_OnClick(View v) {
        // Only a positive prepared amount is registered, as a manual entry with zero weight, no
        // box code and scan method 0. The amount is reset either way, so a second tap without new
        // input registers nothing.
        if (state.preparedAmountOfBoxes > 0) {
            registerBox(state.preparedAmountOfBoxes, BigDecimal.ZERO, "", 0);
        }
        state.preparedAmountOfBoxes = 0.0;
    }

    public void registerBoxWeight(String weight) {
        // A count of 0.0 with the given weight, which must be decimal text because new BigDecimal
        // throws NumberFormatException on anything else.
        registerBox(0.0, new BigDecimal(weight), "", 0);
    }

    /**
     * One box per box tag for the chosen worker; with the once-a-day restriction on, a code
     * already scanned today is refused. The weight field goes with it when the preference says so.
     */
    public boolean registerSingleBox(String boxCode) {
        if (state.preferencesData.isBoxScanRestriction() && state.checkIsBoxAlreadyScannedToday(boxCode)) {
            Toast.makeText(this, R.string.label_box_registered_today, Toast.LENGTH_SHORT).show();
            return false;
        }
        BigDecimal weight = BigDecimal.ZERO;
        // The last scale line is used only when that preference is on and a reading exists; it
        // must parse as a decimal number.
        if (state.preferencesData.isAcceptWeightByScanningBox() && state.weightRead != null && !state.weightRead.isEmpty()) {
            weight = new BigDecimal(state.weightRead);
        }
        // A scanned box counts as one, with scan method 1 rather than the manual path's 0.
        registerBox(1.0, weight, boxCode, 1);
        // The code is added to the scan history cache, followed by a semicolon, only after the box
        // has been registered.
        state.scanHistoryCacheString.append(boxCode).append(";");
        return true;
    }

    /**
     * Builds and stores one box for the chosen worker, class and box area at the class's price in
     * that area; it requires a chosen worker and class. Callers differ only in amount, weight, box
     * code and scan method.
     */
    private void registerBox(Double amount, BigDecimal weight, String boxCode, int scanMethod) {
        CropClass cropClass = state.selectedClass;
        DictionaryItem area = state.selectedAreaForBoxes;
        RegisteredBox box = new RegisteredBox(state.selectedWorker, amount, cropClass, area,
                cropClass.getPriceInArea(area), boxCode);
        box.setWeight(weight);
        box.setScanMethod(scanMethod);
        box.setRating(state.boxRating);
        // Nave and profile ids are set only when a nave is chosen or a profile is logged in.
        if (state.selectedNave != null) box.setIdNave(state.selectedNave.getId());
        if (state.loggedInScannerProfile != null) box.setProfileID(state.loggedInScannerProfile.getID());
        RegisteredTime current = null;
        // Finds the latest of the worker's times from the same list groupWorkers scans; because of
        // the <= comparison, a later entry with an equal time stamp wins.
        for (RegisteredTime t : state.getAllRegisteredTimes(true, state.selectedWorker)) {
            if (current == null || current.getDateTime().compareTo(t.getDateTime()) <= 0) current = t;
        }
        // If that latest action started accord work, the box is tied to the group the time was
        // registered for.
        if (current != null && current.getAction().equals(ActionType.START_ACCORD)) {
            box.setRegisteredForGroup(true);
            box.setRegisteredForGroupID(current.getRegisteredForGroupID());
        }
        state.registeredBoxes.add(box);
        // The worker receives box.getCopy(), not the object kept in registeredBoxes.
        state.selectedWorker.addBoxes(box.getCopy());
        // The box is written to the partial boxes file and the workers file right away.
        state.saveRegBoxToPartialFile(true, box);
        state.saveWorkersToFile(this, ActivityState.WORKERS_FILE);
    }
}
