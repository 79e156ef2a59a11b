/*
 * Declares the hooks a concrete protocol supplies, grouped into byte transforms, frame parsing,
 * reply matching, resend timing and result reporting; the interface itself fixes no order of
 * calls.
 */
package com.talvolia.component.client;

import java.util.LinkedList;

/**
 * The protocol side of a Client: encoding, parsing, reply matching, retry timing and reporting.
 */
public interface IExtendClient {
    int obtainRepeatSendCount();

    byte[] decodeReceiveData(byte[] receiveData);

    byte[] encodeSendData(Object send);

    /**
     * The returned ResolveResult gives the position reached in buffer and a SUCCESS, ERROR, EMPTY
     * or WAIT status, with the object read.
     */
    ResolveResult resolveReceiveData(byte[] buffer, int to);

    boolean findRequestData(DataRequest data, Object receive);

    void describeSendingData(DataRequest data, int size, int sendedSize);

    void describeSendedData(IRequestCallback callback, ReqeustStatus requestStatus, Object sendPacket, Object receivePacket);

    void describeOpenResult(int openResult);

    void describeCloseResult(int closeResult);

    void describeSendResult(int size, Object send);

    void describeReceiveResult(int size);

    long obtainCurrentTimeMillis();

    /**
     * Receives the number of sends so far alongside the timeout, and returns a time.
     */
    long obtainTimeoutSendTime(int sendedCount, long timeout);

    DataRequest initSendData(DataRequest data);

    void sendDataResult(Object msgCallback, ReqeustStatus status, Object send, Object receive);

    boolean isRejectToResolve(LinkedList<DataRequest> writeQueue);
}
