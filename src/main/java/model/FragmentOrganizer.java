/*
 * Tracks screen navigation as a current fragment and mode pair plus a stack of earlier pairs.
 * updateHistory pushes the current pair and records the new one. goBack pops the last pair and
 * makes it current. goBack also sets the ignoreNextUpdate flag, which makes the next updateHistory
 * call a no-op.
 */
package model;

import java.util.Stack;

    public class FragmentOrganizer {
    public static final String MODE_CLASS = "CLASS";
    public static final String MODE_MANAGE_GROUP = "MANAGE_GROUP";
    public static final String MODE_CREATE_GROUP = "CREATE_GROUP";
    public static final String MODE_AREA = "AREA";
    public static final String MODE_WORK_TYPE = "WORK_TYPE";
    public static final String MODE_SINGLE_WORKER = "SINGLE_WORKER";
    public static final String MODE_SERVER_SETTINGS = "SERVER_SETTINGS";
    public static final String MODE_ACTION = "ACTION";
    public static final String MODE_REGISTER_BOXES = "REGISTER_BOXES";
    public static final String MODE_REGISTER_BOXES_RETURN = "REGISTER_BOXES_RETURN";
    public static final String MODE_START_TIME = "START_TIME";
    public static final String MODE_STOP_TIME = "STOP_TIME";
    public static final String MODE_BREAK_TIME = "BREAK_TIME";
    public static final String MODE_START_ACCORD = "START_ACCORD";
    public static final String MODE_CLASS_ALL = "CLASS_ALL";


    private HistoryItem actFragment;
    private Stack<HistoryItem> fragments = new Stack<HistoryItem>();
    private boolean ignoreNextUpdate = false;

    public FragmentOrganizer() {

    }

    public class HistoryItem {
        public String curFragment;
        public String curMode;

        public HistoryItem(String fragment, String mode) {
            this.curFragment = fragment;
            this.curMode = mode;
        }
    }

    public HistoryItem getActFragment() {
        return actFragment;
    }

    /**
     * Example: update(A) then update(B) leaves stack [A] with B current; goBack returns A and
     * makes it current with an empty stack, and the next update(A) is skipped instead of pushing A
     * a second time.
     */
    public void updateHistory(String newFragment, String newMode) {
        if (!ignoreNextUpdate) {
            if (actFragment != null) {
                // A copy is pushed, so the stack never shares an object with actFragment.
                this.fragments.push(new HistoryItem(actFragment.curFragment, actFragment.curMode));
            }
            actFragment = new HistoryItem(newFragment, newMode);
        } else {
            ignoreNextUpdate = false;
        }
    }

    public void setIgnoreNextUpdate(boolean v) {
        ignoreNextUpdate = v;
    }

    /**
     * When the stack is empty it returns null and leaves the current pair and the flag unchanged.
     */
    public HistoryItem goBack() {
        if (fragments.size()>0) {
            HistoryItem item = fragments.pop();

            actFragment = new HistoryItem(item.curFragment, item.curMode);
            ignoreNextUpdate = true;
            return item;
        } else {
            return null;
        }
    }
}
