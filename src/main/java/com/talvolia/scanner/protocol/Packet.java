/*
 * Builds outgoing scanner frames and parses incoming ones. A frame is laid out as length, opcode,
 * device id, status, an optional 0xFF beep byte, an optional command id, data, and then a two-byte
 * checksum. Building goes through initPacket(int, String, int, String), which fills the fields and
 * then computes the checksum. Parsing goes through initPacket(byte[], int), which reads the fields
 * at an offset and recomputes the checksum to compare. Both paths use getCheckHexString to join
 * the non-empty fields in wire order and getComplementSumCheck to derive the checksum from them.
 */
package com.talvolia.scanner.protocol;

import com.talvolia.protocol.base.BasePacket;
import com.talvolia.protocol.datatype.Bytes;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesRequest;
import com.talvolia.scanner.protocol.server.ServerGeneralSuccessResponse;

public class Packet extends BasePacket implements PacketId {

	/**
	 * Covers the length, opcode, device id and status bytes; the data length, plus one for a beep
	 * byte, is added to this to form the length field.
	 */
	private static final byte DEFAULT_PACKET_LENGTH = 4;
	private static final byte DEFAULT_STATUS = 0x00;
	private static final byte DEFAULT_BEEP = (byte) 0xFF;
	private static final int SINGLE_LENGTH = 1;
	private static final int DOUBLE_LENGTH = 2;
	private static final int CHECK_LENGTH = 2;
	/**
	 * Device ids accepted when parsing; frames built here carry the host id.
	 */
	private static final byte DEVICE_HOST_CONST = 0x04;
	private static final byte DEVICE_DECODER_CONST = 0x00;

	private Bytes lenght;
	private Bytes opCode;
	private Bytes deviceId;
	private Bytes status;
	private Bytes beep;
	private Bytes commandId;
	private Bytes data;
	private Bytes checkSum;

	public Packet() {
		lenght = new Bytes(0);
		opCode = new Bytes(0);
		deviceId = new Bytes(0);
		status = new Bytes(0);
		beep = new Bytes(0);
		commandId = new Bytes(0);
		data = new Bytes(0);
		checkSum = new Bytes(0);
	}
	
	/**
	 * Builds a ready-to-send frame; clientId and serial are accepted but not stored.
	 */
	public Packet(int opCode, String clientId, int serial, String data) {
		this();
		initPacket(opCode, clientId, serial, data);
	}

	/**
	 * Copies the fields of another Packet (the device id is not copied).
	 * @param packet expected to be a Packet
	 */
	@Override
	public final void initPacket(BasePacket packet) {
		Packet pak = (Packet) packet;
		this.lenght = pak.lenght;
		this.opCode = pak.opCode;
		this.status = pak.status;
		this.beep = pak.beep;
		this.commandId = pak.commandId;
		this.data = pak.data;
		this.checkSum = pak.checkSum;
	}

	public void initPacket(int protocolInt, int deviceInt, String dataHexString) {
		Bytes data = new Bytes(dataHexString, 16);
		lenght = new Bytes(DEFAULT_PACKET_LENGTH + data.getLength(), SINGLE_LENGTH);
	}
	
	/**
	 * Example: a non-0xC6 opcode with two data bytes gets length 4 + 2 = 6 and no beep byte. Null
	 * or empty data keeps the current data field, which is empty on a fresh Packet. commandId is
	 * not set here and keeps its earlier value.
	 */
	@Override
	public void initPacket(int opCode, String clientId, int serial, String data) {
		Bytes opCodeBytes = new Bytes(opCode, SINGLE_LENGTH);
		Bytes dataBytes = this.data;
		if (data != null && !data.equals("")) {
			dataBytes = new Bytes(data, 16);
		}
		// 0xC6 commands carry an extra beep byte
		if (opCodeBytes.getIntData() == ServerUsersPreferencesRequest.PACKET_ID) {
			lenght = new Bytes(DEFAULT_PACKET_LENGTH + dataBytes.getLength()
					+ SINGLE_LENGTH, SINGLE_LENGTH);
		} else {
			lenght = new Bytes(DEFAULT_PACKET_LENGTH + dataBytes.getLength(),
					SINGLE_LENGTH);
		}
		this.opCode = new Bytes(opCodeBytes);
		deviceId = new Bytes(DEVICE_HOST_CONST, SINGLE_LENGTH);
		status = new Bytes(DEFAULT_STATUS, SINGLE_LENGTH);
		// Play beep sounds
		if (opCodeBytes.getIntData() == ServerUsersPreferencesRequest.PACKET_ID) {
			beep = new Bytes(DEFAULT_BEEP, SINGLE_LENGTH);
		}
		this.data = dataBytes;
		// Must come last, because calcCheckSum reads every field set above.
		checkSum = calcCheckSum();
	}
	

