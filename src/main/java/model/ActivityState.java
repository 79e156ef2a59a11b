/*
 * Holds the app's working session in memory: the dictionaries (areas, work types, crop classes,
 * naves), workers and groups, registered boxes, times and rows, scanner profiles, settings and the
 * current screen selections. The constructor loads each list from its own JSON file in private
 * storage, in an order where later lists can resolve codes and ids against lists already loaded.
 * Mutating methods write the affected list back with writeFileToStorage, while registered boxes go
 * into per-date files kept by McmFilesList, with a text cache that lets a new box be appended
 * without rebuilding the file. collectedDataToJSON_WS builds the upload payload for one date, the
 * *fromJSON_WS methods merge server replies into the lists, and most failures are routed to
 * WriteErrorLog.
 */
package model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.maxcropdata.maxcropmobile.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import layout.tools.PasswordUtils;
import layout.tools.PreferencesData;
import layout.tools.WorkingTime;

import model.Scales.BTDevice;
import model.Scales.BlueToothDisabledException;
import model.Scales.NoBlueToothException;
import model.Scales.Scale;
import model.mcmFile.McmFile;
import model.mcmFile.McmFilesList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built with a Context that it keeps for its own file writes and error logging.
 * Many load and save methods also take a Context argument, while the partial-file, profile and
 * error paths use the stored one.
 */
public class ActivityState {

    /**
     * Defaults for the server connection, applied in the constructor and then overwritten by the
     * server, db, protocol and webservice keys of the saved state when that file has them.
     */
    public static final String DEFAULT_SERVER = "harvest-server.example";
    public static final String DEFAULT_DB = "harvest_prod";
    public static final String DEFAULT_PROTOCOL = "https";
    public static final String WS_DEFAULT_ADDRESS = "mcm-webservice/webapi";
    public static final String MCM_UPDATE_PATH = "https://harvest-server.example/register/download/app-release.apk";

    /**
     * Names passed to Context.openFileInput and openFileOutput, so these files live in the app's
     * private internal storage. The register points file also has a sibling whose name adds the
     * suffix "_BOXES".
     */
    public static final String STATE_FILE = "MCM_STATE.JSON";
    public static final String AREA_FILE = "MCM_AREA.JSON";
    public static final String WORKERS_FILE = "MCM_WORKERS.JSON";
    public static final String CLASS_FILE = "MCM_CLASS.JSON";
    public static final String WORKTYPE_FILE = "MCM_WORKTYPE.JSON";
    public static final String REGISTER_POINTS_FILE = "MCM_REG_POINTS.JSON";
    public static final String NAVES_FILE = "MCM_NAVES.JSON";
    public static final String GROUPS_FILE = "MCM_GROUPS.JSON";
    public static final String ROW_INFO_FILE = "MCM_ROW_INFO.JSON";
    /**
     * In this class the name is referenced by extractFiles; the constructor loads boxes from the
     * per-date files listed in filesList instead.
     */
    public static final String REGISTERED_BOXES_FILE = "MCM_REG_BOXES.JSON";
    public static final String REGISTERED_BOXES_DIFF_FILE = "MCM_REG_BOXES_DIFF.JSON";
    public static final String REGISTERED_TIMES_FILE = "MCM_REG_TIMES.JSON";
    public static final String SCANNER_PROFILES_FILE = "MCM_SCAN_PROFILES.JSON";



    public static final String BAK_FILE_EXT = ".BAK";

    /**
     * Used as a prefix: the internal log is ERROR_LOG.TXT, and each external copy is ERROR_
     * followed by a compact timestamp and ".LOG".
     */
    public static final String ERROR_FILE_EXT = "ERROR_";
    public static final String ERROR_FILE = ERROR_FILE_EXT + "LOG.TXT";

    /**
     * Master list of workers. Boxes, times, groups and row info resolve worker codes against it,
     * so it must be loaded before them.
     */
    public WorkersGroup allWorkers = new WorkersGroup("ALL");
    public DictionaryItem selectedArea;
    public DictionaryItem selectedAreaForBoxes;
    public DictionaryItem selectedWorkType;
    public CropClass selectedClass;
    public String selectedRow;
    public WorkersGroup selectedGroup;
    public Worker selectedWorker;
    public RegisteredTime selectedRegisteredTime;
    public RegisteredBox selectedRegisteredBox;
    public DataRow selectedDataRow;
    /**
     * areaList and workTypeList are replaced as whole objects when their files are loaded, so a
     * reference taken before loading points to the old list.
     */
    public DictionaryList areaList = new DictionaryList();
    public DictionaryList workTypeList = new DictionaryList();
    public CropClassesList cropClassList = new CropClassesList();
    public GroupsList workerGroups = new GroupsList();
    public ArrayList<RowInfo> rowInfoData = new ArrayList<>();
    public RegisteredBoxes registeredBoxes = new RegisteredBoxes();
    /**
     * Box history read from elsewhere. rebuildScanHistoryIndex merges it with registeredBoxes to
     * detect boxes already scanned today.
     */
    public RegisteredBoxes boxInfoLastXDays = new RegisteredBoxes();
    /**
     * Holds today's box codes in the form ";A;B;", so checkIsBoxAlreadyScannedToday can test
     * membership with a substring search.
     */
    public StringBuilder scanHistoryCacheString = new StringBuilder();
    /**
     * Correction entries computed by diffFromJSON_WS. Each holds the difference between a server
     * total and the local total for one date, area and crop class.
     */
    public RegisteredBoxes registeredBoxesDiff = new RegisteredBoxes();
    public RegisterPoints registerPoints = new RegisterPoints();
    public RegisteredTimesList registeredTimesList = new RegisteredTimesList();
    public WorkersGroup selectedWorkers = new WorkersGroup("SELECTED");
    public BigDecimal boxRating = new BigDecimal(5);
    public Date newDateTime = new Date();
    public String newAction = "";
    public String newActionLabel ="";
    public String newGroupName;
    public String desiredAction;
    public String weightRead;
    public String weightUnit;
    public Double preparedAmountOfBoxes = 0.0;
    public boolean chaningAreaForBoxes = false;
    public ArrayList<ScannerProfile> scannerProfiles = new ArrayList<>();


    /**
     * Both prefixes are saved in the state file and can be overwritten by server defaults in
     * defaultsFromJSON_WS.
     */
    public String workerPrefix = "PR";
    public String classPrefix = "C";


    /**
     * Hourly rate given to workers created by createTemporaryWorker. It is saved in the state file
     * and also set from server defaults.
     */
    public Double defaultTimePayment = 10.0;
    public int rowsDaysValid = 3;
    public int boxDaysValid = 3;
    public int ilMaxRozl = 111;
    /**
     * The value 4 turns on enabledNaves. loadStateFromFile, defaultsFromJSON_WS and restoreState
     * each recompute the flag from this field.
     */
    public int rodzajEwid = 1;
    public String email = "";
    public String tel = "";
    public String defLang = "pl_PL";
    public String dataAktDo = "2017-12-31";
    public String dataSynchro = "";
    /**
     * The constructor replaces this with a new value when it is empty or longer than 25
     * characters. genNewScannerID produces exactly 25 characters.
     */
    public String appGuid = "";
    public String symbolWaluty = "";



    public int clickProgressTowardsAdmin = 0;
    public boolean isAdmin = false;

    public Scale btScale = new Scale();
    /**
     * Read from the BTScale key of the state file. The constructor uses it once to pick the scale
     * device after a Bluetooth scan.
     */
    private String desiredBTDeviceAddress = "";
    public PreferencesData preferencesData = new PreferencesData();
    public ScannerProfile loggedInScannerProfile = null;
    public ListaNaw listaNaw = new ListaNaw();
    public Nawa selectedNave = null;
    public boolean enabledNaves = false;
    public boolean enabledBoxRatings = false;
    public boolean enabledBoxRatingsInCooler = false;
    public int dataValidDays = 7;

    /**
     * Version values reported by the server defaults, kept apart from versionCode and
     * versionLabel, which are sent in the upload payload and written into error logs.
     */
    public String mcmActVersionName = "";
    public int mcmActVersionCode = 0;

    public int versionCode;
    public String versionLabel;

    public String mcmLogin;
    public String mcmAuth;
    public String exportDate;
    public Date addWorkerActionTime;

    public Server selectedServer = new Server();


    /**
     * gson serializes only the area and work type lists. df is the full timestamp format used for
     * stored and sent dates. dt is the day key used for every same-day comparison and for choosing
     * the per-date box file. SimpleDateFormat instances are not synchronized, so these shared
     * formatters are meant for one thread.
     */
    Gson gson = new Gson();
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    /**
     * Text of the last partial box file written, together with cachedFileID, which names the file
     * it belongs to. saveRegBoxToPartialFile appends to this text instead of re-serializing every
     * box of that day.
     */
    private StringBuilder registeredBoxesCache = new StringBuilder();
    public McmFilesList filesList;
    private long cachedFileID = 0;

