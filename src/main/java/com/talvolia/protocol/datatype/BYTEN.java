/*
 * Holds a variable-length byte field whose length comes from the source array or from an explicit
 * argument.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class BYTEN extends Bytes {

	public BYTEN(byte[] data) {
		super(data);
	}

	/**
	 * Copies length bytes from the start of the array.
	 */
	public BYTEN(byte[] data, int length) {
		super(data, 0, length);
	}

	public BYTEN(byte[] data, int offset, int length) {
		super(data, offset, length);
	}

	public BYTEN(String data, int radix) {
		super(data, radix);
	}

	public BYTEN(String data, int length, int radix) {
		super(data, length, radix);
	}

	public BYTEN(BYTEN data) {
		super(data);
	}
	
	/**
	 * Decodes all held bytes with the platform default charset and keeps any trailing zero byte.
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
