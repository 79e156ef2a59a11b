/*
 * Holds a one-byte field: every constructor fixes the length at 1 and delegates to Bytes.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class BYTE extends Bytes {
	
	public static final int DATA_LENGTH = 1;

	public BYTE(byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public BYTE(byte[] data, int offset) {
		super(data, offset, DATA_LENGTH);
	}

	public BYTE(String data, int radix) {
		super(data, DATA_LENGTH, radix);
	}

	public BYTE(BYTE data) {
		super(data);
	}
	
	public BYTE(byte data) {
		super(data, DATA_LENGTH);
	}

	/**
	 * Only the lowest byte is kept; for example, 0x1234 is stored as 0x34.
	 */
	public BYTE(int data) {
		super(data, DATA_LENGTH);
	}

	public BYTE(long data) {
		super(data, DATA_LENGTH);
	}
	
	/**
	 * Decodes the byte with the platform default charset.
	 */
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
