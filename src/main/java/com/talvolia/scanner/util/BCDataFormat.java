/*
 * Static helpers that turn raw byte arrays into text, either as a spaced hex listing or as strings
 * decoded in UTF-8 or a named charset, with one variant cutting trailing line endings. An
 * unsupported charset is printed and gives null instead of throwing.
 */
package com.talvolia.scanner.util;

import java.io.UnsupportedEncodingException;

public class BCDataFormat
{
	public static final String bytesToHexString(byte[] data)
	{
		// Each byte becomes " 0xHH" in uppercase hex with a leading space, so {0x0A, 0xFF} gives "
		// 0x0A 0xFF"; the buffer size is only an initial capacity.
		StringBuffer sb = new StringBuffer(data.length);
		String sTemp;
		for (int i = 0; i < data.length; i++)
		{
			// Masking with 0xFF keeps a negative byte from printing as sign-extended ffffffXX.
			sTemp = Integer.toHexString(0xFF & data[i]);
			if (sTemp.length() < 2)
			{
				sb.append(" 0x" + "0" + sTemp.toUpperCase());
			}
			else
			{
				sb.append(" 0x" + sTemp.toUpperCase());
			}
		}
		return sb.toString();
	}

	public static final String bytesToString(byte[] data)
	{
		String result = null;
		try
		{
			result = new String(data, 0, data.length, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * length counts bytes from index 0, not characters.
	 */
	public static final String bytesToString(byte[] data, int length)
	{
		String result = null;
		try
		{
			result = new String(data, 0, length, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drops up to two trailing CR or LF bytes, so "OK\r\n" becomes "OK" and "O\nK" stays. The array
	 * needs at least two bytes, and an unknown charset name returns null.
	 */
	public static final String bytesToString(byte[] data, String character)
	{
		String result = null;
		try
		{
			byte lastbyte = data[data.length - 1];
			byte lastsecbyte = data[data.length - 2];
			int length = data.length;
			if (lastbyte == 0x0A || lastbyte == 0x0D)
			{
				--length;
			}
			
			if (length < data.length && (lastsecbyte == 0x0A || lastsecbyte == 0x0D))
			{
				--length;
			}
			
			result = new String(data, 0, length, character);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