    /**
     * Load order matters: areas come first because naves, classes, workers, boxes and rows look up
     * areas. Classes come before workers, and workers come before boxes, times, groups and rows,
     * which all resolve worker codes.
     */
    public ActivityState(Context c) {
        context = c;
        selectedServer.setWebserviceAddress(WS_DEFAULT_ADDRESS);
        selectedServer.setAddress(DEFAULT_SERVER);
        selectedServer.setProtocol(DEFAULT_PROTOCOL);
        selectedServer.setDatabase(DEFAULT_DB);

        // init must run before loadListFromFile. A failure in either step is logged and
        // construction goes on with whatever list state resulted.
        filesList = new McmFilesList();
        try {
            filesList.init(context);
        } catch (IOException e) {
            WriteErrorLog(context, "FILE_LIST_INIT", getStackTrace(e));
        }

        try {
            filesList.loadListFromFile(context);
        } catch (IOException e) {
            WriteErrorLog(context, "FILE_LIST_OPEN", getStackTrace(e));
        } catch (JSONException e) {
            WriteErrorLog(context, "FILE_LIST_OPEN", getStackTrace(e));
        }

        loadAreasFile(c, AREA_FILE);
        loadNavesFile(c, NAVES_FILE);
        loadCropClassesFile(c, CLASS_FILE);
        loadWorkTypeFile(c, WORKTYPE_FILE);
        loadRegisterPointsFromFile(c);
        loadWorkersFromFile(c, WORKERS_FILE);
        // Boxes are read from every per-date file, and each box is tagged with the id of its file
        // so later saves can rebuild just that file.
        loadRegBoxesFromPartialFiles();

        loadRegisteredBoxesDiffFile(c, REGISTERED_BOXES_DIFF_FILE);
        loadRegisteredTimes(c, REGISTERED_TIMES_FILE);
        loadGroups(c, GROUPS_FILE);
        loadRowInfo(c, ROW_INFO_FILE);
        // Profiles are loaded before the state file because the scanProfile key is resolved
        // against scannerProfiles.
        loadProfilesFromFile(c);
        // restoreState runs before loadStateFromFile. It picks default selections from the loaded
        // lists, and the saved state can then override selectedAreaForBoxes and recompute
        // enabledNaves from the stored rodzajEwid.
        restoreState();


        loadStateFromFile(c, STATE_FILE);


        // The Bluetooth scan only happens when the loaded state enabled weighing. The device list
        // must be filled before selectDeviceByAddress can match the saved address.
        if(preferencesData.isWeightEnabled()) {
            scanForBtDevices();
            btScale.selectDeviceByAddress(desiredBTDeviceAddress);
        }


        // An empty or over-long id gets regenerated, and genNewScannerID saves the state file
        // immediately.
        if(appGuid.equals("")||(appGuid.length() > 25)) {
            genNewScannerID();
        }
    }

