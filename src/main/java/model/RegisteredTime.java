/*
 * Models one time-clock event: a worker, a minute-precision timestamp, an action string such as
 * START_TIME or STOP_TIME, an area, a work type and optional group membership, with freeze state
 * inherited from CollectedData. When edited is set, setDateTime and setAction first copy the
 * current action and timestamp into the before-mod fields. toJSON and toJSON_WS then add those
 * fields under actionBMod, dateBMod and mod_id. setEdited(true) must therefore be called before
 * the setters for the earlier values to be captured.
 */
package model;

import android.content.Context;

import com.maxcropdata.maxcropmobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import layout.tools.Helper;

/**
 * The model of a single item in the registered timeGroups
 */
public class RegisteredTime extends CollectedData {
    private Worker worker;
    private Date dateTime;
    private String action;
    private String actionBeforeMod;
    private Date dateTimeBeforeMod;
    private DictionaryItem area;
    private DictionaryItem workType;
    /**
     * Both attemptToChange flags start false and are only read and written through their
     * accessors.
     */
    private boolean attemptToChange_WorkType = false;
    private boolean attemptToChange_Area = false;
    private int countWorkers;
    /**
     * Set by the second and third constructors; the first constructor and the no-argument one
     * leave it false.
     */
    private boolean wasModifiedManually;
    private boolean registeredForGroup;
    /**
     * Only meaningful while registeredForGroup is true; toJSON_WS sends 0 otherwise.
     */
    private int registeredForGroupID;
    private boolean edited = false;
    private long modificatorID;
    /**
     * Stays 0 unless setProfileID is called, and it is written as pid by both serializers.
     */
    private long profileID = 0;

    /**
     * One timestamp format serves both outputs and isEqualTo, so equality is judged to the second
     * as formatted.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Leaves every field at its default, so dateTime, action and worker are null until the setters
     * run.
     */
    public RegisteredTime(){

    }

    /**
     * Create a new record of registered time
     * @param worker The worker
     * @param dateTime The date and time
     * @param action The action done (start working, finish, ...)
     * @param area The Area
     * @param workType The workType
     */
    public RegisteredTime(Worker worker, Date dateTime, String action, DictionaryItem area, DictionaryItem workType) {
        this.worker = worker;
        // Stored through Helper.cutSeconds, the same path setDateTime uses, so constructed and
        // later-set times agree in precision.
        this.dateTime = Helper.cutSeconds(dateTime);
        this.action = action;
        this.area = area;
        this.workType = workType;
        // The explicit false matches the default; the other constructors set the group flag
        // themselves or leave it false.
        registeredForGroup = false;
    }

    /**
     * Create a new record of registered time
     * @param worker The worker
     * @param dateTime The date and time
     * @param action The action done (start working, finish, ...)
     * @param area The Area
     * @param workType The workType
     * @param wasModifiedManually marker if it was modified manually or not
     */
    public RegisteredTime(Worker worker, Date dateTime, String action, DictionaryItem area, DictionaryItem workType, Boolean wasModifiedManually) {
        this.worker = worker;
        this.dateTime = Helper.cutSeconds(dateTime);
        this.action = action;
        this.area = area;
        this.workType = workType;
        // Group fields are not set here, so the record is not registered for a group and its group
        // ID is 0.
        this.wasModifiedManually = wasModifiedManually;
    }

    /**
     * Create a new record of registered time
     * @param worker The worker
     * @param dateTime The date and time
     * @param action The action done (start working, finish, ...)
     * @param area The Area
     * @param workType The workType
     * @param wasModifiedManually marker if it was modified manually or not
     * @param registerForGroup Record collected as group work
     * @param registeredForGroupID Group id (used only when registeredForGroup is true)
     */
    public RegisteredTime(Worker worker, Date dateTime, String action, DictionaryItem area, DictionaryItem workType, Boolean wasModifiedManually, boolean registerForGroup, int registeredForGroupID) {
        this.worker = worker;
        this.dateTime = Helper.cutSeconds(dateTime);
        this.action = action;
        this.area = area;
        this.workType = workType;
        this.registeredForGroup = registerForGroup;
        this.registeredForGroupID = registeredForGroupID;
        this.wasModifiedManually = wasModifiedManually;
    }

    public String getActionBeforeMod() {
        return actionBeforeMod;
    }

