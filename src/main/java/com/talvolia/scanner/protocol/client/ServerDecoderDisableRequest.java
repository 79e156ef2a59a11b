/*
 * Builds a request whose packet id is chosen from a flag fixed at construction. It sends no
 * payload and expects a reply under response id 208.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Decoder Disable
 * Send 233 when open, 234 otherwise
 */
public class ServerDecoderDisableRequest extends Packet {

    private boolean open;
    public static final int RESPONSE_ID = 208;//d0

    public ServerDecoderDisableRequest(boolean open){
        this.open = open;
    }

    @Override
    public int obtainPacketId() {
        // The flag is read on each call, but it is private and has no setter, so every call on one
        // instance returns the same id.
        return open ? 233 : 234;
    }

    @Override
    public int obtainResponseId() {
        return RESPONSE_ID;
    }

    public static int getResponseId() {
        return RESPONSE_ID;
    }

    @Override
    public int initExpand() {
        return 0;
    }

    @Override
    public String obtainDataHexString() {
        String dataHexString = "";
        return dataHexString ;
    }
}
