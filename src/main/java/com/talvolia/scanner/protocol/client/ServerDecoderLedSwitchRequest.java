/*
 * Builds a request whose packet id comes from an on/off flag fixed at construction. Its payload is
 * always the single hex byte 01, whatever the flag, and replies are matched under 208.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Decoder Led Switch
 * Send 231 for on, 232 for off
 */
public class ServerDecoderLedSwitchRequest extends Packet {

    public static final int PACKET_ID = 231;//e7
    public final static int RESPONSE_ID = 208;//d0

    private boolean open;

    public ServerDecoderLedSwitchRequest(boolean on){
        this.open = on;
    }

    @Override
    public int obtainPacketId() {
        // PACKET_ID is not read here and equals only the id used when the flag is true, so code
        // that compares against PACKET_ID will not match the off case.
        return open ? 231 : 232;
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

        dataHexString += "01";
        return dataHexString ;
    }
}
