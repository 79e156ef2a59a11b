/*
 * Keeps the list of worker groups, gives new groups an id and a zero-padded code, and converts the
 * list to and from JSON. fromJSON rebuilds the groups by looking up each member code in the
 * workers group passed in. toJSON writes the stored form with its members, and toJSON_WS writes a
 * shorter form stamped with today's date. Lookups are linear scans in list order.
 */
package model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsList {
    private ArrayList<WorkersGroup> groups = new ArrayList<WorkersGroup>();
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date-only pattern that toJSON_WS uses for the data_gr field.
     */
    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A group that already has a code keeps its id and code, so an id is only assigned when the
     * code is null.
     */
    public void addGroup(WorkersGroup g) {
        if (g.getCode()==null) {
            // assign the next free id and a zero-padded code derived from it
            int maxId = 0;
            for (WorkersGroup wg : groups) {
                if (wg.getId() > maxId) {
                    maxId = wg.getId();
                }
            }
            // Example: existing ids 1 and 4 give id 5 and code 005; an empty list gives 1 and 001;
            // id 1000 gives code 1000, because %03d only pads to three digits.
            maxId++;
            g.setId(maxId);
            g.setCode(String.format("%03d", maxId));
        }
        groups.add(g);
    }

    public String[] getGroupsToArray() {
        String[] s = new String[groups.size()];
        int i = 0;
        for (WorkersGroup wg: groups) {
            s[i] = wg.toString();
            i++;
        }
        return s;
    }

    public WorkersGroup getGroupByString(String grStr) {
        if (groups.size()>0) {
            for (WorkersGroup group : groups) {
                if (group.toString().equals(grStr)) {
                    return group;
                }
            }
        }
        return null;
    }

    public ArrayList<WorkersGroup> getGroups() {
        return groups;
    }

    public String toJSON() {
        StringBuilder sb = new StringBuilder();
        boolean isAtLeastOneElement = false;

        // Every value, including id, is written as a quoted string, and the group's own text from
        // toJSONElement is followed by ]} to close the group object.
        sb.append("{\"groups\":[");
        for (WorkersGroup wg: groups) {
            sb.append("{\"name\":\"" + wg.getName() + "\",");
            sb.append("\"code\":\"" + wg.getCode() + "\",");
            sb.append("\"id\":\"" + String.valueOf(wg.getId()) + "\",");
            sb.append(wg.toJSONElement());
            sb.append("]},");
            isAtLeastOneElement = true;
        }

        // Drops the comma after the last group; with no groups the output is an empty groups
        // array.
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    public String toJSON_WS() {
        StringBuilder sb = new StringBuilder();
        boolean isAtLeastOneElement = false;

        sb.append("{\"groups\":[");
        for (WorkersGroup wg: groups) {
            sb.append("{\"name\":\"" + wg.getName() + "\",");
            sb.append("\"id\":\"" + String.valueOf(wg.getId()) + "\",");
            // The date is the date at the moment of serialization, not a value stored on the
            // group.
            sb.append("\"data_gr\":\"" + dt.format(new Date()) + "\"},");
            isAtLeastOneElement = true;
        }

        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }


    public void fromJSON(String json, DictionaryList areas, WorkersGroup workers) {
        try {
            // The string is parsed before the list is cleared, so unparsable input keeps the old
            // groups; a failure inside the loop keeps only the groups added before it.
            JSONObject obj = new JSONObject(json);
            groups.clear();

            JSONArray arr= obj.getJSONArray("groups");
            for(int i=0; i < arr.length(); i++){
                String jsonGroup = arr.getJSONObject(i).getString("name");
                String jsonCode = arr.getJSONObject(i).getString("code");
                // getInt also accepts the quoted id that toJSON writes, because org.json converts
                // numeric strings.
                int jsonID = arr.getJSONObject(i).getInt("id");

                WorkersGroup newGroup = new WorkersGroup(jsonGroup, jsonCode, jsonID);

                JSONArray arrWorkers= arr.getJSONObject(i).getJSONArray("workers");
                for(int j=0; j < arrWorkers.length(); j++){
                    String jsonWorker = arrWorkers.getJSONObject(j).getString("code");
                    // Worker codes not found in the workers group are skipped, so the rebuilt
                    // group holds only known workers.
                    Worker w = workers.getWorkerByCode(jsonWorker);
                    if (w!=null) {
                        newGroup.addToGroup(w);
                    }
                }

                groups.add(newGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeGroup(WorkersGroup wg) {
        groups.remove(wg);
    }

    public void updateGroupsNames(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            JSONArray arr = obj.getJSONArray("renamedGroups");
            for (int i = 0; i < arr.length(); i++) {
                String jsonName = arr.getJSONObject(i).getString("newName");
                int jsonID = arr.getJSONObject(i).getInt("id");

                for (WorkersGroup wg : this.getGroups()) {
                    // Every group with a matching id is renamed, and ids with no group are
                    // ignored.
                    if (wg.getId() == jsonID) {
                        wg.setName(jsonName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public WorkersGroup getGroupByID(int ID) {
        for(WorkersGroup group : getGroups()) {
            if (group.getId()==ID) {
                return group;
            }
        }
        return null;
    }

    public WorkersGroup getGroupByWorker(Worker worker) {
        for(WorkersGroup group : getGroups()) {
            for (Worker w : group.getWorkers()) {
                // Compares by reference, so the worker must be the same instance stored in the
                // group, not an equal copy.
                if (w==worker) {
                    return group;
                }
            }
        }
        return null;
    }

}
