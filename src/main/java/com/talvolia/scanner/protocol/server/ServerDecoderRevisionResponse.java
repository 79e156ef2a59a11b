/*
 * Decodes a decoder revision reply (packet id 0xA4) by reading the whole data buffer as UTF-8 text
 * and keeping only the part before the first space.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.util.BCDataFormat;

public class ServerDecoderRevisionResponse extends Packet
{
	public static final int PACKET_ID = 0xA4;
	public static final int RESPONSE_ID = 0x00;
	
	private String version;
	
	@Override
	public int obtainPacketId()
	{
		return PACKET_ID;
	}

	public static int getResponseId()
	{
		return RESPONSE_ID;
	}
	
	@Override
	public int initExpand()
	{
		byte[] byteArray = super.getDataBuffer();
		String data = BCDataFormat.bytesToString(byteArray);
		int space = data.indexOf(" ");
		// Text with no space is kept whole, so "1.2 x" gives "1.2" and "1.2" stays "1.2".
		version = space < 0 ? data : data.substring(0, space);
		return 0;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	@Override
	public String obtainDataHexString()
	{
		return "";
	}
}
