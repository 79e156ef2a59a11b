package com.talvolia.component.client;

/**
 * What a concrete client adds to Client: its state and what it does with received data.
 */
public interface IBaseClient {
    boolean isOpen();

    boolean canSend();

    void onOpenDone();

    void onCloseDone();

    void handlerReceiveData(Object receive);

    void onException(String className, Exception e);
}
