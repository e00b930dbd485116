/*
 * Base device packet: parse cuts a TCP byte stream into frames, and subclasses fill or read the
 * shared fields command, length, userId, info, jy and serialTime through createByte and parseByte.
 * createEncodeByte runs createByte then encodeData, and parseDecodeByte runs decodeData then
 * parseByte; both coding hooks pass bytes through unchanged here. Strings go through ChartTool
 * with the charset in coding, and idToHex and hexToId map an eight-digit user id to four bytes and
 * back.
 */
package com.syvevo.app.parse;

import com.syvevo.app.prtotcol.Protocol;
import com.syvevo.app.utils.ChartTool;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备通信的包
 */
public class SProtocol implements Protocol{
	public static final byte HEAD=((byte)0xF0);
	public static final byte CAUDAL=0x2A;
	public static final byte VERSION=0x01;
	public static String coding="UTF-8";
	public byte[] convert={0x7D,0x01,0x03};
	protected byte[] command = null;//命令头
	protected int length = 0;//包长度
	protected int userId = 1001;//用户id
	protected byte[] info = null;//消息信息
	protected byte jy=0;//检验和
	protected int serialTime=0;//序列化时间
	/**
	 * parseByte rejects any input shorter than this, and Down reads it through getMinLength.
	 */
	private int minLength=12;//最小长度
	private int maxLength=2048;
	
	@Override
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	@Override
	public int getMinLength() {
		return minLength;
	}
	@Override
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	@Override
	public int getMaxLength() {
		return maxLength;
	} 
	
	@Override
	public int getSequence() {
		return 0;
	}
	/**
	 * TCP keeps no packet bounds, so the bytes are cut into frames: 8 header bytes plus the body
	 * length held little-endian in bytes 4-7. An incomplete frame is returned, to be put before
	 * the next read. Bytes that cannot start a frame of at most maxLength are taken whole as one
	 * packet.
	 */
	@Override
	public byte[] parse(ByteBuffer buff, List list)throws Exception{//按包长切分，不完整的包返回
		if(buff==null||list==null)
			return null;
		while(buff.remaining()>0){
			int start=buff.position();
			if(buff.remaining()<8){
				byte[] half=new byte[buff.remaining()];
				buff.get(half);
				return half;
			}
			// Unsigned 32-bit little-endian read; the top byte uses 0xFFL so a set high bit cannot
			// make size negative. Bytes 4-7 of 0x10, 0, 0, 0 give 8 + 16 = 24.
			long size=8L+((buff.get(start+4)&0xFF)|(buff.get(start+5)&0xFF)<<8|(buff.get(start+6)&0xFF)<<16
					|(buff.get(start+7)&0xFFL)<<24);
			if(size>maxLength){
				size=buff.remaining();
			}else if(size>buff.remaining()){
				// The absolute get(index) reads above leave the position at start, so the returned
				// bytes still begin at the frame head.
				byte[] half=new byte[buff.remaining()];
				buff.get(half);
				return half;
			}
			byte[] pack=new byte[(int)size];
			buff.get(pack);
			list.add(pack);
		}
		return null;
	}
	
	public static byte[] GetTransedData(byte[] bytRenew)
    {
        List lstResult = new ArrayList();
        for (int intIndex = 0; intIndex < bytRenew.length; intIndex++)
        {
            if (intIndex == 0 || intIndex == bytRenew.length - 1)
            {
                lstResult.add(0x7E);
            }
            else if (bytRenew[intIndex] == 0x7E)
            {
                lstResult.add(0x7D);
                lstResult.add(0x02);
            }
            else if (bytRenew[intIndex] == 0x7D)
            {
                lstResult.add(0x7D);
                lstResult.add(0x01);
            }
            else
            {
                lstResult.add(bytRenew[intIndex]);
            }
        }

        
        return null;
    }
	@Override
	public byte[] encodeData(byte[] bt){
		return bt;
	}
	
	@Override
	public byte[] decodeData(byte[] bt) {
		return bt;
	}
	@Override
	public byte[] encodeString(String str){
		return ChartTool.encode(str, coding);
	}
	@Override
	public String decodeString(byte[] bt){
		return ChartTool.decode(bt, coding);
	}
	
