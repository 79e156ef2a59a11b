/*
 * Keeps an ordered list of Worker objects with lookups by display string, code, id and box-code
 * prefix. It builds and reads JSON for local storage, and sends new workers and registered boxes
 * to a web service. It also takes back server-assigned ids and crop records from that service.
 * fromJSON replaces the list, fromJSON_WS and updateWorkersID change the workers already present,
 * and getNewWorkers/updateWorkersID work as a pair keyed by worker code. Three change-attempt
 * flags are only stored here and are cleared together by manageGroupsSaveChanges.
 */
package model;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkersGroup {

    /**
     * Stays null until setDefaultNullValue is called; toString and toStringWithCount return it
     * when name or code is null.
     */
    private String defNullValue; // domyślna wartość tam, gdzie nie ma grupy
    private ArrayList<Worker> workers = new ArrayList<>();
    /**
     * df reads box timestamps in fromJSON and fromJSON_WS; dt reads hire dates in fromJSON.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

    private boolean attemptToChange_ACTION = false;
    private boolean attemptToChange_AREA = false;
    private boolean attemptToChange_WORKTYPE = false;


    private boolean isManuallySelected = false;
    private String name;
    private String code; // kod grupy
    private int id; // id grupy

    public WorkersGroup(String n) {
        this.name = n;
    }

    public WorkersGroup(String n, String c, int i) {
        this.name = n;
        this.code = c;
        this.id = i;
    }

    public boolean isAttemptToChange_ACTION() {
        return attemptToChange_ACTION;
    }

    public void setAttemptToChange_ACTION(boolean attemptToChange_ACTION) {
        this.attemptToChange_ACTION = attemptToChange_ACTION;
    }

    public boolean isAttemptToChange_AREA() {
        return attemptToChange_AREA;
    }

    public void setAttemptToChange_AREA(boolean attemptToChange_AREA) {
        this.attemptToChange_AREA = attemptToChange_AREA;
    }

    public boolean isAttemptToChange_WORKTYPE() {
        return attemptToChange_WORKTYPE;
    }

    public void setAttemptToChange_WORKTYPE(boolean attemptToChange_WORKTYPE) {
        this.attemptToChange_WORKTYPE = attemptToChange_WORKTYPE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDefaultNullValue(String defaultNullValue) {
        defNullValue = defaultNullValue;
    }

    /**
     * Duplicates are found by the worker's toString, not by code or id. A match leaves the list
     * unchanged and returns false.
     */
    public boolean addToGroup(Worker w) {
        boolean result = false;
        if (getWorkerByString(w.toString()) == null) {
            this.workers.add(w);
            result = true;
        }
        return result;
    }

    public boolean removeFromGroup(Worker w) {
        return this.workers.remove(w);
    }

    /**
     * The loop runs over the whole list, so with several workers sharing a code the last one is
     * removed, and only that one.
     */
    public boolean removeFromGroup(String code) {
        Worker workerToRemove = null;
        for (Worker w : this.workers) {
            if (w.getCode().equals(code)) {
                workerToRemove = w;
            }
        }
        return workerToRemove != null ? this.workers.remove(workerToRemove) : false;
    }

    /**
     * Entries follow list order and are the same strings getWorkerByString compares.
     */
    public String[] getListAsArray() {
        String[] s = new String[workers.size()];
        int i = 0;
        for (Worker w : workers) {
            s[i] = w.toString();
            i++;
        }
        return s;
    }

    public int getSize() {
        return workers.size();
    }

    public void clearList() {
        this.workers.clear();
    }

    /**
     * Returns the first worker whose toString equals workerStr, or null.
     */
    public Worker getWorkerByString(String workerStr) {
        if (this.workers.size() > 0) {
            for (Worker w : this.workers) {
                if (w.toString().equals(workerStr)) {
                    return w;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // e.g. code "G1" and name "Team A" give "G1 Team A"; toStringWithCount with three workers
        // adds " (3)".
        if (name == null || code == null) return defNullValue;
        else return code+" "+name;
    }

    public String toStringWithCount() {
        if (name == null || code == null) return defNullValue;
        else return code+" "+name+" ("+ this.workers.size()+")";
    }

    /**
     * Returns the live list, so callers that add or remove through it bypass the duplicate check
     * in addToGroup.
     */
    public ArrayList<Worker> getWorkers() {
        return workers;
    }

    public boolean isManuallySelected() {
        return isManuallySelected;
    }

    public void setManuallySelected(boolean s) {
        isManuallySelected = s;
    }

    /**
     * First match by code, or null; each worker's code must be non-null for equals to run.
     */
    public Worker getWorkerByCode(String code) {
        Worker result = null;
        for (Worker w : this.getWorkers()) {
            if (w.getCode().equals(code)) {
                result = w;
                break;
            }
        }
        return result;
    }

    public Worker getWorkerByID(long id) {
        Worker result = null;
        for (Worker w : this.getWorkers()) {
            if (w.getId()==id) {
                result = w;
                break;
            }
        }
        return result;
    }

    /**
     * The Worker created for an unknown code is returned but not added to this group.
     */
    public Worker getWorkerByCodeNotNull(String code) {
        Worker result = null;
        for (Worker w : this.getWorkers()) {
            if (w.getCode().equals(code)) {
                result = w;
                break;
            }
        }
        if (result==null) {
            Log.d("MCM","Creating new worker - reason: load data - no worker with code: "+code);
            result = new Worker(code);
        }
        return result;
    }

    public void addTmpWorker(String tag, Double defaultHourlyRate) {
        // Id -1 makes getNewWorkers include this worker and lets updateWorkersID assign a server
        // id. The tag is used as both code and last name.
        Worker newWorker = new Worker(-1L,tag,"",tag);
        newWorker.setBoxCode(null);
        newWorker.setHourlyRate(defaultHourlyRate);
        this.addToGroup(newWorker);
        newWorker.hiredNow();
    }

    /**
     * Finds the smallest i from 1 whose code, the prefix plus i padded to four digits, is unused.
     * e.g. prefix "W" with W0001 and W0002 taken gives 3. Past 9999 the number simply gets more
     * digits.
     */
    public int getNextFreeIDForWorker(String workerPrefix) {
        int result = 1;
        for (int i=1; i< Integer.MAX_VALUE; i++) {
            boolean foundMatch = false;
            for (Worker w : getWorkers()) {
                if (w.getCode().equals(workerPrefix+String.format("%04d", i))) {
                    foundMatch = true;
                }
            }
            if (!foundMatch) {
                result = i;
                break;
            }
        }
        return result;
    }

    public String toJSON() {
        StringBuilder sb = new StringBuilder();

        boolean isAtLeastOneElement = false;

        // With no workers this gives {"workers":[]}; otherwise the comma after the last worker is
        // cut off.
        sb.append("{\"workers\":[");

        for (Worker w: workers) {
            sb.append(w.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }

        if (isAtLeastOneElement) {
            sb.setLength(sb.length()-1);
        }

        sb.append("]}");

        return sb.toString();
    }

    public String toJSONElement() {
        // Drops the first character and the last two, e.g. {"workers":[A,B]} becomes
        // "workers":[A,B with the closing bracket removed. toJSON is built twice.
        return toJSON().substring(1,toJSON().length()-2);
    }

    /**
     * Rebuilds the worker list from obj. Current workers are moved aside first, so any worker
     * missing from the JSON is dropped. A JSONException or ParseException ends the loop: the
     * earlier list is put back, or, when there was none, the workers read so far stay.
     */
    public void fromJSON(JSONObject obj, DictionaryList areas, CropClassesList crops) {

        boolean backuping = false;
        WorkersGroup backup = null;

        // The backup holds the old list object itself, and the field then gets a fresh list, so
        // the loop below fills the new list.
        if (workers.size()>0) {
            backuping = true;
            backup = new WorkersGroup("");
            backup.workers = this.workers;
            this.workers = new ArrayList<>();
        }

        try {
            // A missing "workers" key throws JSONException before any worker is read.
            JSONArray arr = obj.getJSONArray("workers");
            for (int i=0; i<arr.length(); i++) {

                long jsonID = arr.getJSONObject(i).getLong("id");
                String jsonCode = arr.getJSONObject(i).getString("code");
                String jsonFirstName = arr.getJSONObject(i).getString("firstName");
                String jsonLastName = arr.getJSONObject(i).getString("lastName");

                String workerBoxCode = "";
                // boxCode is optional and becomes "" when absent.
                if(arr.getJSONObject(i).has("boxCode"))
                    workerBoxCode = arr.getJSONObject(i).getString("boxCode");

                Worker newWorker = new Worker(jsonID,jsonCode,jsonFirstName,jsonLastName);
                newWorker.setBoxCode(workerBoxCode);

                if(arr.getJSONObject(i).has("hireDate")) {
                    String sHireDate = arr.getJSONObject(i).getString("hireDate");
                    // Hire dates of length 0 or 1 are skipped and the hire date is left unset;
                    // longer ones must match yyyy-MM-dd or a ParseException ends the load.
                    if (sHireDate.length()>1) {
                        Date jsonHireDate = dt.parse(sHireDate);
                        newWorker.setHireDate(jsonHireDate);
                    }
                }

                // rate is optional and defaults to 0.0.
                Double jhourlyRate = 0.0;
                if(arr.getJSONObject(i).has("rate"))
                    jhourlyRate = arr.getJSONObject(i).getDouble("rate");
                newWorker.setHourlyRate(jhourlyRate);

                // WORKER BOXES

                JSONArray arrRegBox = arr.getJSONObject(i).getJSONArray("registeredBoxes");

                // jEdt is reset for every box, so an "edited" flag does not carry over to the next
                // box.
                Boolean jEdt = false;

                for (int j=0; j<arrRegBox.length(); j++) {
                    jEdt = false;
                    Log.d("MCM", "READING WORKER BOXES: "+arrRegBox.toString());
                    Log.d("MCM","Areas: "+areas.getItems().size()+" , classes: "+crops.getCropClasses(false).size());
                    // "dt", "amt", "ar", "pr", "cls", "cd" and "frz" are required in each box; a
                    // missing key throws JSONException.
                    Date jsonDate = df.parse(arrRegBox.getJSONObject(j).getString("dt"));
                    Double jsonAmount = arrRegBox.getJSONObject(j).getDouble("amt");
                    // Area and crop class come from the NotNull lookups, so an unknown id or code
                    // still gives an object.
                    DictionaryItem jsonArea = areas.getItemByIDNotNull(arrRegBox.getJSONObject(j).getInt("ar"));

                    Double jsonPrice = arrRegBox.getJSONObject(j).getDouble("pr");
                    CropClass jsonCropClass = crops.getCropClassByCodeNotNull(arrRegBox.getJSONObject(j).getString("cls"));
                    String jsonBoxCode = arrRegBox.getJSONObject(j).getString("cd");

                    if (arrRegBox.getJSONObject(j).has("edited")) {
                        jEdt = arrRegBox.getJSONObject(j).getBoolean("edited");
                    }

                    boolean jIsFrozen = arrRegBox.getJSONObject(j).getBoolean("frz");

                    RegisteredBox rb = new RegisteredBox(newWorker, jsonDate, jsonAmount, jsonCropClass, jsonArea, jsonPrice, jsonBoxCode);
                    rb.setEdited(jEdt);

                    if(arrRegBox.getJSONObject(j).has("smt")) {
                        rb.setScanMethod(arrRegBox.getJSONObject(j).getInt("smt"));
                    }
                    if(arrRegBox.getJSONObject(j).has("wag")) {
                        // The weight is read from a string into BigDecimal, so its decimal digits
                        // are kept as written.
                        rb.setWeight(new BigDecimal(arrRegBox.getJSONObject(j).getString("wag")));
                    }

                    // Modification history is read only for boxes marked as edited.
                    if (rb.isEdited()) {
                        if(arrRegBox.getJSONObject(j).has("modif")) {
                            rb.readModificationsFromJson(arrRegBox.getJSONObject(j).getString("modif"));
                        }
                    }

                    if (jIsFrozen) {
                        rb.freezeRecord();
                    } else {
                        rb.unFreezeRecord();
                    }

                    newWorker.addBoxes(rb);

                }

                /*
                * If the loaded worker has no boxes,
                * keep the boxes of the same worker from the previous list
                * */
                if (backuping && newWorker.getRegisteredBoxesByDate(null).size()==0 && backup!=null) {

                    // The match is by code, so a worker whose code changed in the JSON gets no
                    // boxes from the backup.
                    Worker workerInList = backup.getWorkerByCode(newWorker.getCode());

                    if (workerInList!=null) {
                        newWorker.setRegisteredBoxes(workerInList.getRegisteredBoxes(null));
                    }

                }

                // An entry whose toString matches an earlier one is dropped without notice.
                this.addToGroup(newWorker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            largeLog("JSONException","błąd czytania pliku JSON w WorkersGroup.fromJSON. "+e.toString());
            if (backuping) this.workers = backup.workers;
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("ParseException","błąd odczytu daty z pliku JSON w WorkersGroup.fromJSON.");
            if (backuping) this.workers = backup.workers;
        }
    }

    /**
     * Picks the latest entry for this group's id. With the <= comparison, equal timestamps go to
     * the entry later in the list. Returns null when the group has no workers, times is null or
     * empty, or no entry matches.
     */
    public RegisteredTime getCurrentRegisteredTime(ArrayList<RegisteredTime> times, Worker worker) {
        RegisteredTime result = null;
        RegisteredTime lastActionForGroup = null;
        if(getWorkers().size()>0 && times!=null && times.size()>0) {
            for (RegisteredTime t : times) {
                if (t.getRegisteredForGroupID()==this.getId()) {
                    if (lastActionForGroup!=null) {
                        lastActionForGroup = lastActionForGroup.getDateTime().compareTo(t.getDateTime())<=0? t : lastActionForGroup;
                    } else {
                        lastActionForGroup = t;
                    }
                }
            }
            result = lastActionForGroup;
        }
        return result;
    }

    /**
     * Only workers with id <= 0 take the id from the response, so ids that are already set are
     * never overwritten. Codes not in the group are skipped.
     */
    public void updateWorkersID(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("registeredWorkers");
            for (int i=0; i<arr.length(); i++) {
                String jsonCode = arr.getJSONObject(i).getString("code");
                // On a JSONException the ids set before the bad entry stay.
                int jsonID = arr.getJSONObject(i).getInt("id");
                Worker w = getWorkerByCode(jsonCode);
                if (w != null && w.getId()<=0) w.setId(jsonID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists only workers with id <= 0, e.g.
     * {"newWorkers":[{"code":"W0001","hireDate":"","rate":"0.0","firstName":"","lastName":"W0001"}]}.
     * hireDate is an empty string when unset, and rate is written as a quoted string.
     */
    public String getNewWorkers() {
        StringBuilder result = new StringBuilder();
        result.append("{\"newWorkers\":[");
        boolean wasAtLeastOne = false;
        for (Worker w : getWorkers()) {
            if (w.getId()<=0) {
                wasAtLeastOne = true;
                result.append("{\"code\":");
                // JSONObject.quote adds the quotes and escapes the value.
                result.append(JSONObject.quote(w.getCode()));
                result.append(",");
                result.append("\"hireDate\":\"");
                if (w.getHireDate()!=null) {
                    result.append(w.dt.format(w.getHireDate()));
                }
                result.append("\",");
                result.append("\"rate\":\"");
                result.append(String.valueOf(w.getHourlyRate()));
                result.append("\",");
                result.append("\"firstName\":");
                result.append(JSONObject.quote(w.getFirstName()));
                result.append(",");
                result.append("\"lastName\":");
                result.append(JSONObject.quote(w.getLastName()));
                result.append("},");
            }
        }
        // Removes the comma after the last worker; with none the result is {"newWorkers":[]}.
        if (wasAtLeastOne)result.setLength(result.length()-1);
        result.append("]}");

        return result.toString();
    }

    public void manageGroupsSaveChanges(DictionaryItem area, DictionaryItem workType, RegisteredTime currentEvent) {

        // Only these three flags are cleared here.
        attemptToChange_ACTION=false;
        attemptToChange_AREA=false;
        attemptToChange_WORKTYPE=false;
    }

    public String regBoxesToJSON_WS(String formatedDate, GroupsList gr) {
        StringBuilder sb = new StringBuilder();

        sb.append("{\"registeredCrops\":[");

        boolean wasAtLeastOne = false;

        for (Worker w: getWorkers()) {

            // Collects, for each worker in list order, the boxes getRegisteredBoxesByDate returns
            // for formatedDate.
            ArrayList<RegisteredBox> frb = w.getRegisteredBoxesByDate(formatedDate);

            for (RegisteredBox box : frb) {
                sb.append(box.toJSON_WS(false,gr));
                sb.append(",");
                wasAtLeastOne = true;
            }

        }

        if (wasAtLeastOne) {
            // Removes the trailing comma; with no boxes the result is {"registeredCrops":[]}.
            sb.setLength(sb.length()-1);
        }

        sb.append("]}");

        return sb.toString();
    }

    /**
     * Logs at debug level in pieces of at most 4000 characters, recursing on the rest, e.g. 9000
     * characters give pieces of 4000, 4000 and 1000.
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.d(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * Appends boxes to the workers already in the group. Defaults: amount 1.0, crop class id 0,
     * price 0.0 and an empty box code. Every record is frozen, because jIsFrozen is always true.
     * Boxes of a worker not in the group are skipped.
     */
    public void fromJSON_WS(String json, DictionaryList areas, CropClassesList crops) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("registeredCrops");

            for (int i=0; i<arr.length(); i++) {

                // A worker code not in the group gives null here; the box is still built but not
                // added.
                Worker jsonWorker = getWorkerByCode(arr.getJSONObject(i).getString("worker"));
                // The date must match yyyy-MM-dd HH:mm:ss; a ParseException ends the loop, and
                // boxes added before it stay.
                Date jsonDate = df.parse(arr.getJSONObject(i).getString("date"));
                Double jsonAmount = 1.0;
                if(arr.getJSONObject(i).has("amount")) jsonAmount = arr.getJSONObject(i).getDouble("amount");
                // Unlike fromJSON, this uses getItemByID and getCropClassByID rather than the
                // NotNull lookups.
                DictionaryItem jsonArea = areas.getItemByID(arr.getJSONObject(i).getInt("area"));

                int cropClassID = arr.getJSONObject(i).has("cropClass")? arr.getJSONObject(i).getInt("cropClass") : 0;
                CropClass jsonCropClass = crops.getCropClassByID(cropClassID);

                boolean jIsFrozen = true;

                RegisteredBox r = new RegisteredBox(jsonWorker,jsonDate,jsonAmount, jsonCropClass, jsonArea, 0.0, "");

                if (jIsFrozen) {
                    r.freezeRecord();
                } else {
                    r.unFreezeRecord();
                }

                // Added through addBoxes, the worker's own list (getRegisteredBoxes returns a copy).
                if (jsonWorker != null) jsonWorker.addBoxes(r);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first worker, in list order, whose box code is longer than one character and is
     * a prefix of boxCode. e.g. worker code "AB" matches "AB123". boxCode must be non-null.
     */
    public Worker getWorkerByHisBoxCode(String boxCode) {
        Worker result = null;
        for (Worker w : this.workers) {
            if (w.getBoxCode()!=null && (boxCode.startsWith(w.getBoxCode())) && w.getBoxCode().length()>1) {
                result = w;
                break;
            }
        }
        return result;
    }

}
