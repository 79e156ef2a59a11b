/*
 * Builds an outgoing request whose packet id comes from an on/off flag fixed at construction. It
 * sends an empty payload and expects its reply under response id 208, which several other requests
 * in this package also use.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Aim Switch
 * Send 196 for off, 197 for on
 *
 */
public class ServerDecoderAimSwitchRequest extends Packet {

    /**
     * Set only by the constructor, with no setter, so switching between on and off needs a new
     * instance.
     */
    private boolean on;
    public static final int RESPONSE_ID = 208;//d0

    public ServerDecoderAimSwitchRequest(boolean on){
        this.on = on;
    }

    @Override
    public int obtainPacketId() {
        return on ? 197 : 196;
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
