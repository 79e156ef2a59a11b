/*
 * Registers server-response listeners; dispatchServerResponse takes the same status, state and
 * object a listener receives, and returns a boolean.
 */
package com.talvolia.scanner.dispatcher;

import com.talvolia.component.client.ReqeustStatus;

public interface BaseDispatcher {
    void registerServerResponseListener(IServerResponseListener listener);

    void unregisterServerResponseListener(IServerResponseListener listener);

    boolean dispatchServerResponse(ReqeustStatus status, Object state, Object object);
}
