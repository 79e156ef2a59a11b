/*
 * Keeps an in-memory list of RegisteredBox records and fills it from three JSON shapes: compact
 * local data with short keys, a web-service payload with long keys, and a box-info array that
 * holds display names only. The df formatter parses full timestamps from input, while dt reduces a
 * date to a yyyy-MM-dd day string. That day string is the key for merging in addDistinct, for
 * filtering in getRegisteredBoxesByDate and for the day-scoped export in toJSON_WS. Loaders append
 * records as they are, without merging, and toJSON_WS only emits records that are not frozen.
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

/**
 * Collection of registered boxes
 */
public class RegisteredBoxes {

    /**
     * Public and mutable, so callers can change the list directly; setRegisteredBoxes swaps the
     * reference rather than copying entries in.
     */
    public ArrayList<RegisteredBox> registeredBoxes = new ArrayList<>();
    /**
     * df parses full timestamps from input JSON; dt turns a date into a day string used as a
     * grouping and filter key, so time of day never affects matching.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

    public ArrayList<RegisteredBox> getRegisteredBoxes() {
        return registeredBoxes;
    }

    public void setRegisteredBoxes(ArrayList<RegisteredBox> registeredBoxes) {
        this.registeredBoxes = registeredBoxes;
    }

    public void add(RegisteredBox r) {
        registeredBoxes.add(r);
    }

    /**
     * Two boxes match when area code, crop class code and calendar day (via dt) are equal, so
     * 08:00 and 17:30 on the same day merge. The loop does not stop at the first match, so every
     * matching entry receives the new amount.
     */
    public void addDistinct(RegisteredBox newRegisteredBox, boolean noDiff) {
        boolean alreadyExisted = false;

        for (RegisteredBox rb : registeredBoxes) {
            if ((rb.getArea().getCode().equals(newRegisteredBox.getArea().getCode())) &&
                    (rb.getCropClass().getCode().equals(newRegisteredBox.getCropClass().getCode())) &&
                    (dt.format(rb.getDate()).equals(dt.format(newRegisteredBox.getDate())))) {
                rb.addAmount(newRegisteredBox.getAmount());
                if(newRegisteredBox.isRecordFrozen()){
                }
                // With noDiff the same amount also goes through addAmountOrg, so the org amount
                // grows together with the amount.
                if (noDiff) {
                    rb.addAmountOrg(newRegisteredBox.getAmount());
                }
                alreadyExisted = true;
            }
        }
        // With no match the given object itself is stored, and with noDiff its org amount starts
        // equal to its amount.
        if (!alreadyExisted) {
            registeredBoxes.add(newRegisteredBox);
            if (noDiff) {
                newRegisteredBox.setAmountOrg(newRegisteredBox.getAmount());
            }
        }
    }


