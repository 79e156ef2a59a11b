/*
 * Describes a request with fixed packet id 211 and no payload. Its reply is matched under its own
 * response id 212, not the 208 used by most other requests here.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Capabilities
 */
public class ServerDecoderCapabilitesRequest extends Packet {

    public static final int PACKET_ID = 211;//d3
    public final static int RESPONSE_ID = 212;//d4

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
        // The empty string means this request adds no payload hex of its own.
        String dataHexString = "";

        return dataHexString ;
    }
}
