/*
 * Converts strings to bytes and back in a named charset. When the runtime does not support that
 * name, each direction prints the exception and uses the platform default charset instead.
 */
package com.syvevo.app.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与字节的编码转换
 */
public class ChartTool
{
	/**
	 * 按字符集编码，null 得到空数组
	 */
	public static byte[] encode(String str,String charset)
	{
		if(str==null)
		{
			return new byte[0];
		}
		try
		{
			return str.getBytes(charset);
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return str.getBytes();
		}
	}

	/**
	 * 按字符集解码
	 */
	public static String decode(byte[] data,String charset)
	{
		try
		{
			return new String(data,charset);
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return new String(data);
		}
	}
}