	@Override
	public final InitResult initPacket(byte[] packet, int socketStickLength) {
		// Result codes: 0 checksum matches, 1 bad device id or checksum, 3 declared length too
		// large or zero (position stays at the frame's start); otherwise position is the offset
		// just past the checksum, the frame's end being taken from its length byte.
		InitResult res = new InitResult();
		// ~~~~Packet length
		lenght = new Bytes(packet, socketStickLength, SINGLE_LENGTH);

		// ~~~~Declared length exceeds the received data: wait for the rest, consuming nothing
		int frameEnd = socketStickLength + lenght.getIntData();
		// This is checked before any byte after the length byte is read. Example: at offset 0, a
		// length of 6 needs at least 8 bytes, so a 7-byte buffer gives result 3.
		if (frameEnd + CHECK_LENGTH > packet.length) {
			res.result = 3;
			res.position = socketStickLength;
			return res;
		}
		// ~~~~Illegal packet length (zero)
		if (lenght.getIntData() == 0) {
			lenght = new Bytes(packet, socketStickLength + lenght.getLength(),
					SINGLE_LENGTH);
			res.result = 3;
			res.position = socketStickLength;
			return res;
		}

		// ~~~~Protocol code
		int tempLen = socketStickLength + lenght.getLength();
		opCode = new Bytes(packet, tempLen, SINGLE_LENGTH);

		// ~~~~Client source device
		tempLen = tempLen + opCode.getLength();
		deviceId = new Bytes(packet, tempLen, SINGLE_LENGTH);
		if (deviceId.getIntData() != DEVICE_HOST_CONST
				&& deviceId.getIntData() != DEVICE_DECODER_CONST) {
			res.result = 1;
			// Points one byte past the frame's start, at the opcode. For example, a frame at
			// offset 10 with a bad device id reports position 11.
			res.position = tempLen - SINGLE_LENGTH;
			return res;
		}

		// ~~~~Equipment execution status code
		tempLen = tempLen + deviceId.getLength();
		status = new Bytes(packet, tempLen, SINGLE_LENGTH);
		tempLen = tempLen + status.getLength();

		// ~~~~0xD0 packets end with the checksum right after the status
		if (opCode.getIntData() == ServerGeneralSuccessResponse.PACKET_ID) {
			// ~~~~Check (2 bytes)
			checkSum = new Bytes(packet, frameEnd, CHECK_LENGTH);
			tempLen = frameEnd + checkSum.getLength();

			if (checkSum.getIntData() != calcCheckSum().getIntData()) {
				res.result = 1;
			} else {
				res.result = 0;
			}
			res.position = tempLen;
			return res;
		} else {
			beep = new Bytes(packet, tempLen, SINGLE_LENGTH);
			// A 0xFF byte after the status selects the fixed layout of beep, one command id byte
			// and one data byte. Any other value is taken as the first data byte.
			if (beep.getByteData() == DEFAULT_BEEP) {
				// ~~~~CommandId
				tempLen = tempLen + beep.getLength();
				commandId = new Bytes(packet, tempLen, SINGLE_LENGTH);
				// ~~~~Data (1 byte)
				tempLen = tempLen + commandId.getLength();
				data = new Bytes(packet, tempLen, SINGLE_LENGTH);
				// ~~~~Check (2 bytes)
				tempLen = tempLen + data.getLength();
				// The checksum is read right after the single data byte, not at frameEnd, so
				// position ends at the frame start plus 9 here whatever the length byte says.
				checkSum = new Bytes(packet, tempLen, CHECK_LENGTH);

				tempLen = tempLen + checkSum.getLength();

				if (checkSum.getIntData() != calcCheckSum().getIntData()) {
					res.result = 1;
				} else {
					res.result = 0;
				}
				res.position = tempLen;
				return res;
			} else {
				// ~~~~No beep byte: the data starts right after the status
				beep = new Bytes(0);
				tempLen = tempLen + beep.getLength();
				// Data fills the bytes between the status and frameEnd. For length 6 at offset 0
				// that is bytes 4 and 5; the checksum is bytes 6 and 7, and position ends at 8.
				data = new Bytes(packet, tempLen, frameEnd - tempLen);
				// ~~~~Check (2 bytes)
				tempLen = tempLen + data.getLength();
				checkSum = new Bytes(packet, frameEnd, CHECK_LENGTH);

				tempLen = tempLen + checkSum.getLength();

				if (checkSum.getIntData() != calcCheckSum().getIntData()) {
					res.result = 1;
				} else {
					res.result = 0;
				}
				res.position = tempLen;
				return res;
			}
		}
	}

