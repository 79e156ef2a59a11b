/*
 * Describes a request with fixed packet id 163 and no payload, whose reply is matched under 164
 * rather than the shared 208. Callers waiting for its reply must use this class's own response id.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Revision Info
 */
public class ServerDecoderRevisionRequest extends Packet {

    public static final int PACKET_ID = 163;//a3

    public static final int RESPONSE_ID = 164;//a4

    @Override
    public int obtainPacketId() {
        return PACKET_ID;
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
        return dataHexString;
    }
}