	@Override
	public byte[] createByte(){
		return null;
	}
	@Override
	public byte[] createEncodeByte() {
		return this.encodeData(createByte());
	}
	@Override
	public boolean parseByte(byte[] bytes) {
		// Base check only: any non-null array of at least minLength bytes is accepted without
		// being read.
		boolean flag = false;
		if(bytes==null||bytes.length<minLength)
			return false;
		flag = true;
		return flag;
	}
	@Override
	public boolean parseDecodeByte(byte[] bytes) {
		boolean isSuc=this.parseByte(this.decodeData(bytes));
		return isSuc;
	}

	public byte[] getCommand() {
		return command;
	}
	public void setCommand(byte[] guAction) {
		this.command = guAction;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public byte[] getInfo() {
		return info;
	}
	public void setInfo(byte[] info) {
		this.info = info;
	}
	@Override
	public String ifnromation() {
		return null;
	}
	public byte getJy() {
		return jy;
	}
	public void setJy(byte jy) {
		this.jy = jy;
	}
	public int getSerialTime() {
		return serialTime;
	}
	public void setSerialTime(int serialTime) {
		this.serialTime = serialTime;
	}
	/**
	 * Needs a decimal id of at least eight digits, else substring throws; digits are taken in
	 * pairs, 0x80 is added to the second and third pairs, and each pair becomes one byte. 12345678
	 * gives {0x0C, 0xA2, 0xB8, 0x4E}.
	 */
	public static byte[] idToHex(int id){
		String stringId=id+"";
		int ab=Integer.parseInt(stringId.substring(0, 2));
		int cd=Integer.parseInt(stringId.substring(2, 4));
		int ef=Integer.parseInt(stringId.substring(4, 6));
		int gh=Integer.parseInt(stringId.substring(6, 8));
		
		String ab_prime=Integer.toHexString(ab);
		String cd_prime=Integer.toHexString(cd);
		String ef_prime=Integer.toHexString(ef);
		String gh_prime=Integer.toHexString(gh);
		
		// The hex strings go back through parseInt, so these steps only add 0x80 to the pair's
		// value.
		cd_prime=Integer.parseInt(cd_prime,16)+0x80+"";
		ef_prime=Integer.parseInt(ef_prime,16)+0x80+"";
		
		cd_prime=Integer.toHexString(Integer.parseInt(cd_prime));
		ef_prime=Integer.toHexString(Integer.parseInt(ef_prime));
		
		byte[] info=new byte[4];
		info[0]=(byte)Integer.parseInt(ab_prime,16);
		info[1]=(byte)Integer.parseInt(cd_prime,16);
		info[2]=(byte)Integer.parseInt(ef_prime,16);
		info[3]=(byte)Integer.parseInt(gh_prime,16);
		return info;
	}
	
	/**
	 * Reverses idToHex: the 0x7F masks drop the added high bit from bytes 1 and 2, each value is
	 * padded to two digits, and the four are joined and parsed, so {0x0C, 0xA2, 0xB8, 0x4E} gives
	 * 12345678.
	 */
	public static int hexToId(byte[] bt){
		String ab=""+(bt[0]&0xFF);
		String cd=""+(bt[1]&0x7F);
		String ef=""+(bt[2]&0x7F);
		String gh=""+(bt[3]&0xFF);
		// Byte 0x05 thus adds "05", keeping each pair two digits wide.
		if(ab.length()<2){
			ab="00"+ab;
			ab=ab.substring(ab.length()-2);
		}
		if(cd.length()<2){
			cd="00"+cd;
			cd=cd.substring(cd.length()-2);
		}if(ef.length()<2){
			ef="00"+ef;
			ef=ef.substring(ef.length()-2);
		}if(gh.length()<2){
			gh="00"+gh;
			gh=gh.substring(gh.length()-2);
		}
		String usr_id=ab+cd+ef+gh;
		return Integer.parseInt(usr_id);
	}
}
