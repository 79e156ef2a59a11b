/*
 * Holds a one-byte unsigned field. Array constructors copy a single byte from the offset, and hex
 * strings are padded to 2 digits. Numbers keep their low byte only; for example, 300 (0x12C) is
 * stored as 0x2C.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class UINT8 extends Bytes {

	public static final int DATA_LENGTH = 1;
	
	public UINT8(byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public UINT8(byte[] data, int offset) {
		super(data, offset, DATA_LENGTH);
	}

	public UINT8(String data, int radix) {
		super(data, DATA_LENGTH, radix);
	}

	public UINT8(UINT8 data) {
		super(data);
	}
	
	public UINT8(byte data) {
		super(data, DATA_LENGTH);
	}

	/**
	 * getIntData and getLongData read the byte back as 0 to 255, since bytesToLong masks with
	 * 0xFF.
	 */
	public UINT8(int data) {
		super(data, DATA_LENGTH);
	}

	public UINT8(long data) {
		super(data, DATA_LENGTH);
	}
	
	public String getStringData() {
		String result = "";
		try {
			result = getStringData(null, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
}
