/*
 * Runs a request and reply exchange over an abstract channel that subclasses provide through open,
 * close, send and receive. An IExtendClient supplies the encoding, parsing, matching, timing and
 * reporting. openClient starts one send thread and one receive thread, and sendData queues a
 * DataRequest and wakes the send thread. The send thread sends queued responses first, then
 * resends the head request on the extension's intervals until its send count runs out. Incoming
 * bytes are buffered and parsed in onReceiveData, and handlerResponseForRequest matches a reply to
 * a pending request. Every delivered result calls notifyAll on this object, so sendDataSync
 * callers can check their request again.
 */
package com.talvolia.component.client;

import com.talvolia.scanner.util.LogUtil;

import java.util.Arrays;
import java.util.LinkedList;

public abstract class Client implements IBaseClient {

    private String mTag = getClass().getSimpleName();
    
    /**
     * Set through initClient before openClient; most methods call it without a null check.
     */
    private IExtendClient mIExtendClient = null;
    private ReceiveThread mReceiveThread = null;
    private SendThread mSendThread = null;
    /**
     * Requests waiting for a matching reply. One stays here until it is matched, times out or is
     * cleared by closeClient, and the list is locked on itself when it is changed.
     */
    private LinkedList<DataRequest> mRequestList = null;
    /**
     * Items whose type is not PROCESS_REQUEST; each is removed when picked and sent once, ahead of
     * any request.
     */
    private LinkedList<DataRequest> mResponseList = null;
    /**
     * Received bytes the parser has not yet consumed, or null when there are none; only
     * onReceiveData reads or writes it.
     */
    private byte[] mRemainBuffer = null;
    /**
     * Serializes openClient against closeClient; sync and interrupt use the monitor on this
     * instead.
     */
    private Object mLock = new Object();
    
    public Client() {
        mRequestList = new LinkedList<DataRequest>();
        mResponseList = new LinkedList<DataRequest>();
    }
    
    public void initClient(IExtendClient iExtendClient) {
        mIExtendClient = iExtendClient;
    }

    /**
     * Returns open()'s value, or -1 when open throws. Every value goes to describeOpenResult, but
     * only 0 starts the threads and calls onOpenDone.
     */
    public final int openClient() {

        int result = -1;
        synchronized (mLock) {

            try {
                result = open();
            } catch (Exception e) {
                e.printStackTrace();
                onException("open", e);
            }
            mIExtendClient.describeOpenResult(result);
            if (result == 0) {
                //start send and receive
                mSendThread = new SendThread(this);
                mSendThread.start();
                mReceiveThread = new ReceiveThread(this);
                mReceiveThread.start();
                onOpenDone();
            }
            return result;
        }
    }

    /**
     * Threads are stopped before close(). Both queues are then cleared, so pending requests never
     * receive a result callback; a caller blocked in sendDataSync for one of them returns false.
     */
    public final int closeClient() {

        int result = -1;
        synchronized (mLock) {
            //stop send
            if (mSendThread != null) {
                // stopThread clears the flag and wakes the thread without joining it, so a send
                // already under way can still finish after this.
                mSendThread.stopThread();
                mSendThread = null;
            }
            //stop receive
            if (mReceiveThread != null) {
                // The receive thread stops only after its current receive() call and one-second
                // sleep return.
                mReceiveThread.stopThread();
                mReceiveThread = null;
            }
            try {
                result = close();
            } catch (Exception e) {
                e.printStackTrace();
                onException("close", e);
            }
            mIExtendClient.describeCloseResult(result);
            synchronized (mRequestList) {
                for (DataRequest dr : mRequestList) dr.setResult(ReqeustStatus.FAILED);
                mRequestList.clear();                
            }
            synchronized (mResponseList) {
                for (DataRequest dr : mResponseList) dr.setResult(ReqeustStatus.FAILED);
                mResponseList.clear();                
            }
            // Runs after the requests are marked FAILED, so sendDataSync callers wake and see a
            // non-null result.
            interrupt();
            onCloseDone();
            return result;
        }
    }

    /**
     * Each overload calls the five-argument sendData; the non-sync ones pass timeout 0 and return
     * without waiting.
     */
    public final boolean sendData(Object data) {
        return sendData(data, null, null, 0, false);
    }
    
    public final boolean sendData(Object data, IRequestCallback callback) {
        return sendData(data, null, callback, 0, false);
    }
    
