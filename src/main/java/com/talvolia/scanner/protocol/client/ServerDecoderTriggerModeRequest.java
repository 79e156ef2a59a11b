/*
 * Carries a payload of a one-byte parameter followed by a one-byte value, sent under packet id 198
 * with replies matched under 208. initExpand parses both fields in order from the inherited data
 * buffer, and the setters let a caller fill them directly. obtainDataHexString writes them back in
 * the same order, so one of those two paths must run before encoding.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * Trigger Mode
 */
public class ServerDecoderTriggerModeRequest extends Packet {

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

        // The fields are read back to back: parameter at offset 0, then value at whatever offset
        // the parameter's length moves the index to.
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

        // Throws NullPointerException unless initExpand or both setters have filled parameter and
        // value.
        dataHexString += parameter.getHexStringData();
        dataHexString += value.getHexStringData();

        return dataHexString;
    }
}
