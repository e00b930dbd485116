package com.syvevo.app.utils;

/**
 * 字节与数值的转换，均为小端（低字节在前）
 */
public class ByteTool
{
	/**
	 * int 转 4 字节
	 */
	public static byte[] sintToByte(int value)
	{
		byte[] b=new byte[4];
		for(int i=0;i<4;i++)
		{
			b[i]=(byte)(value>>(8*i));
		}
		return b;
	}

	/**
	 * 4 字节转 int
	 */
	public static int bytestoSint(byte[] b)
	{
		int value=0;
		for(int i=0;i<4;i++)
		{
			value|=(b[i]&0xFF)<<(8*i);
		}
		return value;
	}

	/**
	 * long 转 8 字节
	 */
	public static byte[] slongToByte(long value)
	{
		byte[] b=new byte[8];
		for(int i=0;i<8;i++)
		{
			b[i]=(byte)(value>>(8*i));
		}
		return b;
	}

	/**
	 * 8 字节转 long
	 */
	public static long byteToSlong(byte[] b)
	{
		long value=0;
		for(int i=0;i<8;i++)
		{
			value|=(b[i]&0xFFL)<<(8*i);
		}
		return value;
	}

	/**
	 * 2 字节转 short
	 */
	public static short byteToSshort(byte[] b)
	{
		return (short)((b[0]&0xFF)|((b[1]&0xFF)<<8));
	}

	/**
	 * 从 src 的 offset 处取 dst.length 个字节放入 dst，返回 dst
	 */
	public static byte[] getByte(byte[] dst,byte[] src,int offset)
	{
		System.arraycopy(src, offset, dst, 0, dst.length);
		return dst;
	}
}
