/*
 * Carries a single one-byte parameter under packet id 199, with replies matched under response id
 * 198. Its members match ServerHostPowerModeRequest's, so the two differ only by class. The
 * parameter is filled either by initExpand from the inherited data buffer or by setParameter, and
 * obtainDataHexString needs one of them to have run.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * Parameter values request
 */
public class ServerParametesValuesRequest extends Packet {

    public static final int PACKET_ID = 199;//c7
    public static final int RESPONSE_ID = 198;//c6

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

        // Reads a single field at offset 0; any bytes after it are not consulted.
        parameter = new UINT8( dataBuffer, index );
        index += parameter.getLength();

        return 0;
    }

    private UINT8 parameter;

    public UINT8 getParameter() {
        return parameter;
    }

    public void setParameter(UINT8 paramer) {
        this.parameter = paramer;
    }

    @Override
    public String obtainDataHexString() {
        String dataHexString = "";
        // Dereferences parameter, so it throws NullPointerException if the field was never parsed
        // or set.
        dataHexString += parameter.getHexStringData();

        return dataHexString;
    }
}
