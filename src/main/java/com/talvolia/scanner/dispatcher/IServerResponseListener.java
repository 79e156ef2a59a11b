package com.talvolia.scanner.dispatcher;

import com.talvolia.component.client.ReqeustStatus;

/**
 * Gets what the decoder reports: a scan, its version, a setting's result, its capabilities.
 */
public interface IServerResponseListener {
    void handlerServerResponse(ReqeustStatus status, Object state, Object object);
}