    /**
     * Passes loadAndSave false so that reading the file does not write the same content back.
     * loadProfilesFromJSON_WS handles its own JSON errors, so this catch only covers the outer
     * parse.
     */
    private void loadProfilesFromFile(Context c) {


        String dataReadFromStorage = readFileFromStorage(c,SCANNER_PROFILES_FILE);
        if(dataReadFromStorage.length() > 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage);
                loadProfilesFromJSON_WS(obj, false);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_PROFILES_FILE", getStackTrace(e));
            }
        }
    }

    /**
     * Requires selectedArea and selectedWorkType to be non-null. After construction restoreState
     * has set both, either to list items or to empty DictionaryItems.
     */
    public void setDefaultNullValues(String defAreaValue,
                                     String defWorkTypeValue,
                                     String defGroupValue,
                                     String defClassValue) {

        selectedArea.setDefaultNullValue(defAreaValue);
        selectedWorkType.setDefaultNullValue(defWorkTypeValue);
    }



    /**
     * Replaces the current selection with the group's members. The same Worker objects are shared
     * with the group, not copied.
     */
    public void selectWorkersFromGroup(WorkersGroup wg) {

        selectedWorkers.clearList();
        for(Worker w : wg.getWorkers()) {

            selectedWorkers.addToGroup(w);
        }
    }


    /**
     * With onlyNotSelected, the array is sized as all workers minus selected ones. The fill
     * matches by toString, so the sizes only line up while each selected worker also appears in
     * allWorkers; with 10 workers and 3 selected, 7 slots are filled.
     */
    public String[] getWorkers(boolean onlyNotSelected) {
        String[] ss;
        if(onlyNotSelected) {
            ss = new String[allWorkers.getSize()-selectedWorkers.getSize()];
            int i = 0;
            for(Worker w : allWorkers.getWorkers()) {
                if(selectedWorkers.getWorkerByString(w.toString()) == null) {
                    ss[i] = w.toString();
                    i++;
                }
            }
        }
        else{
            ss = allWorkers.getListAsArray();
        }
        return ss;
    }

    /**
     * Unlike getWorkers, both branches drop workers whose code is null, empty or the literal text
     * "null", so such workers never appear in pickers built from this list.
     */
    public ArrayList<String> getWorkersArray(boolean onlyNotSelected) {
        ArrayList<String> s =new ArrayList<String>();
        if(onlyNotSelected) {
            for(Worker w : allWorkers.getWorkers()) {
                if((selectedWorkers.getWorkerByString(w.toString()) == null)&&(w.getCode() != null)&&(!w.getCode().equals(""))&&(!w.getCode().equals("null"))) {
                    s.add(w.toString());
                }
            }
        }
        else{
            for(Worker w : allWorkers.getWorkers()) {
                if((w.getCode() != null)&&(!w.getCode().equals(""))&&(!w.getCode().equals("null"))) {
                    s.add(w.toString());
                }
            }
        }
        return s;
    }

    public ArrayList<String> getSelectedWorkersArray() {
        ArrayList<String> s =new ArrayList<String>();
        for(Worker w : selectedWorkers.getWorkers()) {
            s.add(w.toString());
        }
        return s;
    }

    /**
     * Only the four time actions do anything. Any other action returns true without change, and
     * desiredAction must be set beforehand. For each selected worker, the worker is first removed
     * from every group, then a time entry is registered.
     */
    public boolean performAction() throws Exception {

        if(desiredAction.equals("START_TIME")||
                desiredAction.equals("START_ACCORD")||
                desiredAction.equals("BREAK_TIME") ||
                desiredAction.equals("STOP_TIME")                    ) {

            for(Worker w : selectedWorkers.getWorkers()) {
                throwFromGroup(w);

                if((desiredAction.equals("BREAK_TIME"))||(desiredAction.equals("STOP_TIME"))) {
                    // Break and stop entries take the first area and work type. The loaders add a
                    // placeholder item when a list is empty, so index 0 exists after construction.
                    registerTime(w, desiredAction, new Date(), areaList.getItems().get(0), workTypeList.getItems().get(0));
                }
                else{
                    registerTime(w, desiredAction, new Date(), selectedArea, selectedWorkType);
                }
            }
        }
        return true;
    }

    /**
     * The groups file is rewritten once for each group the worker was actually removed from. When
     * the worker belonged to no group, nothing is written.
     */
    private void throwFromGroup(Worker w) throws Exception {
        for(WorkersGroup wg : workerGroups.getGroups()) {
            if(wg.removeFromGroup(w)) {
                saveGroupsToFile(context, GROUPS_FILE);
            }
        }
    }

    public void setDesiredAction(String action) {
        desiredAction =action;
    }

    /**
     * Looks the worker up by display string, so the string must match Worker.toString exactly.
     */
    public void removeWorkerFromSelected(String s) {
        selectedWorkers.removeFromGroup(selectedWorkers.getWorkerByString(s));
    }

    /**
     * Flips the active flag of the class matched by its display string. If that class was the
     * current selection, the selection is cleared so the screen does not keep pointing at it.
     */
    public void toggleSelectedClasses(String itemClicked) {

        CropClass c = cropClassList.getCropClassByString(itemClicked);
        if(c != null) {
            c.toggleActive();
        }
        if(selectedClass == c) {
            selectedClass = null;
        }
    }


    /**
     * Entries made without a logged-in profile get profile id 0, the same value
     * loggedInProfileToJSON_WS sends when no profile is set. The whole times file is rewritten
     * after each entry.
     */
    public void registerTime(Worker worker, String action, Date dateTime, DictionaryItem area, DictionaryItem workType) throws Exception {

        RegisteredTime rt = new RegisteredTime(worker, dateTime, action, area, workType);
        if(loggedInScannerProfile != null) {
            rt.setProfileID(loggedInScannerProfile.getID());
        }
        else{
            rt.setProfileID(0L);
        }
        registeredTimesList.registerTime(rt);
        saveRegisteredTimes(context, REGISTERED_TIMES_FILE);
    }

    public void setSelectedRegisteredTime(RegisteredTime r) {
        selectedRegisteredTime = r;
    }

    public DictionaryItem getAreaForClass() {
        return null;
    }




    /**
     * The new worker gets defaultTimePayment as its rate.
     */
    public void createTemporaryWorker(String tag) {
        allWorkers.addTmpWorker(tag, defaultTimePayment);
    }



    /**
     * Lines are joined without separators, which is harmless for the single JSON object each file
     * holds. A missing file is created empty so that later opens find it, and the method returns
     * "". A read error also returns "", and every caller treats "" as nothing stored.
     */
    public static String readFileFromStorage(Context context, String fileName) {


        try {
            FileInputStream fin = context.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder sb = new StringBuilder();

            try {

                while ((receiveString = bufferedReader.readLine()) != null) {
                    sb.append(receiveString);
                }
                bufferedReader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            File file = new File(context.getFilesDir(), fileName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            e1.printStackTrace();
        }

        return "";

    }


    /**
     * MODE_PRIVATE replaces the whole file on each call. String.getBytes uses the platform default
     * charset, which is UTF-8 on Android. Failures are only printed, so callers are not told that
     * a save was lost.
     */
    public static void writeFileToStorage(Context context, String fileName, String dataToWrite) {


        try {
            FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fOut.write(dataToWrite.getBytes());
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fOut.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }

            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    //----------------WRITE EXTERNAL STORAGE----------------
    public static void writeFileToExternal(Context context, String fileName, String dataToWrite, String directory) {

        // Writes under the app-specific external directory from getExternalFilesDir(null). mkdirs
        // also returns false when the directory already exists, so the log line appears on every
        // call after the first. When storage is not mounted, nothing is written and nothing is
        // reported.
        if(isExternalStorageWritable()) {

            File path = new File(context.getExternalFilesDir(null), directory);
            if (!path.mkdirs()) {

                Log.e("MCM", "Directory not created");
            }
            File file = new File(path, fileName);


            try {
                FileOutputStream fOut = new FileOutputStream(file);

                fOut.write(dataToWrite.getBytes());
                fOut.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * areaList and cropClassList are passed so worker records can link to areas and classes, which
     * is why both load before workers.
     */
    public void loadWorkersFromFile(Context c, String fileName) {


        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_WORKER_FILE", getStackTrace(e));
            }
            allWorkers.fromJSON(obj, areaList, cropClassList);
        }
    }

    public void saveWorkersToFile(Context c, String fileName) {

        writeFileToStorage(c, fileName, allWorkers.toJSON());
    }

    /**
     * Stored with Gson, so the file mirrors DictionaryList's fields and loadAreasFile reads it
     * back with the same class.
     */
    public void saveAreasToFile(Context c, String fileName) {

        writeFileToStorage(c, fileName, gson.toJson(areaList));
    }



    /**
     * Replaces areaList with the parsed object. After loading, an empty list gets a placeholder
     * item with id 0, an empty code and a translated "undefined" label. This guarantees that index
     * 0 exists for performAction and restoreState.
     */
    public void loadAreasFile(Context c, String fileName) {
        Log.d("loading file", fileName);
        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {
            areaList  = gson.fromJson(dataReadFromStorage, DictionaryList.class);
        }
        else {
            Log.d(fileName, "file empty");
        }
        if(areaList.getItems().size() == 0) {
            areaList.add(new DictionaryItem(0, "", c.getString(R.string.label_area_undefined)));
        }
    }

    public void saveWorkTypeToFile(Context c, String fileName) {
        writeFileToStorage(c, fileName, gson.toJson(workTypeList));
    }

    /**
     * Same pattern as loadAreasFile: the list is replaced, and an empty list gets a placeholder
     * item with id 0 so that index 0 exists.
     */
    public void loadWorkTypeFile(Context c, String fileName) {

        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if (dataReadFromStorage.length() > 0) {
            workTypeList = gson.fromJson(dataReadFromStorage, DictionaryList.class);

        }
        if (workTypeList.getItems().size() == 0) {
            workTypeList.add(new DictionaryItem(0, "", c.getString(R.string.label_worktype_undefined)));
        }
    }

    public void saveCropClassToFile(Context c, String fileName) {

        writeFileToStorage(c,fileName, cropClassList.toJSON());
    }

    /**
     * Classes are resolved against areaList, which must already be loaded. A parse failure is
     * logged and leaves the list as it was before the call.
     */
    public void loadCropClassesFile(Context c, String fileName) {

        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage);
                cropClassList.fromJSON(obj, areaList);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_CLASSES_FILE", getStackTrace(e));
            }
        }
    }

    public void saveNavesToFile(Context c, String fileName) {

        writeFileToStorage(c,fileName, listaNaw.toJSON());
    }

    /**
     * Naves are linked to areas, so areaList must be loaded first. A parse error is logged and
     * leaves listaNaw unchanged.
     */
    public void loadNavesFile(Context c, String fileName) {

        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage);
                listaNaw.fromJSON(obj, areaList);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_NAVES_FILE", getStackTrace(e));
            }
        }
    }

    /**
     * Points and their boxes go to two files. Boxes are written here with boxesToJSON(false),
     * while the upload payload uses boxesToJSON(true).
     */
    public void saveRegisterPointsToFile() {



        writeFileToStorage(context,REGISTER_POINTS_FILE, registerPoints.toJSON());
        writeFileToStorage(context,REGISTER_POINTS_FILE+"_BOXES", registerPoints.boxesToJSON(false));

    }

    /**
     * Both files are read before either is parsed. Each is applied only when non-empty, so a
     * missing boxes file leaves the points' boxes untouched.
     */
    public void loadRegisterPointsFromFile(Context c) {
        String dataReadFromStorage = readFileFromStorage(c,REGISTER_POINTS_FILE);
        String dataReadFromStorage_Boxes = readFileFromStorage(c,REGISTER_POINTS_FILE+"_BOXES");
        if(dataReadFromStorage.length() > 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_REGPTS_FILE", getStackTrace(e));
            }
            registerPoints.fromJSON(obj);
        }
        if(dataReadFromStorage_Boxes.length() > 0) {
            Log.d("MCM", dataReadFromStorage_Boxes);
            JSONObject obj = null;
            try {
                obj = new JSONObject(dataReadFromStorage_Boxes);
            } catch (JSONException e) {
                e.printStackTrace();
                WriteErrorLog(context, "READ_REGPTS_FILE_BOXES", getStackTrace(e));
            }
            registerPoints.boxesFromJSON(obj);
        }
    }

    /**
     * Shared builder for box saves. After a save, registeredBoxesCache refers to this same object.
     * Each save therefore assigns a fresh builder first, so the cached text is never edited in
     * place.
     */
    private StringBuilder singleSB = new StringBuilder();

    /**
     * Single-file variant of the box save. The quick path drops the trailing "]}" of the cached
     * text, adds a comma and the last box, and closes the array again. For example,
     * {"registeredBoxes":[A]} becomes {"registeredBoxes":[A,B]}. It assumes the newest box is last
     * in the list and the cache ends in "]}".
     */
    public void XsaveRegisteredBoxesToFile(Context c, String fileName, boolean quickSave) {

        boolean isAtLeastOneElement = false;
        singleSB = new StringBuilder();
        if((quickSave)&&(registeredBoxesCache.length() > 0)) {
            singleSB.append(registeredBoxesCache);
            singleSB.setLength(singleSB.length()-2);
            singleSB.append(",");

            singleSB.append(registeredBoxes.getRegisteredBoxes().get(registeredBoxes.getRegisteredBoxes().size()-1).toJSON());

            singleSB.append("]}");
        }
        else {
            singleSB.append("{\"registeredBoxes\":[");
            for (RegisteredBox r : registeredBoxes.getRegisteredBoxes()) {
                singleSB.append(r.toJSON());
                singleSB.append(",");
                isAtLeastOneElement = true;
            }
            if (isAtLeastOneElement) {
                singleSB.setLength(singleSB.length() - 1);
            }
            singleSB.append("]}");
        }
        registeredBoxesCache = singleSB;
        writeFileToStorage(c, fileName, singleSB.toString());
    }

    /**
     * addRecordToFile picks or creates the file for the box's date (yyyy-MM-dd) and returns its
     * id, which is stamped on the record. The file is rebuilt from every box in registeredBoxes
     * with that id unless this is a quick save into the cached file. So newRecord must already be
     * in registeredBoxes, or a rebuild would leave it out.
     */
    public void saveRegBoxToPartialFile(boolean quickSave, RegisteredBox newRecord) {
        boolean isAtLeastOneElement = false;
        singleSB = new StringBuilder();
        try {
            long fileID = filesList.addRecordToFile(dt.format(newRecord.getDate()), context);
            newRecord.fileID = fileID;
            // A rebuild happens when a full save is asked for, when the box belongs to a different
            // day's file than the cached one, or when nothing is cached yet. For example, the
            // first box scanned after midnight lands in a new file, which triggers a rebuild.
            if ((!quickSave)||(cachedFileID != fileID)||(registeredBoxesCache.length() == 0)) {

                singleSB.append("{\"registeredBoxes\":[");
                for (RegisteredBox r : registeredBoxes.getRegisteredBoxes()) {
                    if (r.fileID == fileID) {
                        singleSB.append(r.toJSON());
                        singleSB.append(",");
                        isAtLeastOneElement = true;
                    }
                }
                if (isAtLeastOneElement) {
                    singleSB.setLength(singleSB.length() - 1);
                }
                singleSB.append("]}");
            } else {


                // Quick path: the last two characters "]}" are cut from the cached text, a comma
                // and the new box are added, and the array is closed again. This only holds if the
                // cache is the exact current text of this file.
                singleSB.append(registeredBoxesCache);
                singleSB.setLength(singleSB.length() - 2);
                singleSB.append(",");

                singleSB.append(newRecord.toJSON());
                singleSB.append("]}");
            }
            registeredBoxesCache = singleSB;
            cachedFileID = fileID;
            filesList.saveFileByID(fileID, singleSB.toString(), context);
        } catch (IOException e) {
            WriteErrorLog(context, "SAVE_PART", getStackTrace(e));
        }
    }

    /**
     * Each call is a full save, so a day's file is rewritten once for each of its boxes. When the
     * loop ends, each date file holds every box of its date.
     */
    public void saveAllRegBoxesToPartialFiles() {
        for(RegisteredBox r : registeredBoxes.getRegisteredBoxes()) {
            saveRegBoxToPartialFile(false, r);
        }
    }

    public void deleteAllBoxesFiles() {
        try {

            filesList.deleteAllFiles(context);
        } catch (IOException e) {
            WriteErrorLog(context, "DEL_ALL_BOXES", getStackTrace(e));
        }
    }

    /**
     * Edits the stored date files as text, replacing the frozen flag written as the tag from
     * JsonStruct.getAsJsonTag("frz") directly followed by true. This only matches when
     * RegisteredBox.toJSON writes the flag in exactly that form. In-memory boxes are not changed.
     */
    public void unfreezRegBoxesByDate(String formatedDate) {
        String searchPhrase = JsonStruct.getAsJsonTag("frz")+String.valueOf(true);
        String replacePhrase = JsonStruct.getAsJsonTag("frz")+String.valueOf(false);

        try {
            filesList.replaceInFileWithDate(formatedDate, context, searchPhrase, replacePhrase );
        } catch (IOException e) {
            WriteErrorLog(context, "UNFREEZ_BOXES", getStackTrace(e));
        }
    }

    /**
     * Mirror of unfreezRegBoxesByDate, switching the stored flag from false to true in the files
     * for that date.
     */
    public void freezRegBoxesByDate(String formatedDate) {
        String searchPhrase = JsonStruct.getAsJsonTag("frz")+String.valueOf(false);
        String replacePhrase = JsonStruct.getAsJsonTag("frz")+String.valueOf(true);

        try {
            filesList.replaceInFileWithDate(formatedDate, context, searchPhrase, replacePhrase );
        } catch (IOException e) {
            WriteErrorLog(context, "FREEZ_BOXES", getStackTrace(e));
        }
    }

    public void deleteFilesByDate(String formatedDate) {

        try {
            filesList.deleteFilesByDate(formatedDate, context);
        } catch (IOException e) {
            WriteErrorLog(context, "DEL_BOXES_BY_DATE", getStackTrace(e));
        }
    }

    /**
     * Loads one whole-list file. It passes false and file id 0, unlike the per-date loader, which
     * passes true and each file's id.
     */
    public void loadRegisteredBoxesFile(Context c, String fileName) {


        String dataReadFromStorage = readFileFromStorage(c, fileName);
        if (dataReadFromStorage.length() > 0) {
            registeredBoxes.fromJSON(dataReadFromStorage, allWorkers, areaList, cropClassList, false, 0L);
        }
    }

    /**
     * If a file cannot be read, the error is logged and that file is skipped, because its content
     * stays "".
     */
    private void loadRegBoxesFromPartialFiles() {

        for(McmFile f : filesList.getRegBoxesFiles()) {
            String content = "";
            try {
                content = f.readFile(context);
            } catch (IOException e) {
                WriteErrorLog(context, "PARTIAL_FILES_READ", getStackTrace(e));
            }
            if(content.length() > 0) {
                registeredBoxes.fromJSON(content, allWorkers, areaList, cropClassList, true, f.getID());
            }
        }
    }

    /**
     * Each file's text is prefixed with ", ", so two files give ", {A}, {B}" and no files give "".
     */
    private String readRegBoxesFromPartialFiles() {
        String content = "";

        for(McmFile f : filesList.getRegBoxesFiles()) {
            try {
                content= content + ", " + f.readFile(context);
            } catch (IOException e) {
                WriteErrorLog(context, "PARTIAL_FILES_READ", getStackTrace(e));
            }

        }
        return content;
    }

    /**
     * Uses the same "registeredBoxes" wrapper key as the box files, so loadRegisteredBoxesDiffFile
     * can parse it with RegisteredBoxes.fromJSON. The trailing comma is trimmed only when there
     * was an element: two entries give [A,B] and none give [].
     */
    public void saveRegisteredBoxesDiffToFile(Context c, String fileName) {
        boolean isAtLeastOneElement = false;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"registeredBoxes\":[");
        for (RegisteredBox r : registeredBoxesDiff.getRegisteredBoxes()) {
            sb.append(r.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;

        }
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        writeFileToStorage(c, fileName, sb.toString());
    }

    /**
     * Writes the {"profiles":[...]} shape that loadProfilesFromFile hands to
     * loadProfilesFromJSON_WS.
     */
    public void saveScannerProfilesToFile(Context c) {

        boolean isAtLeastOneElement = false;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"profiles\":[");
        for (ScannerProfile s : scannerProfiles) {
            sb.append(s.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;

        }
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        writeFileToStorage(c, SCANNER_PROFILES_FILE, sb.toString());
    }

    public void loadRegisteredBoxesDiffFile(Context c, String fileName) {


        String dataReadFromStorage = readFileFromStorage(c, fileName);
        if (dataReadFromStorage.length() > 0) {
            registeredBoxesDiff.fromJSON(dataReadFromStorage, allWorkers, areaList, cropClassList, false, 0L);
        }
    }

    /**
     * Times reference areas, work types and workers, so loadRegisteredTimes must run after those
     * three lists are loaded.
     */
    public void saveRegisteredTimes(Context c, String fileName) throws Exception {

        writeFileToStorage(c,fileName,registeredTimesList.toJSON());
    }


    public void loadRegisteredTimes(Context c, String fileName) {
        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {


            registeredTimesList.fromJSON(dataReadFromStorage, areaList, workTypeList, allWorkers);
        }
    }


    /**
     * The array key is "boxInfo" even though it holds row records. loadRowInfo reads the same key.
     */
    public void saveRowInfoToFile(Context c, String fileName) {

        boolean atLeast = false;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"boxInfo\":[");
        for(RowInfo r : rowInfoData) {
            sb.append(r.toJSON());
            sb.append(",");
            atLeast = true;
        }
        if(atLeast) {
            sb.setLength(sb.length()-1);
        }
        sb.append("]}");
        writeFileToStorage(c, fileName, sb.toString());
    }


    /**
     * Clears the list before parsing, so an empty file leaves no rows. Dates use the full df
     * format, and worker and area are matched by code. A malformed entry ends the loop, keeping
     * only the rows parsed before it.
     */
    public void loadRowInfo(Context c, String fileName) {
        String dataReadFromStorage = readFileFromStorage(c,fileName);
        rowInfoData.clear();
        if(dataReadFromStorage.length() > 0) {

            JSONObject arr = null;
            try {
                arr = new JSONObject(dataReadFromStorage);
                JSONArray t = arr.getJSONArray("boxInfo");
                for (int i = 0; i < t.length(); i++) {
                    Date jsonRegisterDate = df.parse(t.getJSONObject(i).getString("registerDate"));
                    Worker jsonWorker = allWorkers.getWorkerByCode(t.getJSONObject(i).getString("worker"));
                    String jsonRowCode = t.getJSONObject(i).getString("rowCode");
                    boolean jsonFrozen = t.getJSONObject(i).getBoolean("frozen");
                    DictionaryItem jsonArea = areaList.getItemByCode(t.getJSONObject(i).getString("area"));

                    rowInfoData.add(new RowInfo(jsonRegisterDate, jsonWorker, jsonRowCode, jsonArea, jsonFrozen));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The groups file is also rewritten by throwFromGroup whenever a worker leaves a group.
     */
    public void saveGroupsToFile(Context c, String fileName) {

        writeFileToStorage(c,fileName,workerGroups.toJSON());
    }

    public void saveStateToFile(Context c, String fileName) {

        writeFileToStorage(c,fileName,stateToJSON());
    }

    public void loadGroups(Context c, String fileName) {

        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {
            workerGroups.fromJSON(dataReadFromStorage, areaList, allWorkers);

        }
    }



    private void tmpClearFile(Context c, String fileName) {
        //czynności administracyjne - kasowanie zbędnych plików
        writeFileToStorage(c,fileName, "");
    }



    /**
     * Builds the state JSON by hand, and every value is written as a quoted string, numbers and
     * booleans included. On load, org.json's getInt, getDouble and getBoolean convert strings like
     * "3" and "true", so the round trip still works.
     */
    private String stateToJSON() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"activity\":{");

        sb.append("\"workerPrefix\":\"");sb.append(workerPrefix);sb.append("\",");
        sb.append("\"classPrefix\":\"");sb.append(classPrefix);sb.append("\",");
        sb.append("\"rowsDaysValid\":\"");sb.append(rowsDaysValid);sb.append("\",");
        sb.append("\"boxDaysValid\":\"");sb.append(boxDaysValid);sb.append("\",");
        sb.append("\"ilMaxRozl\":\"");sb.append(ilMaxRozl);sb.append("\",");
        sb.append("\"rodzajEwid\":\"");sb.append(rodzajEwid);sb.append("\",");
        sb.append("\"email\":\"");sb.append(email);sb.append("\",");
        sb.append("\"tel\":\"");sb.append(tel);sb.append("\",");
        sb.append("\"defLang\":\"");sb.append(defLang);sb.append("\",");
        sb.append("\"dataAktDo\":\"");sb.append(dataAktDo);sb.append("\",");
        sb.append("\"waluta\":\"");sb.append(symbolWaluty);sb.append("\",");
        sb.append("\"dataSynchro\":\"");sb.append(dataSynchro);sb.append("\",");
        sb.append("\"defaultTimePayment\":\"");sb.append(String.valueOf(defaultTimePayment));sb.append("\",");
        sb.append("\"mcmLogin\":\"");sb.append(mcmLogin);sb.append("\",");
        sb.append("\"mcmAuth\":\"");sb.append(mcmAuth);sb.append("\",");
        sb.append("\"appGuid\":\"");sb.append(appGuid);sb.append("\",");
        sb.append("\"server\":\"");sb.append(selectedServer.getAddress());sb.append("\",");
        sb.append("\"db\":\"");sb.append(selectedServer.getDatabase());sb.append("\",");
        sb.append("\"protocol\":\"");sb.append(selectedServer.getProtocol());sb.append("\",");
        sb.append("\"webservice\":\"");sb.append(selectedServer.getWebserviceAddress());sb.append("\",");

        // The key is "selectedArea", but it stores the id of selectedAreaForBoxes, and
        // loadStateFromFile restores it into that same field.
        if(selectedAreaForBoxes != null) {
            sb.append("\"selectedArea\":\"");
            sb.append(selectedAreaForBoxes.getId());
            sb.append("\",");
        }
        sb.append("\"scanWithoutWorker\":\"");sb.append(String.valueOf(preferencesData.isScanBoxesWithoutWorker()));sb.append("\",");

        // The key is omitted when nobody is logged in, so on load loggedInScannerProfile stays
        // null.
        if(loggedInScannerProfile != null) {
            sb.append("\"scanProfile\":\"");
            sb.append(String.valueOf(loggedInScannerProfile.getID()));
            sb.append("\",");
        }

        sb.append("\"V1HApi\":\"");sb.append(String.valueOf(preferencesData.isV1HApi()));sb.append("\",");
        sb.append("\"V1HBeep\":\"");sb.append(String.valueOf(preferencesData.isV1HBeep()));sb.append("\",");
        sb.append("\"V1HVibrate\":\"");sb.append(String.valueOf(preferencesData.isV1HVibrate()));sb.append("\",");

        // BTScale is always written, as an empty string when no device is selected, and the
        // constructor then asks the scale to select that empty address.
        if(btScale.getSelectedDevice() != null) {
            sb.append("\"BTScale\":\"");
            sb.append(btScale.getSelectedDevice().getDevice().getAddress());
            sb.append("\",");
        }
        else{
            sb.append("\"BTScale\":\"");
            sb.append("");
            sb.append("\",");
        }
        sb.append("\"BTWeightEnable\":\"");sb.append(String.valueOf(preferencesData.isWeightEnabled()));sb.append("\",");
        sb.append("\"acceptWeightByScanningBox\":\"");sb.append(String.valueOf(preferencesData.isAcceptWeightByScanningBox()));sb.append("\",");
        sb.append("\"boxScanRestrictions\":\"");sb.append(String.valueOf(preferencesData.isBoxScanRestriction()));sb.append("\",");

        sb.append("\"datalogicApi\":\"");sb.append(String.valueOf(preferencesData.isDatalogicApi()));sb.append("\",");


        sb.append("\"boxratingCooler\":\"");sb.append(String.valueOf(enabledBoxRatingsInCooler));sb.append("\",");
        // The last entry has no trailing comma because the object is closed right after it.
        sb.append("\"boxrating\":\"");sb.append(String.valueOf(enabledBoxRatings));sb.append("\"");

        sb.append("}}");

        // the state holds the auth token, so its content is not logged
        Log.d("MCM", "Save state to json file");
        return sb.toString();
    }

    /**
     * Each key is optional, so an older or partial file only overrides the keys it has. A value of
     * the wrong type throws and skips every later key. enabledNaves is recomputed from rodzajEwid
     * after the other keys.
     */
    private void loadStateFromFile(Context c, String fileName) {
        String dataReadFromStorage = readFileFromStorage(c,fileName);
        if(dataReadFromStorage.length() > 0) {

            JSONObject arr = null;
            try {
                arr = new JSONObject(dataReadFromStorage);
                JSONObject t = arr.getJSONObject("activity");
                if(t.has("workerPrefix")) workerPrefix = t.getString("workerPrefix");
                if(t.has("classPrefix")) classPrefix = t.getString("classPrefix");
                if(t.has("rowsDaysValid")) rowsDaysValid = t.getInt("rowsDaysValid");
                if(t.has("boxDaysValid")) boxDaysValid = t.getInt("boxDaysValid");
                if(t.has("ilMaxRozl")) ilMaxRozl = t.getInt("ilMaxRozl");
                if(t.has("rodzajEwid")) rodzajEwid = t.getInt("rodzajEwid");
                if(t.has("email")) email = t.getString("email");
                if(t.has("tel")) tel = t.getString("tel");
                if(t.has("defLang")) defLang = t.getString("defLang");
                if(t.has("dataAktDo")) dataAktDo = t.getString("dataAktDo");
                if(t.has("waluta")) symbolWaluty = t.getString("waluta");
                if(t.has("dataSynchro")) dataSynchro = t.getString("dataSynchro");
                if(t.has("defaultTimePayment")) defaultTimePayment = t.getDouble("defaultTimePayment");
                if(t.has("mcmLogin")) mcmLogin = t.getString("mcmLogin");
                if(t.has("mcmAuth")) mcmAuth = t.getString("mcmAuth");
                if(t.has("appGuid")) appGuid = t.getString("appGuid");
                if(t.has("server")) selectedServer.setAddress(t.getString("server"));
                if(t.has("db")) selectedServer.setDatabase(t.getString("db"));
                if(t.has("protocol")) selectedServer.setProtocol(t.getString("protocol"));
                if(t.has("webservice")) selectedServer.setWebserviceAddress(t.getString("webservice"));
                // The stored id is resolved against the already loaded areaList.
                if(t.has("selectedArea")) selectedAreaForBoxes = areaList.getItemByID(t.getInt("selectedArea"));
                if(t.has("scanWithoutWorker")) preferencesData.setScanBoxesWithoutWorker(t.getBoolean("scanWithoutWorker"));
                if(t.has("datalogicApi")) preferencesData.setDatalogicApi(t.getBoolean("datalogicApi"));
                if(t.has("V1HApi")) preferencesData.setV1HApi(t.getBoolean("V1HApi"));
                if(t.has("V1HBeep")) preferencesData.setV1HBeep(t.getBoolean("V1HBeep"));
                if(t.has("V1HVibrate")) preferencesData.setV1HVibrate(t.getBoolean("V1HVibrate"));
                if(t.has("BTScale")) desiredBTDeviceAddress = t.getString("BTScale");
                if(t.has("BTWeightEnable")) preferencesData.setWeightEnabled(t.getBoolean("BTWeightEnable"));
                if(t.has("acceptWeightByScanningBox")) preferencesData.setAcceptWeightByScanningBox(t.getBoolean("acceptWeightByScanningBox"));
                if(t.has("boxScanRestrictions")) preferencesData.setBoxScanRestriction(t.getBoolean("boxScanRestrictions"));


                // Needs scannerProfiles loaded first; an id with no matching profile leaves nobody
                // logged in.
                if(t.has("scanProfile")) loggedInScannerProfile = getScannerProfileByID(t.getLong("scanProfile"));

                if(t.has("boxrating")) enabledBoxRatings = t.getBoolean("boxrating");
                if(t.has("boxratingCooler")) enabledBoxRatingsInCooler = t.getBoolean("boxratingCooler");
                if(rodzajEwid == 4) enabledNaves = true;
                else  enabledNaves = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }




        }

    }



    /**
     * Linear search by id; returns null when no profile matches.
     */
    private ScannerProfile getScannerProfileByID(long id) {
        for(ScannerProfile p : scannerProfiles) {
            if(p.getID() == id) return p;
        }
        return null;
    }


    /**
     * Builds {"collectedData":[...]} as an array of small objects, each helper returning one or
     * more complete objects joined by commas. formatedDate, in yyyy-MM-dd form, picks which day's
     * times, boxes, rows and prices are sent. The full payload is written to the debug log.
     */
    public String collectedDataToJSON_WS(String formatedDate) {
        StringBuilder result = new StringBuilder();
        String sendTimeStamp = df.format(new Date());
        result.append("{\"collectedData\":[");
        result.append("{\"sendTime\":\""+sendTimeStamp+"\"},");
        result.append("{\"registrationPointsMode\":\""+String.valueOf(enabledBoxRatingsInCooler)+"\"},");
        result.append(allWorkers.getNewWorkers());
        result.append(",");
        result.append(workerGroups.toJSON_WS());
        result.append(",");
        result.append(registeredTimesList.toJSON_WS(formatedDate, workerGroups));
        result.append(",");
        result.append(registeredBoxes.toJSON_WS("registeredBoxes", false,formatedDate , true, workerGroups ));
        result.append(",");
        result.append(allWorkers.regBoxesToJSON_WS(formatedDate, workerGroups));
        result.append(",");
        result.append(rowInfoToJSON_WS(formatedDate));
        result.append(",");
        result.append(cropPricesToJSON_WS(formatedDate));
        result.append(",");
        result.append(loggedInProfileToJSON_WS());
        result.append(",");
        result.append(registerPoints.boxesToJSON(true));
        result.append(",");
        result.append(versionInfoToJSON_WS());
        if(registeredBoxesDiff.getRegisteredBoxes().size()>0) {
            result.append(",");
            // Added only when corrections exist. The summary is built for the current day,
            // whatever formatedDate is.
            result.append(getCropsSummary(true).toJSON_WS("corectedCrops", false, formatedDate, false, workerGroups));
        }
        result.append("]}");
        Log.d("MCM", result.toString());
        return result.toString();
    }



    /**
     * Without a logged-in profile, id 0 is sent, matching the id registerTime stores in that case.
     */
    private String loggedInProfileToJSON_WS() {
        return loggedInScannerProfile!= null ? loggedInScannerProfile.getIDtoJSON_WS():"{\"profileID\":\"0\"}" ;
    }

    /**
     * Returns two objects separated by a comma, so they become two entries of the payload array.
     */
    private String versionInfoToJSON_WS() {

        String s = "{\"vid\":\""+versionCode+"\"},";
        s = s + "{\"vname\":\""+versionLabel+"\"}";
        return s;
    }



    /**
     * Only classes with at least one area price are included. An empty result still gives a valid
     * {"cropClassPricing":[]}.
     */
    private String cropPricesToJSON_WS(String formatedDate) {
        StringBuilder sb = new StringBuilder();
        boolean wasAtLeastOne = false;
        sb.append("{\"cropClassPricing\":[");
        for(CropClass r : cropClassList.getCropClasses(false)) {
            if(r.getCropPriceInAreas().size() > 0) {
                sb.append(r.toJSON_WS(formatedDate));
                sb.append(",");
                wasAtLeastOne = true;
            }
        }
        if(wasAtLeastOne) {
            sb.setLength(sb.length()-1);
        }
        sb.append("]}");
        return sb.toString();

    }

    /**
     * Sends rows that are not frozen and were registered on formatedDate. Frozen rows, such as
     * those imported from the server, are never sent again.
     */
    private String rowInfoToJSON_WS(String formatedDate) {
        StringBuilder sb = new StringBuilder();
        boolean wasAtLeastOne = false;
        sb.append("{\"registeredRows\":[");
        for(RowInfo r : rowInfoData) {
            if ((!r.isRecordFrozen()) &&
            (dt.format(r.getRegisterDate()).equals(formatedDate))) {
                sb.append(r.toJSON_WS());
                sb.append(",");
                wasAtLeastOne = true;
            }
        }
        if(wasAtLeastOne) {
            sb.setLength(sb.length()-1);
        }
        sb.append("]}");
        return sb.toString();
    }


    /**
     * Appends to rowInfoData without clearing. Each imported row is frozen so that
     * rowInfoToJSON_WS will not send it back. Unlike the file loader, the area here is matched by
     * numeric id and the date key is "date". A bad entry stops the loop, keeping the rows already
     * added.
     */
    public void rowInfofromJSON_WS(String json) {
        JSONObject arr = null;
        try {
            arr = new JSONObject(json);
            JSONArray t = arr.getJSONArray("registeredRows");
            for (int i = 0; i < t.length(); i++) {
                Date jsonRegisterDate = df.parse(t.getJSONObject(i).getString("date"));
                Worker jsonWorker = allWorkers.getWorkerByCode(t.getJSONObject(i).getString("worker"));
                String jsonRowCode = t.getJSONObject(i).getString("rowCode");
                boolean jsonFrozen = true;
                DictionaryItem jsonArea = areaList.getItemByID(t.getJSONObject(i).getInt("area"));
                RowInfo rr = new RowInfo(jsonRegisterDate, jsonWorker, jsonRowCode, jsonArea, jsonFrozen );
                rowInfoData.add(rr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row of that day frozen so it is excluded from later uploads. It does not save
     * the rows file.
     */
    public void freezeRowInfoByDate(String formatedDate) {
        for(RowInfo r : rowInfoData) {
            if (dt.format(r.getRegisterDate()).equals(formatedDate)) {
                r.freezeRecord();
                Log.d("freezing row", r.getRowCode() + r.getArea());
            }
        }
    }

    /**
     * Keys read with a plain get are required: if one is missing, getString or getInt throws and
     * every later assignment is skipped, while earlier ones stay applied. The box rating flags are
     * integers on the server, where any value above 0 means enabled. Nothing is saved here, so the
     * caller must save the state afterwards.
     */
    public void defaultsFromJSON_WS(JSONObject arr) {

        try {
            workerPrefix = arr.getString("workerPrefix");
            if(arr.has("classPrefix")) classPrefix = arr.getString("classPrefix");
            rowsDaysValid = arr.getInt("rowsDaysValid");
            boxDaysValid = arr.getInt("boxDaysValid");
            ilMaxRozl = arr.getInt("ilMaxRozl");
            rodzajEwid = arr.getInt("rodzajEwid");
            email = arr.getString("email");
            tel = arr.getString("tel");
            defLang = arr.getString("defLang");
            dataAktDo = arr.getString("dataAktDo");
            if(arr.has("waluta")) symbolWaluty = arr.getString("waluta");
            defaultTimePayment = arr.getDouble("defaultTimePayment");
            if(arr.has("mcmVersionCode")) mcmActVersionCode = arr.getInt("mcmVersionCode");
            if(arr.has("mcmVersionName")) mcmActVersionName = arr.getString("mcmVersionName");
            if(arr.has("boxrating")) {
                if (arr.getInt("boxrating") > 0) {
                    enabledBoxRatings = true;
                } else {
                    enabledBoxRatings = false;
                }
            }
            if(arr.has("boxratingCooler")) {
                if (arr.getInt("boxratingCooler") > 0) {
                    enabledBoxRatingsInCooler = true;
                } else {
                    enabledBoxRatingsInCooler = false;
                }
            }
            if(rodzajEwid == 4) enabledNaves = true;
            else  enabledNaves = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sums today's boxes from every worker into entries with no worker, merged by addDistinct.
     * With countDiff, today's corrections are merged as well, using the other addDistinct mode
     * (false instead of true). Copies are unfrozen so the summary is independent of the stored
     * records' flags.
     */
    public RegisteredBoxes getCropsSummary(boolean countDiff) {
        RegisteredBoxes cropsSummary = new RegisteredBoxes();
        String today = dt.format(new Date());
        for (Worker w : allWorkers.getWorkers()) {
            for (RegisteredBox r : w.getRegisteredBoxes(null)) {
                if (dt.format(r.getDate()).equals(today)) {
                    RegisteredBox nRegBox = new RegisteredBox(null, r.getAmount(), r.getCropClass(), r.getArea(), r.getPrice());
                    nRegBox.unFreezeRecord();
                    cropsSummary.addDistinct(nRegBox, true);
                }
            }
        }
        if(countDiff) {

            for (RegisteredBox r : registeredBoxesDiff.getRegisteredBoxes()) {
                if (dt.format(r.getDate()).equals(today)) {
                    RegisteredBox newDiff = new RegisteredBox(null, r.getAmount(), r.getCropClass(), r.getArea(), r.getPrice());
                    newDiff.unFreezeRecord();
                    cropsSummary.addDistinct(newDiff, false);

                }


            }
        }

        return cropsSummary;
    }


    /**
     * Logcat truncates long messages, so text over 4000 characters is split into chunks. Every
     * chunk is logged under "MCM", and the caller's tag is used only when the text was short to
     * begin with. For example, 9000 characters give chunks of 4000, 4000 and 1000.
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.d("MCM", content.substring(0, 4000));
            largeLog("MCM", content.substring(4000));
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * For each server entry, the amount is a corrected total for one date, area and class. The
     * stored diff is that total minus the local sum from getCropsSummary(false); for example, a
     * server total of 45 against a local 40 stores +5. With no matching local entry, the diff
     * stays 0. Results are appended but not saved.
     */
    public void diffFromJSON_WS(String json) {
        JSONObject arr = null;
        try {
            arr = new JSONObject(json);
            JSONArray t = arr.getJSONArray("cropsDiff");
            for (int i = 0; i < t.length(); i++) {
                Date jsonDate = df.parse(t.getJSONObject(i).getString("date"));
                DictionaryItem jsonArea = areaList.getItemByID(t.getJSONObject(i).getInt("area"));
                CropClass jsonClass = cropClassList.getCropClassByID(t.getJSONObject(i).getInt("cropClass"));
                Double amountWithDiff = t.getJSONObject(i).getDouble("amount");
                Double newDiff = 0.0;
                // Entries whose area or class id is unknown locally are skipped before the log
                // line uses them.
                if (jsonArea == null || jsonClass == null) continue;
                Log.d("diff", "nowy :"+jsonArea.toString()+", "+jsonClass.getName()+", "+amountWithDiff );

                RegisteredBox tmpR = new RegisteredBox(null, amountWithDiff, jsonClass, jsonArea, 0.0);
                tmpR.setDate(jsonDate);

                // The correction is frozen, and getCropsSummary unfreezes its own copies when
                // summing.
                tmpR.freezeRecord();


                // The summary excludes existing corrections, so each diff is measured against the
                // raw local boxes only. It is rebuilt for every entry.
                RegisteredBoxes cropsSummary = getCropsSummary(false);

                for(RegisteredBox r :cropsSummary.getRegisteredBoxes()) {

                    // Dates are compared as yyyy-MM-dd. Area and class are compared by reference,
                    // which works because both sides come from the same areaList and cropClassList
                    // objects.
                    if (dt.format(r.getDate()).equals(dt.format(tmpR.getDate()))
                            && (r.getArea() == tmpR.getArea()) &&
                            (r.getCropClass() == tmpR.getCropClass())) {

                        newDiff = tmpR.getAmount() - r.getAmount();
                        break;
                    }
                }

                tmpR.setAmount(newDiff);
                registeredBoxesDiff.add(tmpR);

            }

        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every selection and in-progress value, then picks defaults from the loaded lists.
     * selectedAreaForBoxes becomes the second area (index 1) when at least two exist, otherwise an
     * empty DictionaryItem. newDateTime and newAction are set to null, so code using them must set
     * them first.
     */
    public void restoreState() {
        selectedGroup = null;
        selectedWorker = null;
        selectedRegisteredTime = null;
        selectedClass = null;
        selectedDataRow = null;
        selectedWorkers.clearList();
        newDateTime = null;
        newAction = null;
        newActionLabel = "";
        newGroupName = "";

        selectedArea = new DictionaryItem();
        selectedAreaForBoxes = new DictionaryItem();
        selectedWorkType = new DictionaryItem();
        selectedRow = new String();

        newGroupName = new String();

        if(workTypeList.getItems().size() > 0) {
            selectedWorkType = workTypeList.getItems().get(0);
        }

        if(areaList.getItems().size() > 1) {
            selectedAreaForBoxes = areaList.getItems().get(1);
        }

        if(areaList.getItems().size() > 0) {
            selectedArea = areaList.getItems().get(0);
        }
        chaningAreaForBoxes = false;
        if(rodzajEwid == 4) enabledNaves = true;
        else  enabledNaves = false;

    }





    /**
     * Logs out the current profile if its id is no longer in scannerProfiles, for example after
     * the server list is reloaded without it. Any exception is logged, and the logged-in profile
     * is left as it was.
     */
    public void checkIsCurrentProfileStillExists() {
        try {
            boolean scannerProfileExists = false;
            Log.d("MCM", "Check current logged in profile");
            if (loggedInScannerProfile != null) {

                for (ScannerProfile sp : scannerProfiles) {

                    if (sp.getID() == loggedInScannerProfile.getID()) {
                        scannerProfileExists = true;
                        Log.d("MCM", "Profile exists: " + sp.getName());
                    }
                }
                if (!scannerProfileExists) {
                    loggedInScannerProfile = null;
                    Log.d("MCM", "Logging out profile");
                }
            }
        } catch (Exception e) {
            WriteErrorLog(context, "CHECK_PROFILE", getStackTrace(e));
        }
    }

    /**
     * Sorts the worker's entries for today by time, and each entry lasts until the next one.
     * START_TIME and START_ACCORD entries for this group add to working or accord time, while
     * break and stop entries add nothing. For example, START_TIME 08:00, BREAK_TIME 10:00,
     * START_TIME 10:30 and now 12:00 give 7200 + 5400 = 12600 seconds.
     */
    public WorkerInfo calcWorkerInfoForGroup(Worker worker, WorkersGroup group) {


        WorkerInfo result = new WorkerInfo(symbolWaluty);

        int groupID = group.getId();

        ArrayList<RegisteredTime> times = getAllRegisteredTimes(true, worker);

        Collections.sort(times, new Comparator<RegisteredTime>() {
            @Override
            public int compare(RegisteredTime registeredTime, RegisteredTime t1) {
                return registeredTime.getDateTime().compareTo(t1.getDateTime());
            }
        });

        // Stops before the last entry because it has no successor. The last entry is handled below
        // against the current time.
        for(int i = 0; i < times.size()-1;i++) {

            RegisteredTime currentRegTime = times.get(i);

            long diffInSeconds = (times.get(i+1).getDateTime().getTime() - currentRegTime.getDateTime().getTime())/1000;

            if(currentRegTime.getRegisteredForGroupID() == groupID) {
                if(currentRegTime.getAction().equals("START_TIME")) {
                    result.addWorkingTime(new WorkingTime(0, 0, diffInSeconds));
                }
                else if(currentRegTime.getAction().equals("START_ACCORD")) {
                    result.addWorkingOnAccordTime(new WorkingTime(0, 0, diffInSeconds));
                }
            }


        }
        // the last registration is still running, so it counts up to now
        if (times.size() > 0) {
            int i = times.size() - 1;
            long diffInSeconds = (new Date().getTime() - times.get(i).getDateTime().getTime()) / 1000;

            if (times.get(i).getRegisteredForGroupID() == groupID) {
                if (times.get(i).getAction().equals("START_TIME")) {
                    result.addWorkingTime(new WorkingTime(0, 0, diffInSeconds));
                }
                else if(times.get(i).getAction().equals("START_ACCORD")) {
                    result.addWorkingOnAccordTime(new WorkingTime(0, 0, diffInSeconds));
                }
            }
        }
        Double cashForAccord = 0.0;

        // With a null worker, getAllRegisteredTimes returns nothing and both cash values stay 0.
        if(worker != null) {

            result.setCashForTime(result.getWorkingTime().getAsValue()*worker.getHourlyRate());
            for(RegisteredBox rb : registeredBoxes.getRegisteredBoxes()) {
                // Counts only today's boxes registered for this group and for this exact Worker
                // object.
                if ((dt.format(rb.getDate()).equals(dt.format(new Date()))) &&
                        (rb.isRegisteredForGroup()) &&
                        (rb.getRegisteredForGroupID() == groupID) &&
                        (rb.getWorker() == worker)) {
                    Double price = 0.0;
                    // If a box has no price for its area, or getting the price throws, that box is
                    // counted at 0.
                    try {
                        price = rb.getCropClass().getPriceInArea(rb.getArea());
                    }catch (Exception e) {

                    }
                    cashForAccord = cashForAccord + rb.getAmount()*price;
                }
            }
        }


        result.setCashForAccord(cashForAccord);
        return result;
    }

    /**
     * Matches entries by worker code, so a null worker gives an empty list. With onlyToday,
     * entries are kept when their yyyy-MM-dd day equals today's.
     */
    public ArrayList<RegisteredTime> getAllRegisteredTimes(boolean onlyToday, Worker worker) {
        ArrayList<RegisteredTime> result = new ArrayList<RegisteredTime>();
        for(RegisteredTime rt : registeredTimesList.getRegisteredTimes()) {


            if((worker != null)&&
                    (rt.getWorker().getCode().equals(worker.getCode()))) {
                if (!onlyToday) {
                    result.add(rt);
                } else {
                    if ((dt.format(new Date())).equals(dt.format(rt.getDateTime()))) {
                        result.add(rt);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Shows a Toast, so it must run on a thread that can display one, normally the main thread.
     * The internal ERROR_FILE is overwritten on each call and keeps only the latest error. A
     * timestamped copy also goes to the external ERRORS directory when that storage is mounted.
     */
    public void WriteErrorLog(Context c, String action, String errMessage) {


        StringBuilder sb = new StringBuilder();
        sb.append("ACCOUNT: "+mcmLogin+" \n");
        sb.append("MCM_V: "+versionLabel+" \n");
        sb.append("DATE: "+df.format(new Date())+" \n");
        sb.append("ACTION: "+action+" \n");
        sb.append("\n ");
        sb.append(errMessage);

        Toast.makeText(c, R.string.error_reporting_error, Toast.LENGTH_SHORT).show();
        writeFileToStorage(c,ERROR_FILE, sb.toString());


        // Spaces and colons are stripped from the timestamp so it can be used in a file name,
        // giving ERROR_ followed by date and time digits and ".LOG".
        writeFileToExternal(c,ERROR_FILE_EXT+df.format(new Date()).replaceAll(" ", "").replaceAll(":", "")+".LOG", sb.toString(), "ERRORS");


    }

    /**
     * Captures the full printed stack trace as text for the error logs.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns "---" when the log is missing or empty, so the caller always has text to show.
     */
    public String ReadErrorLog(Context c) {
        String dataReadFromStorage = readFileFromStorage(c,ERROR_FILE);
        if(dataReadFromStorage.length() <= 0) {
            dataReadFromStorage = "---";
        }
        return dataReadFromStorage;
    }

    public void ClearErrorLog(Context c) {
        writeFileToStorage(c,ERROR_FILE, "");
    }

    /**
     * Hashes a random number from 0 to 999 joined with the current date text, then keeps the first
     * 25 characters; the hash output must be at least that long. The state is saved right away so
     * the id survives a restart. If hashing fails, the error is logged and appGuid is left
     * unchanged.
     */
    private void genNewScannerID() {


        Random randomGenerator = new Random();


        try {
            appGuid = PasswordUtils.plainPasswordToPasswordHash(String.valueOf(randomGenerator.nextInt(1000))+(new Date().toString())).substring(0, 25);
            saveStateToFile(context, STATE_FILE);
        } catch (NoSuchAlgorithmException e) {
            WriteErrorLog(context, "GEN_ID", getStackTrace(e));
        } catch (UnsupportedEncodingException e) {
            WriteErrorLog(context, "GEN_ID", getStackTrace(e));
        }

    }

    /**
     * Clears the list first, then adds each entry that has an id; entries without one are skipped.
     * A missing name or pin throws, which stops the loop and leaves a partial list. The logged-in
     * profile is re-checked afterwards even when parsing failed, and the file is written only when
     * loadAndSave is true.
     */
    public void loadProfilesFromJSON_WS(JSONObject obj, boolean loadAndSave) {
        try {



            JSONArray arr = obj.getJSONArray("profiles");
            scannerProfiles.clear();

            for (int i = 0; i < arr.length(); i++) {
                if(arr.getJSONObject(i).has("id")) {
                    ScannerProfile s = new ScannerProfile(
                            arr.getJSONObject(i).getLong("id"),
                            arr.getJSONObject(i).getString("name"),
                            arr.getJSONObject(i).getString("pin")
                    );
                    s.goLog();
                    scannerProfiles.add(s);
                }
            }
            if(loadAndSave) saveScannerProfilesToFile(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkIsCurrentProfileStillExists();

    }


    /**
     * Returns an empty list when the device has no Bluetooth or Bluetooth is off, so callers never
     * receive null from these two cases.
     */
    public ArrayList<BTDevice> scanForBtDevices() {
        try {

            Log.d("MCM", "Searching for BT devices.");

            return btScale.findBTDevices();

        } catch (NoBlueToothException e) {
            Log.d("MCM", "This device does not have BT.");
        } catch (BlueToothDisabledException e) {
            Log.d("MCM", "BT disabled.");
        }
        return new ArrayList<BTDevice>();
    }

    /**
     * On the first nave whose code matches, selects it and switches selectedAreaForBoxes to that
     * nave's area by id. With no match, it returns false and leaves the selections untouched.
     */
    public boolean checkIsItNaveCode(String code) {
        for(Nawa n : listaNaw.getNawy()) {
            if (n.getKod().equals(code)) {
                selectedNave = n;
                selectedAreaForBoxes = areaList.getItemByID(n.getIdPola());
                return true;
            }
        }

        return false;
    }

    /**
     * Wrapping the code in semicolons makes only whole codes match, so "12" does not match an
     * index holding ";123;". The index is only as current as the last rebuildScanHistoryIndex
     * call.
     */
    public boolean checkIsBoxAlreadyScannedToday(String boxCode) {

            return scanHistoryCacheString.toString().contains(";" + boxCode + ";");

    }


    /**
     * The leading ";" delimits the first code, so boxes A and B registered today give ";A;B;".
     * Only boxes whose yyyy-MM-dd day is today are added.
     */
    public void rebuildScanHistoryIndex() {
        String today = dt.format(new Date());
        scanHistoryCacheString.setLength(0);

        scanHistoryCacheString.append(";");
        for(RegisteredBox r : boxInfoLastXDays.getRegisteredBoxes()) {

            if(dt.format(r.getDate()).equals(today)) {
                scanHistoryCacheString.append(r.getBoxCode());
                scanHistoryCacheString.append(";");
            }
        }
        for(RegisteredBox r : registeredBoxes.getRegisteredBoxes()) {

            if(dt.format(r.getDate()).equals(today)) {
                scanHistoryCacheString.append(r.getBoxCode());
                scanHistoryCacheString.append(";");
            }
        }
    }

    /**
     * The dump directory name is DATA_DUMP_, then the timestamp without spaces and colons, then _R
     * and a number.
     */
    public void extractFiles() {
        int random = (new Random(100)).nextInt();


        String directory = "DATA_DUMP_" + df.format(new Date()).replaceAll(" ", "").replaceAll(":", "") + "_R"+random;

        extractFileToExternal(REGISTERED_BOXES_FILE, directory);
        extractFileToExternal(REGISTERED_TIMES_FILE, directory);
        extractFileToExternal(ROW_INFO_FILE, directory);

    }

    /**
     * A missing internal file is created empty by readFileFromStorage, and an empty copy is then
     * written out.
     */
    private void extractFileToExternal(String fileName, String directory) {

        String dataReadFromStorage = readFileFromStorage(context,fileName);
        writeFileToExternal(context, fileName,dataReadFromStorage, directory);
    }
}
