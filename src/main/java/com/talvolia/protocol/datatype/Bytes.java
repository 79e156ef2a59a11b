/*
 * Wraps a fixed-length big-endian byte array. Every constructor sizes mData once, and the setData
 * overloads then fill it without ever resizing it. The numeric getters fold the bytes into a long,
 * most significant byte first, and narrow the result as needed. Static helpers convert between
 * byte arrays and hex strings, and subclasses mostly just fix the length. getByteArrayData returns
 * mData itself, so changes made through it alter this object.
 */
package com.talvolia.protocol.datatype;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Bytes {
	
	/**
	 * 构造函数
	 * @param length
	 */
	public Bytes(int length) {
		// A new Java array is zero-filled, so unset bytes read as 0.
		mData = new byte[length];
	}
	
	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(byte[] data) {
		mData = new byte[data.length];
		setData(data);
	}
	
	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(byte[] data, int offset, int length) {
		mData = new byte[length];
		setData(data, offset);
	}

	/**
	 * 构造函数
	 * 
	 * @param data  输入值：字符串
	 * @param type  存储类型：十六进制与ASCII码
	 */
	public Bytes(String data, int type) {
		// Radix 16 treats the text as hex digits, with an odd length padded by a leading zero:
		// "ABC" becomes "0ABC", giving 0x0A 0xBC. Any other value stores the characters'
		// default-charset bytes, up to one byte per character.
		if (type == 16) {	
			if (data.length() % 2 != 0) {
				data =  "0" + data;
			}
			mData = new byte[data.length()/2];
			setData(data);
		} else {
			mData = new byte[data.length()];		
			setData(data.getBytes());
		}
	}
	
	/**
	 * 构造函数
	 * @param data		输入值：字符串
	 * @param length	存储长度
	 * @param type		存储类型：十六进制与ASCII码
	 */
	public Bytes(String data, int length, int type) {
		mData = new byte[length];

		int tzero;
		if (type == 16) {
			// Hex text is left-padded with zeros to length*2 digits; for example, "1F" with length
			// 2 becomes 0x00 0x1F. Longer text is not padded, and its first length bytes are kept:
			// "123456" with length 2 gives 0x12 0x34.
			tzero = length * 2 - data.length();
			for (int i = 0; i < tzero; i++) {
				data = "0" + data;
			}
			setData(data);
		} else {
			// Non-hex text is right-padded with NUL characters up to length.
			tzero = length - data.length();
			for (int i = 0; i < tzero; i++) {
				data += '\0';
			}
			setData(data.getBytes());
		}
	}
	
	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(Bytes data) {	
		mData = new byte[data.getLength()];
		setData(data);
	}

	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(byte data, int length) {
		mData = new byte[length];
		setData(data);
	}

	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(int data, int length) {
		mData = new byte[length];
		setData(data);
	}

	/**
	 * 构造函数
	 * @param data
	 */
	public Bytes(long data, int length) {
		mData = new byte[length];
		setData(data);
	}

	/**
	 * 获取数据长度
	 */
	public int getLength() {
		return mData.length;
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(Bytes data) {
		// Reads the source's internal array directly and copies up to this object's length from
		// it.
		byte[] temp = data.getByteArrayData();
		setData(temp, 0);
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(String data) {
		setData(hexStringToBytes(data), 0);
	}
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(byte[] data) {
		setData(data, 0);
	}

	/**
	 * 设置数据
	 * @param data
	 * @param offset
	 */
	public void setData(byte[] data, int offset) {
		// Copies min(length, data.length - offset) bytes; a short source leaves the remaining
		// bytes unchanged, and an offset past the end copies nothing.
		int dataLen = getLength();
		dataLen = Math.min(dataLen, data.length - offset);
		
		for (int i = 0; i < dataLen; i++) {
			mData[i] = (byte)(data[i + offset] & 0xFF);
		}
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(byte data) {
		// Sign extension carries over: (byte)0x80 widens to 0xFF...80, so a 2-byte field receives
		// 0xFF 0x80.
		long bytes = data;
		
		setData(bytes);
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(int data) {
		long bytes = data;
		
		setData(bytes);
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(long data) {
		int dataLen = getLength();
		
		for (int i = 0; i < dataLen; i++) {
			// Big-endian fill with only the low length bytes kept; for example, 0x1234 in 2 bytes
			// gives i=0 -> 0x12 and i=1 -> 0x34.
			mData[i] = (byte)((data >> (8 * (dataLen - i - 1))) & 0xff);
		}
	}
	
	/**
	 * 获取数据
	 */
	public byte getByteData() {
		return bytesToByte(mData);
	}

	/**
	 * 获取数据
	 */
	public byte getByteData(byte mark) {
		return bytesToByte(mData, mark);
	}

	/**
	 * 获取数据
	 */
	public int getIntData() {
		return bytesToInt(mData);
	}

	/**
	 * 获取数据
	 */
	public int getIntData(int mark) {
		return bytesToInt(mData, mark);
	}
	
	/**
	 * 获取数据
	 */
	public long getLongData() {
		return bytesToLong(mData);
	}

	/**
	 * 获取数据
	 */
	public long getLongData(long mark) {
		return bytesToLong(mData, mark);
	}

	/**
	 * 判断是否含有标志位
	 */
	public boolean hasFlag(byte mark) {
		long bytes = mark;
		
		return hasFlag(bytes);
	}

	/**
	 * 判断是否含有标志位
	 */
	public boolean hasFlag(int mark) {
		long bytes = mark;
		
		return hasFlag(bytes);
	}

	/**
	 * 判断是否含有标志位
	 */
	public boolean hasFlag(long mark) {
		// True when any bit of mark is set in the value. Byte and int marks are sign-extended
		// first, so a negative mark also tests the upper bits.
		long data = getLongData();
		
		return (data & mark) != 0;
	}
	
	/**
	 * 获取数据,获取16进制字符序列
	 */
	public String getHexStringData() {
		return bytesToHexString(mData);
	}
	
	/**
	 * 获取数据
	 */ 
	public byte[] getByteArrayData() {
		return mData;
	}

	/**
	 * 获取数据,获取字符序列
	 */
	public String getStringData(String type, boolean flag) throws UnsupportedEncodingException {
		String result;
		byte[] temp = mData;
		
		if (flag) {
			int dataLen = mData.length;
			
			// Drops a single trailing zero byte only; an empty array throws
			// ArrayIndexOutOfBoundsException here.
			if (mData[dataLen - 1] == 0x00) {
				temp = Arrays.copyOf(mData, dataLen - 1);
			}
		}
		
		// A null charset name decodes with the platform default.
		if (type == null) {
			result = new String(temp);
		} else {
			result = new String(temp, type);
		}
		
		return result;
	}
	
	/**
	 * XORs all bytes together, giving 0 for an empty array; for example, 0x01 and 0x03 give 0x02.
	 */
	public byte getXorByte() {
		byte result = 0;
		int dataLen = getLength();
		
		for (int i = 0; i < dataLen; i++) {
			result ^= mData[i];
		}
		
		return result;
	}
	
	/**
	 * Byte 转 Byte
	 * @param input
	 * @return
	 */
	public static byte bytesToByte(byte[] input) {
		long result = 0;
		
		result = bytesToLong(input);
				
		// Keeps the lowest, that is the last, byte of the big-endian value.
		return (byte)(result & 0xff);
	}

	/**
	 * Byte 转 Byte
	 * @param input
	 * @return
	 */
	public static byte bytesToByte(byte[] input, byte mark) {
		long result = 0;
		
		result = bytesToLong(input, mark);
				
		return (byte)(result & 0xff);
	}

	/**
	 * bytes 转 Int
	 * @param input
	 * @return
	 */
	public static int bytesToInt(byte[] input) {
		long result = 0;
		
		result = bytesToLong(input);
				
		// The cast keeps the last four bytes, so leading bytes of a longer array are dropped.
		return (int)(result & 0xFFFFFFFF);
	}

	/**
	 * bytes 转 Int
	 * @param input
	 * @return
	 */
	public static int bytesToInt(byte[] input, int mark) {
		long result = 0;
		
		result = bytesToLong(input, mark);
				
		return (int)(result & 0xFFFFFFFF);
	}

	/**
	 * bytes 转 long
	 * @param input
	 * @return
	 */
	public static long bytesToLong(byte[] input) {
		long result = 0;
		int dataLen = input.length;
		
		for (int i = dataLen - 1; i >= 0; i--) {
			// The last byte lands in the lowest position; the result is meaningful for arrays of
			// up to eight bytes.
			result |= ((long) (input[i] & 0xFF) << (8 * (dataLen - i - 1)));
		}
				
		return (result & 0xFFFFFFFFFFFFFFFFL);
	}
	
	/**
	 * bytes 转 long
	 * @param input
	 * @return
	 */
	public static long bytesToLong(byte[] input, long mark) {
		long result = 0;
		long temp = 0;
		int dataLen = input.length;
		
		for (int i = dataLen - 1; i >= 0; i--) {
			// Mark bytes line up with input bytes from the end; for example, input 0x12 0x34 with
			// mark 0x00FF gives 0x0034.
			temp = ((mark >> (8 * (dataLen - i - 1))) & 0xFF) & input[i];
			result |= (temp << (8 * (dataLen - i - 1)));
		}
				
		return result & 0xFFFFFFFFFFFFFFFFL;
	}
	
	/**
	 * 字节数组转16进制字符串
	 * @param input
	 * @return
	 */
	public static String bytesToHexString(byte[] input) {
		String s = "";
		
		for (int n = 0; n < input.length; n++) {
			// Each byte becomes two lowercase hex digits; an empty array gives "".
			String stmp = Integer.toHexString(input[n] & 0xFF);  
			s += (stmp.length() == 1) ? "0" + stmp : stmp;  
		}
		 
		return s;
	}


	/**
	 * 16进制字符串转字节数组
	 * @param input
	 * @return
	 */
	public static byte[] hexStringToBytes(String input) {
		// Odd lengths are padded with a leading zero, and any character other than 0-9, A-F or a-f
		// throws RuntimeException from hexCharToInt.
		if (input.length() % 2 != 0) {
			input =  "0" + input;
		}
		
		int dataLen = input.length();
		byte[] result = new byte[dataLen / 2];
		
		for (int i = 0; i < dataLen; i += 2) {
			result[i / 2] = (byte) ((hexCharToInt(input.charAt(i)) << 4) | hexCharToInt(input.charAt(i + 1)));
		}
		
		return result;
	}

	private static int hexCharToInt(char c) {
		if (c >= '0' && c <= '9') return (c - '0');
		if (c >= 'A' && c <= 'F') return (c - 'A' + 10);
		if (c >= 'a' && c <= 'f') return (c - 'a' + 10);

		throw new RuntimeException("invalid hex char '" + c + "'");
	}

	/**
	 * 成员变量
	 */
	protected byte[] mData;

}
