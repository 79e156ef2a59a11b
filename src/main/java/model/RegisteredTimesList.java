/*
 * Keeps a list of RegisteredTime records and converts it to and from JSON in two shapes. The local
 * shape (toJSON/fromJSON) keeps freeze and edit state. The web-service shape
 * (toJSON_WS/fromJSON_WS) looks entries up by numeric ID. Both parsers clear the list and then
 * append each element through registerTime, so a failure partway keeps only the records read
 * before it. Day filtering compares each record's date, formatted as yyyy-MM-dd, with a string the
 * caller passes in.
 */
package model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredTimesList
{
    /**
     * Public and replaceable through setRegisteredTimes; every method reads the current reference,
     * so after a replacement all filtering and serializing work on the new list.
     */
    public ArrayList<RegisteredTime> registeredTimes = new ArrayList<RegisteredTime>();
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only format: a record at 14:05:09 formats to just its day, so every time on that day
     * matches the same formatedDate string.
     */
    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

    public RegisteredTimesList() {
    }

    public ArrayList<RegisteredTime> getRegisteredTimes() {
        return registeredTimes;
    }

    public void setRegisteredTimes(ArrayList<RegisteredTime> registeredTimes) {
        this.registeredTimes = registeredTimes;
    }

    public void registerTime(RegisteredTime rt) {
        registeredTimes.add(rt);
    }

    /**
     * ArrayList.remove drops only the first entry equal to rt; a record that is not in the list
     * leaves the list unchanged.
     */
    public void unregisterTime (RegisteredTime rt) {
        registeredTimes.remove(rt);
    }

    public String toJSON() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Set once any record is written, so the trailing comma is trimmed only then; an empty
        // list yields an empty registeredTimes array.
        boolean isAtLeastOneElement = false;
        sb.append("{\"registeredTimes\":[");
        for (RegisteredTime w : registeredTimes) {
            sb.append(w.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }
        if (isAtLeastOneElement) sb.setLength(sb.length() - 1);  //видаляємо кому
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Sends only the records dated formatedDate that are not frozen, each in its web-service form
     * with groupsList passed through.
     */
    public String toJSON_WS(String formatedDate, GroupsList groupsList){
        StringBuilder sb = new StringBuilder();
        boolean isAtLeastOneElement = false;
        sb.append("{\"registeredTimes\":[");
        for (RegisteredTime w : getRegisteredTimesByDate(formatedDate)) {
            if (!w.isRecordFrozen()) {
                sb.append(w.toJSON_WS(groupsList));
                sb.append(",");
                isAtLeastOneElement = true;
            }
        }
        if (isAtLeastOneElement) sb.setLength(sb.length() - 1);  //видаляємо кому
        sb.append("]}");
        return sb.toString();
    }


    /**
     * Lookups use the NotNull variants of the dictionaries. JSONException and ParseException are
     * logged and not rethrown, so records added before the failing element stay in the list.
     */
    public void fromJSON(String json, DictionaryList areas, DictionaryList workTypes, WorkersGroup workers)     {
        try {
            JSONObject obj = new JSONObject(json);
            // Clearing comes after the text parses but before the array is read. Malformed text
            // therefore leaves the old list intact, while a missing registeredTimes key leaves it
            // empty.
            registeredTimes.clear();
            JSONArray arr = obj.getJSONArray("registeredTimes");


            for (int i = 0; i < arr.length(); i++)
            {
                long profileID = 0;

                Worker jsonWorker = workers.getWorkerByCodeNotNull(arr.getJSONObject(i).getString("worker"));
                Date jsonDate = df.parse(arr.getJSONObject(i).getString("date"));
                String jsonAction = arr.getJSONObject(i).getString("action");

                DictionaryItem jsonArea;
                // An empty area string means no area. Otherwise the same field is read again as an
                // integer ID, and a non-numeric value throws JSONException.
                if (!arr.getJSONObject(i).getString("area").toString().equals("")) {
                    jsonArea = areas.getItemByIDNotNull(arr.getJSONObject(i).getInt("area"));
                } else {
                    jsonArea = null;
                }
                if (arr.getJSONObject(i).has("pid")) {
                    profileID = arr.getJSONObject(i).getLong("pid");
                }
                DictionaryItem jsonWorkType = workTypes.getItemByCodeNotNull(arr.getJSONObject(i).getString("workType"));
                boolean jsonWasModifiedManually = arr.getJSONObject(i).getBoolean("wasModifiedManually");
                boolean jsonFrozen = arr.getJSONObject(i).getBoolean("frozen");
                boolean jsonRegisteredForGroup;
                // A missing or non-boolean registeredForGroup is treated as false. frozen and
                // wasModifiedManually are read without a fallback, so an element without them ends
                // the parse.
                try {
                    jsonRegisteredForGroup = arr.getJSONObject(i).getBoolean("registeredForGroup");
                } catch (JSONException e) {
                    jsonRegisteredForGroup=false;
                }
                int jsonCountWorkers=0;
                if (arr.getJSONObject(i).has("countWorkers")) {
                    jsonCountWorkers = arr.getJSONObject(i).getInt("countWorkers");
                }
                boolean edited=false;

                // Read without a has check, so an element lacking this key ends the parse.
                int jsonRegisteredForGroupID = arr.getJSONObject(i).getInt("registeredForGroupID");

                RegisteredTime r = new RegisteredTime(jsonWorker, jsonDate, jsonAction, jsonArea, jsonWorkType,jsonWasModifiedManually,jsonRegisteredForGroup, jsonRegisteredForGroupID);
                // The before-modification fields are set only when edited is present and true.
                // Each is optional, defaulting to an empty action, a null date and ID 0.
                if (arr.getJSONObject(i).has("edited")) {
                    edited = arr.getJSONObject(i).getBoolean("edited");
                    if (edited) {
                        String actionBMod="";
                        Date dateTimeBMod = null;
                        long modificatorID=0;
                        if (arr.getJSONObject(i).has("actionBMod")) {
                                actionBMod = arr.getJSONObject(i).getString("actionBMod");
                            }
                            if (arr.getJSONObject(i).has("dateBMod")) {
                                dateTimeBMod = df.parse(arr.getJSONObject(i).getString("dateBMod"));
                            }
                            if (arr.getJSONObject(i).has("mod_id")) {
                                modificatorID = arr.getJSONObject(i).getLong("mod_id");
                            }
                        r.setActionBeforeMod(actionBMod);
                        r.setDateTimeBeforeMod(dateTimeBMod);
                        r.setModificatorID(modificatorID);
                    }
                }
                r.setEdited(edited);
                r.setProfileID(profileID);
                r.setCountWorkers(jsonCountWorkers);
                if(jsonFrozen) r.freezeRecord(); else r.unFreezeRecord();
                registerTime(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", "Error in RegisteredTimesList.fromJSON: " + e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e ("ParseException", "Error in RegisteredTimesList.fromJSON: " + e.toString());
        }
    }

    /**
     * The action is resolved from actionID through ActionType. Areas and work types are looked up
     * by numeric ID, and workers by code with the plain lookups. Only those five fields are
     * carried, and errors are logged as in fromJSON.
     */
    public void fromJSON_WS(String json, DictionaryList areas, DictionaryList workTypes, WorkersGroup workers)     {
        try {
            JSONObject obj = new JSONObject(json);


            registeredTimes.clear();
            JSONArray arr = obj.getJSONArray("registeredTimes");
            for (int i = 0; i < arr.length(); i++)
            {
                Worker jsonWorker = workers.getWorkerByCode(arr.getJSONObject(i).getString("worker"));
                Date jsonDate = df.parse(arr.getJSONObject(i).getString("date"));
                String jsonAction = ActionType.getActionByID(arr.getJSONObject(i).getInt("actionID"));

                DictionaryItem jsonArea;

                if (!arr.getJSONObject(i).getString("area").toString().equals("")) {
                    jsonArea = areas.getItemByID(arr.getJSONObject(i).getInt("area"));
                } else {
                    jsonArea = null;
                }

                DictionaryItem jsonWorkType = workTypes.getItemByID(arr.getJSONObject(i).getInt("workType"));
                // Since every record loaded here is frozen, toJSON_WS will not send any of them
                // back.
                boolean jsonFrozen = true; //всі записи – зафриховані.

                RegisteredTime r = new RegisteredTime(jsonWorker, jsonDate, jsonAction, jsonArea, jsonWorkType);
                if(jsonFrozen) r.freezeRecord(); else r.unFreezeRecord();
                registerTime(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", "Error in RegisteredTimesList.fromJSON_WS: " + e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e ("ParseException", "Error in RegisteredTimesList.fromJSON_WS: " + e.toString());
        }


    }

    /**
     * Returns a new list holding the same record objects, so editing the list leaves the stored
     * one alone, but editing a record changes it in both.
     */
    public ArrayList<RegisteredTime> getRegisteredTimesByDate(String formatedDate){
        ArrayList<RegisteredTime> result = new ArrayList<RegisteredTime>();
        for (RegisteredTime r : getRegisteredTimes()) {
            if (dt.format(r.getDateTime()).equals(formatedDate))
            {
                result.add(r);
            }
        }
        return result;
    }
}
