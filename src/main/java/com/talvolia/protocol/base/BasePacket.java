package com.talvolia.protocol.base;

/**
 * A protocol frame: built from its fields to be sent, or read from received bytes.
 */
public abstract class BasePacket {

    /** result: 0 read, 1 bad frame, 2 empty, 3 wait for more bytes; position: bytes consumed. */
    public static class InitResult {
        public int result;
        public int position;
    }

    public abstract void initPacket(BasePacket packet);

    public abstract void initPacket(int packetId, String clientId, int serial, String data);

    public abstract InitResult initPacket(byte[] packet, int socketStickLength);

    public abstract String getPacketHexString();

    public abstract byte[] getPacketBuffer();

    public abstract int getCommandId();

    public abstract String getClientId();

    public abstract int getCommandSerial();

    public abstract String getDataHexString();

    public abstract byte[] getDataBuffer();

    public abstract byte[] encode(byte[] buffer);

    public abstract byte[] decode(byte[] buffer);

    public abstract int obtainInvalidPacketId();

    public abstract int obtainPacketId();

    public abstract int obtainResponseId();

    public abstract int initExpand();

    public abstract String obtainDataHexString();
}
