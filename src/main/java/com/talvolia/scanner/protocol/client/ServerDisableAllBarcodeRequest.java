/*
 * Describes a request with fixed packet id 201 whose payload is always the single hex byte 00,
 * with replies matched under response id 208.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Disable symbologies
 */
public class ServerDisableAllBarcodeRequest extends Packet {

    public static final int PACKET_ID = 201;//c9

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
        // The byte is a constant, so every instance sends the same two-character hex payload.
        dataHexString += "00";
        return dataHexString ;
    }
}