    public final boolean sendData(Object data, Object msgCallback) {
        return sendData(data, msgCallback, null, 0, false);
    }

    public final boolean sendData(Object data, Object msgCallback, IRequestCallback callback) {
        return sendData(data, msgCallback, callback, 0, false);
    }
    
    public final boolean sendDataSync(Object data, IRequestCallback callback) {
        return sendData(data, null, callback, 0, true);
    }
    
    public final boolean sendDataSync(Object data, Object msgCallback) {
        return sendData(data, msgCallback, null, 0, true);
    }   
    
    /**
     * The timeout goes to the request for resend timing through obtainTimeoutSendTime; it does not
     * limit how long sync waits.
     */
    public final boolean sendDataSync(Object data, IRequestCallback callback, long timeout) {
        return sendData(data, null, callback, timeout, true);
    } 

    /**
     * If canSend() is false, the callbacks get FAILED at once. With isSync the caller blocks with
     * no time limit until this request's result is delivered; it gets false when the client closes
     * first or its thread is interrupted.
     */
    public final boolean sendData(Object data, Object msgCallback, IRequestCallback callback, long timeout, boolean isSync) {

        if (canSend()) {            
            DataRequest dr = onSendData(data, msgCallback, callback, timeout);
            if (isSync) {
                return sync(dr);
            }
            return true;
        } else {
            sendDataResultInteral(callback, msgCallback, ReqeustStatus.FAILED, data, null);
            return false;
        }
    }

    /**
     * Removes the oldest pending request that findRequestData pairs with the received object and
     * reports SUCCESSED for it. It returns false and leaves the queue unchanged when nothing
     * matches.
     */
    public boolean handlerResponseForRequest(Object receive) {
        DataRequest dr = findAndRemoveRequestFromList(receive);
        if (dr != null) {
            // The result is set before the callbacks run, so a sync caller woken by interrupt()
            // sees it.
            dr.setResult(ReqeustStatus.SUCCESSED);
            sendDataResultInteral(dr.getCallback(), dr.getMsgCallbak(), ReqeustStatus.SUCCESSED, dr
                    .getPacket(), receive);
            return true;
        }
        return false;
    }


