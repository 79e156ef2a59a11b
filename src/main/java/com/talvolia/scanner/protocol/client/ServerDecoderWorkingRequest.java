/*
 * Builds a start-or-stop request whose packet id is chosen by a flag fixed at construction. The
 * payload is empty and the reply is matched under response id 208, like the other on/off requests
 * in this package.
 */
package com.talvolia.scanner.protocol.client;

import com.talvolia.scanner.protocol.Packet;

/**
 * Decoder Working
 * 228 start scan
 * 229 stop scan
 */
public class ServerDecoderWorkingRequest extends Packet {

    /**
     * There is no setter, so switching between start and stop takes a new instance.
     */
    private boolean start;
    public static final int RESPONSE_ID = 208;//d0

    public ServerDecoderWorkingRequest(boolean start){
        this.start = start;
    }

    @Override
    public int obtainPacketId() {
        return start ? 228 : 229;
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
