/*
 * Holds GBK-encoded text. The String constructors append a NUL terminator unless isZeroEnd is
 * false, so "AB" becomes 41 42 00. The offset constructor takes bytes through the first zero byte.
 * getStringData decodes as GBK, and the boolean form can drop one trailing NUL.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public class STRING extends Bytes {

	public STRING(byte[] data) {
		super(data);
	}
	
	public STRING(byte[] data, int offset, int length) {
		super(data, offset, length);
	}

	public STRING(byte[] data, int offset) {
		// For example, bytes 41 42 00 43 read from offset 0 give a length of 3 and store 41 42 00.
		super(data, offset, getGBKLength(data, offset));
	}

	public STRING(STRING data) {
		super(data);
	}
	
	public STRING(String data) throws UnsupportedEncodingException {
		super((data + "\0").getBytes("GBK"));
	}
	
	public STRING(String data, boolean isZeroEnd) throws UnsupportedEncodingException {
		super(isZeroEnd ? (data + "\0").getBytes("GBK") : data.getBytes("GBK"));
	}
	
	public String getStringData() {
		String result = "";
		try {
			result = getStringData("GBK", false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * With flag true, one trailing zero byte is removed before decoding; any earlier zeros stay in
	 * the result.
	 */
	public String getStringData(boolean flag) {
		String result = "";
		try {
			result = getStringData("GBK", flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// Length up to and including the first zero byte, or to the end of the array
	private static int getGBKLength(byte[] data, int offset) {
		int length = 0;
		
		for (int i = offset; i < data.length; i++) {
			length++;
			if (data[i] == 0x00) {
				break;
			}
		}
		
		return length;
	}

}
