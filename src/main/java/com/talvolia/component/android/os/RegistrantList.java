package com.talvolia.component.android.os;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Registrants by "what"; safe to notify from the receive thread while the main thread registers.
 */
public class RegistrantList {
    private final ArrayList<Registrant> registrants = new ArrayList<>();

    public synchronized void add(Registrant r) {
        registrants.add(r);
    }

    /** Removes the registrants of the handler, and those already cleared. */
    public synchronized void remove(Handler h) {
        for (int i = registrants.size() - 1; i >= 0; i--) {
            Handler rh = registrants.get(i).getHandler();
            if (rh == null || rh == h) registrants.remove(i);
        }
    }

    public synchronized void remove(int what) {
        for (int i = registrants.size() - 1; i >= 0; i--) {
            if (registrants.get(i).getWhat() == what) registrants.remove(i);
        }
    }

    /** Notifies only the registrants of that what. */
    public synchronized void notifyResult(int what, Object result) {
        for (Registrant r : registrants) {
            if (r.getWhat() == what) r.notifyResult(result);
        }
    }
}
