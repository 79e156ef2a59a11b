/*
 * Carries a two-byte parameter and a one-byte value under packet id 198, with replies matched
 * under 208. It differs from ServerUsersPreferencesRequest only in the parameter's width, and from
 * ServerPresentationViewRequest only in the response id. Fields come from initExpand, which parses
 * the inherited data buffer, or from the setters, and obtainDataHexString concatenates their hex
 * in parse order.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

/**
 * User preferences with a two-byte parameter
 */
public class ServerUsersPreferencesDoubleParamRequest extends Packet {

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

        // The parameter starts at offset 0, and the value follows at the offset given by the
        // parameter's length.
        parameter = new UINT16( dataBuffer, index );
        index += parameter.getLength();

        value = new UINT8( dataBuffer, index );
        index += value.getLength();

        return 0;
    }

    private UINT16 parameter;
    private UINT8 value;

    public UINT16 getParameter() {
        return parameter;
    }

    public void setParameter(UINT16 paramer) {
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

        // Parameter hex comes first, then value hex, matching the parse order in initExpand; both
        // fields must be non-null here.
        dataHexString += parameter.getHexStringData();
        dataHexString += value.getHexStringData();

        return dataHexString;
    }
}