	/**
	 * Relies on checkSum having already been computed by one of the initPacket calls.
	 */
	@Override
	public String getPacketHexString() {
		String packetHex = "";
		packetHex += getCheckHexString();
		packetHex += checkSum.getHexStringData();
		return packetHex;
	}

	@Override
	public byte[] getPacketBuffer() {
		Bytes dataBuffer = new Bytes(getPacketHexString(), 16);
		return dataBuffer.getByteArrayData();
	}

	@Override
	public int getCommandId() {
		return commandId.getIntData();
	}

	@Override
	public String getClientId() {
		return null;
	}

	@Override
	public int getCommandSerial() {
		return 0;
	}

	@Override
	public String getDataHexString() {
		return data.getHexStringData();
	}

	@Override
	public byte[] getDataBuffer() {
		return data.getByteArrayData();
	}

	@Override
	public byte[] encode(byte[] buffer) {
		return buffer;
	}

	@Override
	public byte[] decode(byte[] buffer) {
		return buffer;
	}

	@Override
	public int obtainInvalidPacketId() {
		return 0;
	}

	@Override
	public int obtainPacketId() {
		return 0;
	}

	@Override
	public int obtainResponseId() {
		return 0;
	}
	
	public int getOpCode(){
	    return opCode.getIntData();
	}

	@Override
	public int initExpand() {
		return CHECK_LENGTH;
	}

	@Override
	public String obtainDataHexString() {
		return "";
	}

	/**
	 * Takes space-separated hex bytes: "07 C6" sums to 0xCD and gives "ff33". An empty string
	 * splits into one empty token, and parsing that token throws NumberFormatException.
	 */
	public final String getComplementSumCheck1(String hexString) {
		String[] strArr = hexString.split(" ");

		int sum = 0;
		for (int i = 0; i < strArr.length; i++) {
			sum += Integer.parseInt(strArr[i], 16);
		}
		String res = String.format("%04x", (0x10000 - (0xFFFF & sum)) & 0xFFFF);
		return res;
	}

	/**
	 * Expects an unspaced hex string of even length. The loop reads two characters per pass by
	 * also incrementing i inside the body, and an odd length makes the last substring run past the
	 * end and throw.
	 */
	public final String getComplementSumCheck(String hexString) {
		int sum = 0;
		for (int i = 0; i < hexString.length(); i++) {
			String tempStr = hexString.substring(i, i + 2);
			sum += Integer.parseInt(tempStr, 16);
			i++;
		}
		// 0x10000 minus the low 16 bits of the byte sum, so bytes plus checksum sum to 0 mod
		// 0x10000; e.g. 07 C6 04 00 FF sums to 0x1D0, giving "fe30". Always four digits: a sum of 0
		// gives "0000" and 0xFFF0 gives "0010".
		String res = String.format("%04x", (0x10000 - (0xFFFF & sum)) & 0xFFFF);
		return res;
	}

	/**
	 * Used both when building and when checking a parsed frame, so the result covers the fields
	 * currently held rather than the raw received bytes.
	 */
	private Bytes calcCheckSum() {
		String dataBufferHexString = getCheckHexString();
		String sumCheckStr = getComplementSumCheck(dataBufferHexString);
		Bytes checkCheck = new Bytes(sumCheckStr, 16);
		return checkCheck;
	}

	/**
	 * Empty optional fields are skipped, so one checksum routine serves frames with or without
	 * beep, command id or data. The field order here must match the wire order.
	 */
	private String getCheckHexString() {
		String dataBufferHexString = "";
		dataBufferHexString += lenght.getHexStringData();
		dataBufferHexString += opCode.getHexStringData();
		dataBufferHexString += deviceId.getHexStringData();
		dataBufferHexString += status.getHexStringData();
		if (beep.getLength() > 0) {
			dataBufferHexString += beep.getHexStringData();
		}
		if (commandId.getLength() > 0) {
			dataBufferHexString += commandId.getHexStringData();
		}
		if (data.getLength() > 0) {
			dataBufferHexString += data.getHexStringData();
		}
		return dataBufferHexString;
	}
}