    /**
     * Reads compact keys: wrk, dt, amt, ar, pr, cls, cd and frz are required, and the rest are
     * optional. A partial load appends to existing entries instead of clearing them, and nothing
     * is merged, so duplicates stay separate. One bad element ends the loop, leaving earlier
     * elements in the list, and the exception is only logged.
     */
    public void fromJSON(String json, WorkersGroup workers, DictionaryList areas, CropClassesList crops, boolean partialLoad, long fileID) {
        try {
            JSONObject obj = new JSONObject(json);

            if (!partialLoad) {
                registeredBoxes.clear();
            }

            JSONArray arr = obj.getJSONArray("registeredBoxes");
            Log.d("MCM", "RegisteredBoxes.fromJSON wczytuję: " + arr.length() );
            for (int i = 0; i < arr.length(); i++) {
                Worker jsonWorker = workers.getWorkerByCodeNotNull(arr.getJSONObject(i).getString("wrk"));
                Date jsonDate = df.parse(arr.getJSONObject(i).getString("dt"));
                Double jsonAmount = arr.getJSONObject(i).getDouble("amt");
                DictionaryItem jsonArea = areas.getItemByID(arr.getJSONObject(i).getInt("ar"));
                Double jsonPrice = arr.getJSONObject(i).getDouble("pr");
                CropClass jsonCropClass = crops.getCropClassByCodeNotNull(arr.getJSONObject(i).getString("cls"));
                String jsonBoxCode = arr.getJSONObject(i).getString("cd");
                boolean jIsFrozen = arr.getJSONObject(i).getBoolean("frz");
                RegisteredBox r = new RegisteredBox(jsonWorker, jsonDate, jsonAmount, jsonCropClass, jsonArea, jsonPrice, jsonBoxCode);

                if (arr.getJSONObject(i).has("smt")) {
                    r.setScanMethod(arr.getJSONObject(i).getInt("smt"));
                }
                if (arr.getJSONObject(i).has("wag")) {
                    // Weight and rating arrive as strings and are parsed straight into BigDecimal,
                    // keeping the decimal digits as written.
                    r.setWeight(new BigDecimal(arr.getJSONObject(i).getString("wag")));
                }
                if (arr.getJSONObject(i).has("nvid")) {
                    r.setIdNave(arr.getJSONObject(i).getLong("nvid"));
                }
                if (arr.getJSONObject(i).has("pid")) {
                    long profileID = arr.getJSONObject(i).getLong("pid");
                    r.setProfileID(profileID);
                }
                if (arr.getJSONObject(i).has("gid")) {
                    int jRegisteredForGroupID = arr.getJSONObject(i).getInt("gid");
                    r.setRegisteredForGroupID(jRegisteredForGroupID);
                }
                if (arr.getJSONObject(i).has("rfg")) {
                    r.setRegisteredForGroup(arr.getJSONObject(i).getBoolean("rfg"));
                }
                if (arr.getJSONObject(i).has("edited")) {
                    r.setEdited(arr.getJSONObject(i).getBoolean("edited"));
                }
                if (arr.getJSONObject(i).has("rat")) {
                    r.setRating(new BigDecimal(arr.getJSONObject(i).getString("rat")));
                }
                // Every record from this call carries the fileID passed in.
                r.fileID = fileID;
                // Both branches are called explicitly so each record's freeze state mirrors the
                // frz flag, whatever the constructor set.
                if (jIsFrozen) {
                    r.freezeRecord();
                } else {
                    r.unFreezeRecord();
                }
                registeredBoxes.add(r);
            }

        } catch (JSONException e) {
            ActivityState.largeLog("MCM", e.toString());
        } catch (ParseException e) {
            ActivityState.largeLog("MCM", e.toString());
        }

    }


    /**
     * Always clears the list first and reads long keys. Amount defaults to 1.0 when absent, price
     * is fixed at 0, and every record is frozen, so toJSON_WS will not send these records back.
     * Errors stop the loop and are only logged.
     */
    public void fromJSON_WS(String json, WorkersGroup workers, DictionaryList areas, CropClassesList crops) {
        try {
            JSONObject obj = new JSONObject(json);

            registeredBoxes.clear();

            JSONArray arr = obj.getJSONArray("registeredBoxes");
            for (int i = 0; i < arr.length(); i++) {

                Worker jsonWorker = workers.getWorkerByCode(arr.getJSONObject(i).getString("worker"));
                Date jsonDate = df.parse(arr.getJSONObject(i).getString("date"));
                Double jsonAmount = 1.0;
                if(arr.getJSONObject(i).has("amount")){
                    jsonAmount = arr.getJSONObject(i).getDouble("amount");
                }
                DictionaryItem jsonArea = areas.getItemByID(arr.getJSONObject(i).getInt("area"));
                CropClass jsonCropClass = crops.getCropClassByID(arr.getJSONObject(i).getInt("cropClass"));
                String jsonBoxCode = arr.getJSONObject(i).getString("boxCode");
                boolean jIsFrozen = true;
                RegisteredBox r = new RegisteredBox(jsonWorker, jsonDate, jsonAmount, jsonCropClass, jsonArea, 0d, jsonBoxCode);

                if (arr.getJSONObject(i).has("rat")) {
                    r.setRating(new BigDecimal(arr.getJSONObject(i).getString("rat")));
                }
                if (jIsFrozen) {
                    r.freezeRecord();
                } else {
                    r.unFreezeRecord();
                }
                registeredBoxes.add(r);
            }

        } catch (JSONException e) {
            Log.d("error!", e.toString());
        } catch (ParseException e) {
            Log.d("error!", e.toString());
        }

    }
    /**
     * @param cropClass Crop class
     * @param area      Area
     * @param amount    Amount to set
     */
    public void setCropInAreaAmount(CropClass cropClass, DictionaryItem area, Double amount) {
        // Matches by object identity (==) on area and crop class, unlike addDistinct's code
        // comparison, and ignores the date. Every match is overwritten with the amount, and if
        // none matches, one new record with price 0 is appended.
        boolean exists = false;
        for (RegisteredBox r : getRegisteredBoxes()) {
            if (r.getArea() == area && r.getCropClass() == cropClass) {
                r.setAmount(amount);
                exists = true;
            }
        }
        if (!exists) {
            registeredBoxes.add(new RegisteredBox(null, amount, cropClass, area, 0d));
        }
    }

