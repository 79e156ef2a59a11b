/*
 * Holds a variable-length packed-decimal field: the bytes are rendered as hex digits and those
 * digits are parsed as a base-10 number. For example, the bytes 0x12 0x34 become "1234" and then
 * 1234. A nibble from A to F makes parseLong throw NumberFormatException.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;

public final class BCDN extends Bytes {

	public BCDN(byte[] data) {
		super(data);
	}

	public BCDN(byte[] data, int length) {
		super(data, 0, length);
	}

	public BCDN(byte[] data, int offset, int length) {
		super(data, offset, length);
	}

	public BCDN(String data, int radix) {
		super(data, radix);
	}

	public BCDN(String data, int length, int radix) {
		super(data, length, radix);
	}

	public BCDN(BCDN data) {
		super(data);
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
	
	@Override
	public long getLongData() {
		return Long.parseLong(getHexStringData());
	}
	
	/**
	 * Scales by 10 to the power xx; for example, 1234 with xx = 2 gives 12.34. A parsed value of 0
	 * or less returns 0.
	 */
	public double getDoubleData(int xx) {
		long data = Long.parseLong(getHexStringData());
		double x;
		
		if (data <= 0) {
			x = 0;
		} else {
			x = Math.pow(10, xx);
			x = data / x;
		}

		return x;
	}
}
