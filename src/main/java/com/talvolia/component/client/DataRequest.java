/*
 * Holds one queued item for Client: the payload, its two callbacks, the timeout used for resend
 * timing, the attempt count and last send time, and the final status. PROCESS_REQUEST items stay
 * queued until they are matched or time out, while PROCESS_RESPONSE items are sent once.
 */
package com.talvolia.component.client;

public class DataRequest {
    public static final int PROCESS_REQUEST = 0;
    public static final int PROCESS_RESPONSE = 1;
 
    private Object       msgCallbak;
    /**
     * Passed to obtainTimeoutSendTime to work out the resend interval; it is not a deadline by
     * itself.
     */
    private long         timeout;
    /**
     * 0 means never sent, and getWaitTime then allows an immediate send.
     */
    private long         sendTime = 0;
    private int          sendCount = 0;
    private int          type = PROCESS_REQUEST;    
    private Object       packet = null;
    private IRequestCallback  callback = null;
    /**
     * The status delivered for this request, or FAILED when the client closed first; null while
     * it is pending. A sendDataSync caller waits for it.
     */
    private volatile ReqeustStatus result = null;

    public static DataRequest obtain(Object data, Object msgCallback, IRequestCallback callback, long timeout) {
        DataRequest dr = new DataRequest();
        dr.packet = data;
        dr.callback = callback;
        dr.msgCallbak = msgCallback;
        dr.timeout = timeout;
        return dr;
    }
    
    /**
     * Called by the send thread just before each transmission; getSendData compares the count with
     * the repeat limit.
     */
    public void updateSendStatus(long sendTime) {
        this.sendTime = sendTime;
        this.sendCount++; 
    }
    
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getPacket() {
        return packet;
    }

    public void setPacket(Object packet) {
        this.packet = packet;
    }

    public IRequestCallback getCallback() {
        return callback;
    }

    public void setCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    public Object getMsgCallbak() {
        return msgCallbak;
    }

    public void setMsgCallbak(Object msgCallbak) {
        this.msgCallbak = msgCallbak;
    }
    
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public ReqeustStatus getResult() {
        return result;
    }

    public void setResult(ReqeustStatus result) {
        this.result = result;
    }
    
}
