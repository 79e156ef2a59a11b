/*
 * Decodes a parameter-value reply (packet id 0xC6). The parameter number comes from the packet's
 * command id and the value from the first data byte, and obtainDataHexString emits them in that
 * order. initExpand must run before the getters or the hex output.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

public class ServerDecoderParamtesValuesResponse extends Packet
{
	public static final int PACKET_ID = 0xC6;
	public static final int RESPONSE_ID = 0x00;
	
	private UINT8 parameter;
	private UINT8 value;
	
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
		int pos = 0;
		byte[] byteArray = super.getDataBuffer();
		// The parameter comes from the command id, the data buffer holds only the value
		parameter = new UINT8(super.getCommandId());
		value = new UINT8(byteArray, pos);
		pos += value.getLength();
		return 0;
	}
	
	@Override
	public String obtainDataHexString()
	{
		String hexString = "";
		hexString += parameter.getHexStringData();
		hexString += value.getHexStringData();
		return hexString;
	}
	
	public UINT8 getParameter()
	{
		return parameter;
	}
	
	public UINT8 getValue()
	{
		return value;
	}
}
