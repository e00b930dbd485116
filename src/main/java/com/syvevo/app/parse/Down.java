/*
 * Reads a received frame into the inherited fields: bytes 18-19 give both command and serialTime,
 * bytes 20-21 a big-endian length, the bytes from offset 22 up to the last two the info, and the
 * second-to-last byte the checksum.
 */
package com.syvevo.app.parse;

import com.syvevo.app.utils.ByteTool;

public class Down extends SProtocol{
	
	@Override
	public boolean parseByte(byte[] bt) {//解析收到的数据
		boolean flag = false;
		if(bt==null||bt.length<getMinLength()||bt.length<22+2)
			return false;
		command = new byte[2];
		serialTime=(bt[18]&0xFF)<<8|bt[19]&0xFF;
		System.arraycopy(bt, 18, command, 0, command.length);
		length=(bt[20]&0xFF)<<8|bt[21]&0xFF;
		byte[] userIdByte=new byte[15];
		System.arraycopy(bt, 1, userIdByte, 0, userIdByte.length);
		info=ByteTool.getByte(new byte[(bt.length-(22+2))], bt, 22);
		jy=bt[bt.length-2];
		flag=true;
		return flag;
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
	 * XORs every byte except the last two, so {0x01, 0x02, 0x04, a, b} gives 0x07; arrays of two
	 * bytes or fewer give 0.
	 */
	public static byte jy(byte[] bt){//异或求校验和，不含最后两个字节
		byte checksum=0;
		for(int i=0;i<bt.length-2;i++){
			if(i==0){
				checksum=bt[0];
			}else{
				checksum^=bt[i];
			}
		}
		return checksum;
	}
	
	
}
