/*
 * Holds a scanner profile's ID, name and PIN and formats them as JSON in three ways. One is a bare
 * id member to embed in another object, one a single-field profileID object, and one a full object
 * with id, name and pin. goLog prints the ID and name with the PIN masked.
 */
package model;

import android.util.Log;

@SuppressWarnings("unused")
public class ScannerProfile {
    private long ID;
    private String name;
    private String PIN;

    public ScannerProfile(long ID, String name, String PIN) {
        this.ID = ID;
        this.name = name;
        this.PIN = PIN;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    /**
     * Returns a member fragment without braces, for the caller to place inside its own object.
     */
    public String getIDtoJSON() {
        return "\"id\":\"" + getID() + "\"";
    }

    public String getIDtoJSON_WS() {
        return "{\"profileID\":\"" + getID() + "\"}";
    }


    public String toJSON() {
        return "{" +
                JsonStruct.getAsJsonPar("id") +
                JsonStruct.getAsJsonVal(String.valueOf(getID())) + "," +

                JsonStruct.getAsJsonPar("name") +
                JsonStruct.getAsJsonVal(getName()) + "," +

                JsonStruct.getAsJsonPar("pin") +
                JsonStruct.getAsJsonVal(getPIN()) + "}";
    }

    public void goLog() {
        Log.d("MCM", String.valueOf(getID()) +", " + getName() +", ****");
    }
}
