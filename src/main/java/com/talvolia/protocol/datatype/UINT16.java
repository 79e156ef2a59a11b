/*
 * Holds a two-byte big-endian unsigned field. Array constructors copy 2 bytes from the offset, and
 * hex strings are left-padded to 4 digits. Numbers keep their low 2 bytes: 0x12345 gives 0x23
 * 0x45, and a negative byte argument is sign-extended to 0xFF 0x80.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class UINT16 extends Bytes {

	public static final int DATA_LENGTH = 2;
	
	public UINT16(byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public UINT16(byte[] data, int offset) {
		super(data, offset, DATA_LENGTH);
	}

	public UINT16(String data, int radix) {
		super(data, DATA_LENGTH, radix);
	}

	public UINT16(UINT16 data) {
		super(data);
	}
	
	public UINT16(byte data) {
		super(data, DATA_LENGTH);
	}

	public UINT16(int data) {
		super(data, DATA_LENGTH);
	}

	public UINT16(long data) {
		super(data, DATA_LENGTH);
	}
	
	/**
	 * Decodes the two raw bytes as text with the platform default charset.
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
