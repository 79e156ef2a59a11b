/*
 * Holds a two-byte big-endian field. Array constructors read 2 bytes from the offset, and a short
 * array leaves the rest zero. Hex text is left-padded to 4 digits. Numbers keep their low 2 bytes:
 * 0x1234 gives 0x12 0x34.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class WORD extends Bytes {

	public static final int DATA_LENGTH = 2;
	
	public WORD(byte[] data) {
		super(data, 0, DATA_LENGTH);
	}

	public WORD(byte[] data, int offset) {
		super(data, offset, DATA_LENGTH);
	}

	public WORD(String data, int radix) {
		super(data, DATA_LENGTH, radix);
	}

	public WORD(WORD data) {
		super(data);
	}
	
	public WORD(byte data) {
		super(data, DATA_LENGTH);
	}

	public WORD(int data) {
		super(data, DATA_LENGTH);
	}

	public WORD(long data) {
		super(data, DATA_LENGTH);
	}
	
	/**
	 * Decodes the two raw bytes with the platform default charset.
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
