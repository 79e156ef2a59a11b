/*
 * Decodes a capabilities reply packet (id 0xD4) from the data buffer inherited from Packet into a
 * 16-bit baud-rate field, two 8-bit fields and a trailing string, and turns the same fields back
 * into hex. The fields stay null until initExpand runs, so it must come before the getters or
 * obtainDataHexString.
 */
package com.talvolia.scanner.protocol.server;

import com.talvolia.protocol.datatype.Bytes;
import com.talvolia.protocol.datatype.STRING;
import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;

public class ServeDecoderCapabilitesResponse extends Packet
{
	public static final int PACKET_ID = 0xD4;
	public static final int RESPONSE_ID = 0x00;
	
	private UINT16 baudrates;
	private UINT8 parity;
	private UINT8 option;
	private STRING commands;
	
	@Override
	public int obtainPacketId()
	{
		return PACKET_ID;
	}
	
	@Override
	public int obtainResponseId()
	{
		return RESPONSE_ID;
	}
	
	@Override
	public int initExpand()
	{
		// Fields are read in wire order, and each offset moves on by the length of the field just
		// read, so commands starts right after option.
		int pos = 0;
		byte[] byteArray = super.getDataBuffer();
		baudrates = new UINT16(byteArray, pos);
		pos += baudrates.getLength();
		parity = new UINT8(byteArray, pos);
		pos += parity.getLength();
		option = new UINT8(byteArray, pos);
		pos += option.getLength();
		commands = new STRING(byteArray, pos);
		
		return 0;
	}
	
	public UINT16 getBaudrates()
	{
		return baudrates;
	}

	public UINT8 getParity()
	{
		return parity;
	}
	
	public UINT8 getOption()
	{
		return option;
	}
	
	public STRING getCommands()
	{
		return commands;
	}

	@Override
	public String obtainDataHexString()
	{
		String hexString = "";
		hexString += baudrates.getHexStringData();
		hexString += parity.getHexStringData();
		hexString += option.getHexStringData();
		// commands is wrapped in Bytes for hex output, while the numeric fields give their hex
		// directly.
		hexString += (new Bytes(commands)).getHexStringData();
		return hexString;
	}
}