    /**
     * Loops on wait() because every notifyAll wakes all callers, whichever request got its result.
     * It returns true for SUCCESSED and TIMEOUT and false only for FAILED.
     */
    private boolean sync(DataRequest dr) {
        synchronized (this) {
            try {
                while (dr.getResult() == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that wait() cleared, so code further up can still
                // see it.
                Thread.currentThread().interrupt();
                return false;
            }
            return dr.getResult() != ReqeustStatus.FAILED;
        }
    }
    
    private void interrupt() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Decodes a chunk and appends it to the leftover bytes, then parses. For example, 3 leftover
     * bytes plus a 5-byte chunk give an 8-byte buffer parsed from offset 0. An exception from
     * decoding or parsing is printed and swallowed, and the buffer keeps whatever it held at that
     * point.
     */
    protected void onReceiveData(Object obj) {
        try {
            byte[] recvData = mIExtendClient.decodeReceiveData((byte[])obj);
            int recvLen = recvData.length;
            if (mRemainBuffer == null) {
                mRemainBuffer = recvData;
            } else {
                int srcLen = mRemainBuffer.length;
                mRemainBuffer = Arrays.copyOf(mRemainBuffer, srcLen + recvLen);
                System.arraycopy(recvData, 0, mRemainBuffer, srcLen, recvLen);
            }
            // When the extension declines to resolve against the current requests, the whole
            // buffer is parsed once, the result is ignored and the buffer is dropped.
            if (mIExtendClient.isRejectToResolve(mRequestList)) {
                mIExtendClient.resolveReceiveData(mRemainBuffer, 0);
                mRemainBuffer = null;
                return;
            }
            // Each pass parses from offset 0 and drops the consumed prefix. For example, a 10-byte
            // buffer with position 6 keeps 4 bytes. WAIT keeps the rest for the next read.
            // Statuses other than SUCCESS and WAIT still drop the consumed bytes. Parsing goes on
            // while bytes remain and the last pass consumed some.
            for (ResolveResult rr; true;) {                
                rr = mIExtendClient.resolveReceiveData(mRemainBuffer, 0);     
                if (rr.getPosition() >= mRemainBuffer.length) {
                    mRemainBuffer = null;
                } else {
                    mRemainBuffer = Arrays.copyOfRange(mRemainBuffer, rr.getPosition(), mRemainBuffer.length);  
                }
                if (rr.getStatus() == ResolveResult.ResolveStatus.SUCCESS) {
                    try {
                        // A failure while handling one parsed object is printed, and parsing goes
                        // on with the bytes that remain.
                        handlerReceiveData(rr.getObject());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                } else if (rr.getStatus() == ResolveResult.ResolveStatus.WAIT) {
                    break;
                }
                if (mRemainBuffer == null || rr.getPosition() == 0) {
                    break;
                }                  
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no send thread is running, before openClient or after closeClient; the
     * request then stays queued.
     */
    private final void notifySend() {
        if (mSendThread != null) {
            mSendThread.notifyThread();
        }
    }

    /**
     * obtain always sets the type to PROCESS_REQUEST, so the type is read after initSendData,
     * which is the only step here that can route an item to the response list.
     */
    private DataRequest onSendData(Object data, Object msgCallback, IRequestCallback callback, long timeout) {

        DataRequest dr = DataRequest.obtain(data, msgCallback, callback, timeout);
        mIExtendClient.initSendData(dr);
        if (dr.getType() == DataRequest.PROCESS_REQUEST) {
            synchronized (mRequestList) {
                mRequestList.add(dr);
            }
        } else {
            synchronized (mResponseList) {
                mResponseList.add(dr);
            }
        }
        notifySend();
        return dr;
    }    
    
    /**
     * Gives the milliseconds left before a request may be resent, or 0 when it was never sent or
     * its interval has passed. For example, a request sent 300 ms ago with a 1000 ms interval
     * gives 700, and one sent 1200 ms ago gives 0.
     */
    private long getWaitTime(int sendedCount, long sendTime, long timeout) {
        long waitTime = 0;
        if (sendTime != 0) {
            long time = mIExtendClient.obtainCurrentTimeMillis() - sendTime;
            long resendTime = mIExtendClient.obtainTimeoutSendTime(sendedCount, timeout);
            if (time < resendTime) {
                waitTime = resendTime - time; 
            }
            
        }
        return waitTime;
    }

    /**
     * A response is removed from its list when picked, but the head request is only peeked so it
     * can be resent. While the head request must wait, the loop repeats without sleeping. It
     * returns haveNext false only when both lists are empty.
     */
    private SendStatus getSendData() {
        boolean isWait = false;
        DataRequest send = null;
        do {
            synchronized (mResponseList) {
                send = mResponseList.poll();
            }
            if (null == send) {
                synchronized (mRequestList) {
                    send = mRequestList.peek();
                }
                if (null == send) {
                    return new SendStatus(false, null);
                } else {
                    if (getWaitTime(send.getSendCount(), send.getSendTime(), send.getTimeout()) > 0) {
                        isWait = true;
                    } else {
                        isWait = false;
                    }
                    // With a repeat count of 3, a request with sendCount 3 and no wait left gets
                    // TIMEOUT, while one with sendCount 2 is sent again.
                    if (send.getSendCount() > mIExtendClient.obtainRepeatSendCount() - 1 && !isWait) {
                        send.setResult(ReqeustStatus.TIMEOUT);
                        sendDataResultInteral(send.getCallback(), send.getMsgCallbak(),
                                ReqeustStatus.TIMEOUT, send.getPacket(), null);
                        synchronized (mRequestList) {
                            mRequestList.remove(send);
                            send = mRequestList.peek();
                        }
                        // The next request is checked from the start, against its own interval
                        // and count.
                        isWait = true;

                    }
                }
            }
            if (!isWait) {
                // Reports each item once, just before it is sent, with the queue sizes read at
                // that moment.
                mIExtendClient.describeSendingData(send, mRequestList.size(), mResponseList.size());
            }
        } while(isWait);
        
        return new SendStatus(true, send);
    }
    

    private DataRequest findAndRemoveRequestFromList(Object receive) {
        synchronized (mRequestList) {
            int s = mRequestList.size();
            DataRequest dr;
            for (int i = 0; i < s; i++) {
                dr = mRequestList.get(i);
                if (mIExtendClient.findRequestData(dr, receive)) {
                    mRequestList.remove(i);
                    return dr;
                }
            }
            return null;
        }
    }
    
    /**
     * Reports the result to the extension, then to the direct callback, then to the message
     * callback through the extension, and finally wakes sync callers. It runs on the thread that
     * produced the result: the sendData caller when canSend fails, the send thread on timeout or a
     * sent response, and the caller of handlerResponseForRequest on a match.
     */
    private void sendDataResultInteral(IRequestCallback callback, Object msgCallback, ReqeustStatus reqeustStatus,
            Object sendPacket, Object receivePacket) {
        mIExtendClient.describeSendedData(callback, reqeustStatus, sendPacket, receivePacket);
        mIExtendClient.describeSendedData(callback, reqeustStatus, sendPacket, receivePacket);
        if (callback != null) {
            callback.response(reqeustStatus, sendPacket, receivePacket);
        }
        if (msgCallback != null) {
            mIExtendClient.sendDataResult(msgCallback, reqeustStatus, sendPacket, receivePacket);
        }
        interrupt();
    }
    
    /**
     * openClient treats only 0 from open as success, SendThread treats a positive send result as
     * delivered, and the close and receive values are only reported.
     */
    protected abstract int open() throws Exception;
    protected abstract int close() throws Exception;
    protected abstract int send(byte[] buffer) throws Exception;
    protected abstract int receive() throws Exception;

    private class SendThread extends Thread {

        private Client client = null;
        private volatile boolean running = false;
        /**
         * Records a notifyThread that arrived while the thread was busy, so the next empty pass
         * does not sleep through it; cleared after each empty pass.
         */
        private boolean notified = false;

        public SendThread(Client client) {
            this.client = client;
            this.running = true;
        }

        public void notifyThread() {
            synchronized (this) {
                notified = true;
                notify();
            }
        }

        public void stopThread() {
            // running is cleared before notify, so a woken thread leaves its loop, and a thread
            // that has not yet reached its wait sees false at the check.
            this.running = false;
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {

            for (SendStatus sendStatus; running; ) {
                int result = -1;
                sendStatus = getSendData();
                if (sendStatus.send != null) {
                    // The send time and count are updated before encoding, so getWaitTime measures
                    // the next interval from this attempt.
                    sendStatus.send.updateSendStatus(mIExtendClient.obtainCurrentTimeMillis());
                    byte[] data = mIExtendClient.encodeSendData(sendStatus.send.getPacket());
                    
                    try {
                        result = this.client.send(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onException("send", e);
                    }
                    mIExtendClient.describeSendResult(result, sendStatus.send.getPacket());
                    // Only response items get a result here; requests wait in the list for a reply
                    // or time out in getSendData. A response whose send returns 0 or less gets no
                    // result.
                    if (result > 0 && sendStatus.send.getType() == DataRequest.PROCESS_RESPONSE) {
                        sendStatus.send.setResult(ReqeustStatus.SUCCESSED);
                        sendDataResultInteral(sendStatus.send.getCallback(), sendStatus.send.getMsgCallbak(),
                                ReqeustStatus.SUCCESSED, sendStatus.send.getPacket(), null);
                    }                    
                }
                // haveNext is false only when both queues were empty. The thread then sleeps until
                // notifySend or stopThread, unless a notifySend came since the queues were read.
                if (!sendStatus.haveNext) {            
                    synchronized (this) {                    
                        try {
                            if (!notified && running) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        notified = false;
                    }
                }
            
            }
        }

    }
    
    /**
     * Calls receive() in a loop and passes only its return value to describeReceiveResult; an
     * exception makes that value 0.
     */
    private class ReceiveThread extends Thread {
        private Client client = null;
        private volatile boolean running = false;    
        
        public ReceiveThread(Client client) {
            this.client = client;
            this.running = true;      
            LogUtil.i("ReceiveThread", "ReceiveThread start ");
        }      
        
        public void stopThread() {
            LogUtil.i("ReceiveThread", "ReceiveThread stop ");
            this.running = false;          
        }
        
        @Override
        public void run() {            
            while(running) {
                int result = 0;
                try {
                    result = this.client.receive();                    
                } catch (Exception e) {
                    e.printStackTrace();
                    onException("ReceiveThread receive Exception", e);
                }
              
                try {
                    // The pause follows every receive, so receive() runs at most once a second.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    onException("ReceiveThread receive InterruptedException", e);            
                }                
                mIExtendClient.describeReceiveResult(result);
            }
            
        }
    }

    /**
     * haveNext is false only when both lists were empty, and send is then null.
     */
    private class SendStatus {
        SendStatus(boolean haveNext, DataRequest send) {
            this.haveNext = haveNext;
            this.send = send;
        }
        boolean haveNext;
        DataRequest send;
    }
}
