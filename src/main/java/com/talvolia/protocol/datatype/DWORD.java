/*
 * Holds a four-byte big-endian field. Array constructors read 4 bytes from the offset, and a short
 * array leaves the remaining bytes zero. Hex strings are padded to 8 digits, and numbers keep
 * their low 4 bytes: 0x1234 gives 00 00 12 34.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class DWORD extends Bytes {

	public static final int DATA_LENGTH = 4;
	
	public DWORD(byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public DWORD(byte[] data, int offset) {
		super(data, offset, DATA_LENGTH);
	}

	public DWORD(String data, int radix) {
		super(data, DATA_LENGTH, radix);
	}

	public DWORD(DWORD data) {
		super(data);
	}
	
	public DWORD(byte data) {
		super(data, DATA_LENGTH);
	}

	public DWORD(int data) {
		super(data, DATA_LENGTH);
	}

	public DWORD(long data) {
		super(data, DATA_LENGTH);
	}
	
	/**
	 * Decodes the four raw bytes with the platform default charset.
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
