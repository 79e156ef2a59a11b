/*
 * Describes a request with fixed packet id 200 and an empty payload, whose reply is matched under
 * the shared response id 208. It adds no fields, so every instance gives the same ids and the same
 * empty payload.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Factory Defaults
 */
public class ServerFactoryDefaultRequest extends Packet {

    public static final int PACKET_ID = 200;//c8

    public static final int RESPONSE_ID = 208;//d0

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
        return dataHexString ;
    }
}