    public void setActionBeforeMod(String actionBeforeMod) {
        this.actionBeforeMod = actionBeforeMod;
    }

    public Date getDateTimeBeforeMod() {
        return dateTimeBeforeMod;
    }

    public void setDateTimeBeforeMod(Date dateTimeBeforeMod) {
        this.dateTimeBeforeMod = dateTimeBeforeMod;
    }

    public boolean isWasModifiedManually() {
        return wasModifiedManually;
    }

    public void setWasModifiedManually(boolean wasModifiedManually) {
        this.wasModifiedManually = wasModifiedManually;
    }

    public long getProfileID() {
        return profileID;
    }

    public void setProfileID(long profileID) {
        this.profileID = profileID;
    }

    public Worker getWorker() {
        return worker;
    }

    public boolean isRegisteredForGroup() {
        return registeredForGroup;
    }

    public int getRegisteredForGroupID() {
        return registeredForGroupID;
    }

    /**
     * Flag and ID change together, keeping the ID in step with the flag toJSON_WS checks.
     */
    public void setRegisteredForGroup(boolean registeredForGroup, int groupID) {
        this.registeredForGroup = registeredForGroup;
        this.registeredForGroupID = groupID;
    }

    public DictionaryItem getArea() {
        return area;
    }

    public void setArea(DictionaryItem area) {
        this.area = area;
    }

    public DictionaryItem getWorkType() {
        return workType;
    }

