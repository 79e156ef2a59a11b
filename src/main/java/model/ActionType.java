/*
 * Names the four time-registration actions as string constants. It maps each name to a label
 * string resource, and maps between names and the numeric ids 1 to 4 in both directions.
 */
package model;

import com.maxcropdata.maxcropmobile.R;

public class ActionType {

    public static final String START_TIME = "START_TIME";
    public static final String START_ACCORD = "START_ACCORD";
    public static final String BREAK_TIME = "BREAK_TIME";
    public static final String STOP_TIME = "STOP_TIME";


    /**
     * Any string other than START_TIME, START_ACCORD and STOP_TIME, including BREAK_TIME, gets the
     * break label. The type must not be null, because equals is called on it.
     */
    public static int getActionLabelID(String type) {

        return type.equals(START_TIME) ? R.string.menu_start_time :
               type.equals(START_ACCORD) ? R.string.menu_start_accord :
               type.equals(STOP_TIME) ? R.string.menu_stop :
                    R.string.menu_break;
    }

    /**
     * Null and START_TIME both give 1, START_ACCORD gives 2 and BREAK_TIME gives 3. Any other
     * string, STOP_TIME included, gives 4.
     */
    public static int getActionID(String type) {

        return type == null || type.equals(START_TIME) ? 1 :
               type.equals(START_ACCORD) ? 2 :
               type.equals(BREAK_TIME) ? 3 : 4;
    }

    /**
     * Ids 1 to 3 map back to their constants, and every other number maps to STOP_TIME. As a
     * result, getActionByID(getActionID(null)) returns START_TIME.
     */
    public static String getActionByID(int ID) {

        return ID == 1 ? START_TIME :
               ID ==2 ? START_ACCORD :
               ID ==3 ? BREAK_TIME :
               STOP_TIME;
    }

}
