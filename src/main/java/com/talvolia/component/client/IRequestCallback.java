package com.talvolia.component.client;

/**
 * Gets the outcome of a request: the packet sent and the reply, if any.
 */
public interface IRequestCallback {
    void response(ReqeustStatus status, Object send, Object receive);
}
