/*
 * Builds an outgoing frame: HEAD, VERSION, the 2-byte command, a 4-byte data length at bytes 4-7,
 * the 4-byte userId, then info. dataLength counts userId plus info, so 10 info bytes give 14 and a
 * 22-byte frame.
 */
package com.syvevo.app.parse;

import com.syvevo.app.utils.ByteTool;

public class Up extends SProtocol{
	
	@Override
	public byte[] createByte() {
		byte[] pack=null;
		// Without info, null is returned; the fixed offsets assume a 2-byte command.
		if(info!=null){
			int dataLength=info.length+4;
			int pack_length=dataLength+8;
			pack=new byte[pack_length];
			
			pack[0]=HEAD;//头
			pack[1]=VERSION;
			System.arraycopy(command, 0, pack, 2, command.length);//2byte
			byte[] dataLengthByte=ByteTool.sintToByte(dataLength);
			System.arraycopy(dataLengthByte, 0, pack, command.length+2, 4);//数据长度
			byte[] userIdBByte=ByteTool.sintToByte(userId);
			System.arraycopy(userIdBByte, 0, pack, command.length+6, 4);//4byte
			System.arraycopy(info, 0, pack, command.length+10, info.length);
			
		}
		return pack;
	}

	@Override
	public boolean parseDecodeByte(byte[] bytes) {
		return this.parseByte(this.decodeData(bytes));
	}

	@Override
	public byte[] createEncodeByte() {
		return this.encodeData(this.createByte());
	}
	
	/**
	 * XORs all bytes but the last four; four bytes or fewer give 0.
	 */
	public static byte jy(byte[] bt){//异或求校验和，不含最后四个字节
		byte checksum=0;
		for(int i=0;i<bt.length-4;i++){
			if(i==0){
				checksum=bt[0];
			}else{
				checksum^=bt[i];
			}
		}
		return checksum;
	}
	
	
	
}