    public void setWorkType(DictionaryItem workType) {
        this.workType = workType;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /***
     * Set the time/date of the RegisteredTime, removing seconds
     * @param dateTime
     */
    public void setDateTime(Date dateTime) {
        // Each edited change overwrites the snapshot, so it keeps only the state before the latest
        // change. With action START_TIME at 08:00, setDateTime(09:00) stores START_TIME at 08:00;
        // a second setDateTime(10:00) then stores START_TIME at 09:00.
        if(edited) {
            actionBeforeMod = action;
            dateTimeBeforeMod = this.dateTime;
        }
        this.dateTime = Helper.cutSeconds(dateTime);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        // The time is saved with the action so both before-mod fields describe the same earlier
        // state. Example: START_TIME changed to BREAK_TIME saves START_TIME, and a second change
        // to STOP_TIME saves BREAK_TIME.
        if(edited) {
            actionBeforeMod = this.action;
            dateTimeBeforeMod = this.dateTime;
        }
        this.action = action;
    }

    /**
     * Maps the four known action strings to localized labels and gives "???" for anything else;
     * action must be non-null, or equals throws.
     */
    public String getActionLabel(Context c){
        return
            (action.equals("START_TIME"))  ? c.getString(R.string.menu_start_time)  :
            (action.equals("START_ACCORD"))  ? c.getString(R.string.menu_start_accord)  :
            (action.equals("BREAK_TIME")) ? c.getString(R.string.menu_break):
            (action.equals("STOP_TIME"))  ? c.getString(R.string.menu_stop):"???";
    }

    /**
     * Writes every value as a quoted string, booleans and numbers included, and values are not
     * escaped. A null worker, area or work type becomes "", area is written by id and work type by
     * code. The before-mod block appears only when edited is true and a snapshot exists.
     */
    public String toJSON() throws Exception{
        StringBuilder sb = new StringBuilder();
        if(worker != null){
            sb.append("{\"worker\":\"" + worker.getCode() + "\",");
        }else{
            sb.append("{\"worker\":\"\",");
        }
        sb.append("\"date\":\"" + df.format(dateTime) + "\",\"action\":\"" + action + "\",");
        if(area != null){
            sb.append("\"area\":\"" + area.getId() + "\",");
        }else{
            sb.append("\"area\":\"\",");
        }
        if(workType != null){
            sb.append("\"workType\":\"" + workType.getCode() + "\",");
        }else{
            sb.append("\"workType\":\"\",");
        }
        sb.append("\"wasModifiedManually\":\"" + String.valueOf(wasModifiedManually) + "\",");

        sb.append("\"frozen\":\"" + String.valueOf(isRecordFrozen()) + "\",");
        sb.append("\"countWorkers\":\"" + String.valueOf(countWorkers) + "\",");
        sb.append("\"registeredForGroupID\":\"" + String.valueOf(registeredForGroupID) + "\",");
        sb.append("\"pid\":\"");
        sb.append(profileID);
        sb.append("\",");
        sb.append("\"edited\":\"");
        sb.append(String.valueOf(edited));
        sb.append("\",");
        if(edited && dateTimeBeforeMod != null) {
            sb.append("\"actionBMod\":\"");
            sb.append(actionBeforeMod);
            sb.append("\",");
            sb.append("\"dateBMod\":\"");
            sb.append(df.format(dateTimeBeforeMod));
            sb.append("\",");
            sb.append("\"mod_id\":\"");
            sb.append(String.valueOf(this.getModificatorID()));
            sb.append("\",");
        }
        sb.append("\"registeredForGroup\":\"" + String.valueOf(registeredForGroup) + "\"}");
        return sb.toString();
    }


    public String toJSON_WS(GroupsList groupsList) {
        StringBuilder sb = new StringBuilder();
        // Reads worker.getCode() without a null check, so worker must be set before this call,
        // unlike in toJSON.
        sb.append("{\"worker\":\"" +worker.getCode() + "\",\"dateTime\":\"" + df.format(dateTime) + "\",");
        // Group id and name are sent only when the flag is set and groupsList resolves the ID.
        // Otherwise groupId is "0" with an empty name.
        if(isRegisteredForGroup() && groupsList.getGroupByID(getRegisteredForGroupID())!= null) {
            sb.append("\"groupId\":\"" + getRegisteredForGroupID() + "\",");
            sb.append("\"groupName\":\"" + groupsList.getGroupByID(getRegisteredForGroupID()).getName() + "\",");
        }else{
            sb.append("\"groupId\":\"0\",");
            sb.append("\"groupName\":\"\",");
        }
        // The action string is sent as its numeric ID from ActionType.getActionID, and the
        // before-mod action below is converted the same way.
        sb.append("\"actionId\":\"" + ActionType.getActionID(action) + "\",");
        sb.append("\"pid\":\"");
        sb.append(profileID);
        sb.append("\",");
        sb.append("\"edited\":\"");
        sb.append(String.valueOf(edited));
        sb.append("\",");
        if(edited && dateTimeBeforeMod != null) {
            sb.append("\"actionBMod\":\"");
            sb.append(ActionType.getActionID(actionBeforeMod));
            sb.append("\",");
            sb.append("\"dateBMod\":\"");
            sb.append(df.format(dateTimeBeforeMod));
            sb.append("\",");
            sb.append("\"mod_id\":\"");
            sb.append(String.valueOf(this.getModificatorID()));
            sb.append("\",");
        }
        // Sends area and work type by id, with "0" when either is null; toJSON writes the work
        // type by code instead.
        if(area !=null){
            sb.append("\"areaId\":\"" + area.getId() + "\",");
        }else{
            sb.append("\"areaId\":\"0\",");
        }

        if(workType !=null){
            sb.append("\"workTypeId\":\"" + workType.getId() + "\"}");
        }else{
            sb.append("\"workTypeId\":\"0\"}");
        }

        return sb.toString();
    }

    /**
     * Matches on work type id, area id, timestamp formatted by df, and action, ignoring worker,
     * group and counts. Both records need non-null work type, area, dateTime and action.
     */
    public boolean isEqualTo(RegisteredTime r){
        return 	(this.getWorkType().getId() == r.getWorkType().getId()) &&
                (this.getArea().getId() == r.getArea().getId()) &&
                (df.format(this.getDateTime()).equals(df.format(r.getDateTime()))) &&
                (this.getAction().equals(r.getAction()));
    }

    public int getCountWorkers() {
        return countWorkers;
    }

    public void setCountWorkers(int countWorkers) {
        this.countWorkers = countWorkers;
    }

    public boolean isAttemptToChange_WorkType() {
        return attemptToChange_WorkType;
    }

    public void setAttemptToChange_WorkType(boolean attemptToChange_WorkType) {
        this.attemptToChange_WorkType = attemptToChange_WorkType;
    }

    public boolean isAttemptToChange_Area() {
        return attemptToChange_Area;
    }

    public void setAttemptToChange_Area(boolean attemptToChange_Area) {
        this.attemptToChange_Area = attemptToChange_Area;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public long getModificatorID() {
        return modificatorID;
    }

    public void setModificatorID(long modificatorID) {
        this.modificatorID = modificatorID;
    }
}
