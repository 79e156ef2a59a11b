package com.talvolia.component.android.os;

import android.os.Handler;
import android.os.Message;

/**
 * A handler registered for one "what": each result reaches it as a Message of that what whose obj
 * is an AsyncResult holding the registrant's object and the result.
 */
public class Registrant {
    private Handler handler;
    private final int what;
    private Object userObj;

    public Registrant(Handler h, int what, Object obj) {
        this.handler = h;
        this.what = what;
        this.userObj = obj;
    }

    public void clear() {
        handler = null;
        userObj = null;
    }

    public Handler getHandler() {
        return handler;
    }

    public int getWhat() {
        return what;
    }

    public void notifyResult(Object result) {
        Handler h = handler;
        if (h != null) {
            Message msg = Message.obtain(h, what, userObj);
            AsyncResult.forMessage(msg, null, result, null);
            h.sendMessage(msg);
        }
    }
}
