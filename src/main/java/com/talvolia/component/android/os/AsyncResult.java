/*
 * Wraps the outcome of an asynchronous call that is carried in an Android Message. The message's
 * previous obj is kept as userObj, and the wrapper takes its place, holding a status, a result and
 * an exception.
 */
package com.talvolia.component.android.os;

import android.os.Message;

public class AsyncResult {

    public Object userObj;
    public Object status;
    public Object result;
    public Throwable exception;

    public static AsyncResult forMessage(Message m, Object status, Object r,
            Throwable ex) {
        // m.obj is read before it is replaced, so the caller's object survives as userObj.
        AsyncResult ret = new AsyncResult(m.obj, status, r, ex);
        m.obj = ret;
        return ret;
    }

    public static AsyncResult forMessage(Message m) {
        AsyncResult ret = new AsyncResult(m.obj, null, null, null);
        m.obj = ret;
        return ret;        
    }

    public AsyncResult(Object usobj, Object s, Object r, Throwable ex) {
        userObj = usobj;
        status = s;
        result = r;
        exception = ex;
    }
}
