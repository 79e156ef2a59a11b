/*
 * The three outcomes reported for a request to callbacks and listeners.
 */
package com.talvolia.component.client;

public enum ReqeustStatus {
    SUCCESSED,
    FAILED,
    TIMEOUT
}