    /**
     * Exports only records whose day equals formatedDate and that are not frozen. With skipNoCode,
     * records whose box code is null or empty are dropped too. rootElement is inserted as given,
     * and with no qualifying records the result is {"<rootElement>":[]}.
     */
    public String toJSON_WS(String rootElement, boolean skipNoCode, String formatedDate, boolean fullDate, GroupsList gr) {
        StringBuilder sb = new StringBuilder();
        boolean wasAtLeastOne = false;
        sb.append("{\"" + rootElement + "\":[");
        for (RegisteredBox rb : getRegisteredBoxesByDate(formatedDate)) {
            if (((rb.getBoxCode() != null && !rb.getBoxCode().equals("")) || !skipNoCode) && (!rb.isRecordFrozen())) {
                sb.append(rb.toJSON_WS(fullDate, gr));
                sb.append(",");
                wasAtLeastOne = true;
            }
        }
        if (wasAtLeastOne) {
            // Removes the trailing comma left by the last record; this is skipped when nothing was
            // appended, so the opening bracket stays.
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Compares strings, so formatedDate must use dt's yyyy-MM-dd form; any other form matches
     * nothing. The returned list is new, but it holds the same record objects.
     */
    public ArrayList<RegisteredBox> getRegisteredBoxesByDate(String formatedDate) {
        ArrayList<RegisteredBox> result = new ArrayList<>();
        for (RegisteredBox r : getRegisteredBoxes()) {
            if (dt.format(r.getDate()).equals(formatedDate)) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Builds display-only records from an already parsed array. Worker, area and crop class become
     * names, and "???" is used when the id key is absent or the lookup finds nothing. Rating
     * defaults to zero, and clearAll decides whether existing entries are dropped first.
     */
    public void fromJSON_BoxInfo(JSONArray arr, WorkersGroup workers, boolean clearAll, String objectName, DictionaryList areas, CropClassesList classes ) {
        try {
            if (clearAll) {
                registeredBoxes.clear();
            }
            for (int i = 0; i < arr.length(); i++) {
                Worker worker = null;
                DictionaryItem area = null;
                CropClass cropClass = null;
                BigDecimal boxRating = BigDecimal.ZERO;

                Date jsonDate = df.parse(arr.getJSONObject(i).getString("date"));

                if(arr.getJSONObject(i).has("idw")) {
                    worker = workers.getWorkerByID(arr.getJSONObject(i).getLong("idw"));
                }

                String workerName;
                if(worker!=null){
                    workerName = worker.toString();
                }else{
                    workerName = "???";
                }
                if(arr.getJSONObject(i).has("aId")) {
                    area = areas.getItemByID(arr.getJSONObject(i).getLong("aId"));
                }
                String areaName;
                if(area!=null){
                    areaName = area.name;
                }else{
                    areaName = "???";
                }
                if(arr.getJSONObject(i).has("cId")) {
                    cropClass = classes.getCropClassByID(arr.getJSONObject(i).getLong("cId"));
                }
                String className;
                if(cropClass != null){
                    className = cropClass.getName();
                }else{
                    className = "???";
                }

                String jsonBoxCode = arr.getJSONObject(i).getString("boxCode");

                if (arr.getJSONObject(i).has("rat")) {
                    // Here the rating is read as a double and passed to BigDecimal(double), which
                    // keeps the double's binary value: 0.1 becomes
                    // 0.1000000000000000055511151231257827... and not the string-parsed 0.1 used
                    // in fromJSON.
                    boxRating = new BigDecimal(arr.getJSONObject(i).getDouble("rat"));
                }
                RegisteredBox r = new RegisteredBox(jsonDate, workerName, areaName, className, jsonBoxCode);
                r.setRating(boxRating);
                registeredBoxes.add(r);
            }

        } catch (JSONException e) {
            Log.d("MCM", e.toString());
        } catch (ParseException e) {
            Log.d("MCM", e.toString());
        }
    }
}
