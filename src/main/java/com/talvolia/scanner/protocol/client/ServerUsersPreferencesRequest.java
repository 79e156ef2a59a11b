/*
 * Carries a one-byte parameter and a one-byte value under packet id 198, with replies matched
 * under 208. These are the same ids and layout as ServerDecoderTriggerModeRequest. initExpand
 * reads both fields from the inherited data buffer, the setters fill them directly, and
 * obtainDataHexString concatenates their hex in the order they are parsed.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * User preferences with a one-byte parameter
 */
public class ServerUsersPreferencesRequest extends Packet {

    public static final int PACKET_ID = 198;//c6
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
        int index = 0;
        byte[] dataBuffer = super.getDataBuffer();

        // The fields are read back to back, so the value's offset depends on the parameter's
        // reported length.
        parameter = new UINT8( dataBuffer, index );
        index += parameter.getLength();

        value = new UINT8( dataBuffer, index );
        index += value.getLength();

        return 0;
    }

    private UINT8 parameter;
    private UINT8 value;

    public UINT8 getParameter() {
        return parameter;
    }

    public void setParameter(UINT8 paramer) {
        this.parameter = paramer;
    }

    public UINT8 getValue() {
        return value;
    }

    public void setValue(UINT8 value) {
        this.value = value;
    }

    @Override
    public String obtainDataHexString() {
        String dataHexString = "";

        // Dereferences both fields, so calling this before they are parsed or set throws
        // NullPointerException.
        dataHexString += parameter.getHexStringData();
        dataHexString += value.getHexStringData();

        return dataHexString;
    }
}
