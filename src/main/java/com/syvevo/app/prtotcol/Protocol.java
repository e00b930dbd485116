/*
 * Declares the packet codec a client plugs in: parse splits buffered bytes into whole packets, and
 * the other methods build, encode and decode packets and strings.
 */
package com.syvevo.app.prtotcol;

import java.nio.ByteBuffer;
import java.util.List;

public interface Protocol 
{
	/**
	 * Adds each whole packet in buff to list as a byte array and returns the incomplete tail,
	 * which TCPClient keeps and puts back before the next read.
	 */
	public byte[] parse(ByteBuffer buff,List list) throws Exception;
	public boolean parseByte(byte[] b);
	public boolean parseDecodeByte(byte[] b);
	public String ifnromation();
	
	public byte[] createByte();
	
	public byte[] createEncodeByte();
	
	public int getMaxLength();

	public void setMaxLength(int maxLength);
	
	public int getMinLength();

	public void setMinLength(int minLength);
	
	public int getSequence();
	
	public byte[] encodeString(String str);
	
	public String decodeString(byte[] data);
	
	public byte[] encodeData(byte[] data);
	
	
	public byte[] decodeData(byte[] data);
	
	
}
