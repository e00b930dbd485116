/*
 * Turns a received frame into a PtgMessageBean: bytes 4-7 give the body length and the body starts
 * at offset 8. Both parsers read the body's 8-byte seconds timestamp at 12, message type at 20,
 * 2-byte content length at 21 and UTF-8 content from 23. GetPtgMessage also reads the 4-byte ids
 * at 0, 4 and 8. Each length read from the frame passes checkLength before an array is sized, so a
 * declared length beyond the bytes present throws IllegalArgumentException.
 */
package syvevo.zxbs.sys;

import syvevo.zxbs.beans.PtgMessageBean;

import com.syvevo.app.utils.ByteTool;
import com.syvevo.app.utils.ChartTool;

import java.text.SimpleDateFormat;

public class GetServerRequestUtil {
    /**
	 * 班长数据解析
	 * */
	public static PtgMessageBean GetBzMessage(byte[] bt)
	{
		
		// Stays null only when bt is null; a frame shorter than 8 bytes makes the first arraycopy
		// throw IndexOutOfBoundsException.
		PtgMessageBean msg = null;
		if(bt!=null)
		{
			msg = new PtgMessageBean();
			byte[] byte4 = new byte[4];
			System.arraycopy(bt, 4, byte4, 0, byte4.length);
			// Available is the frame length minus the 8 header bytes; for a 40-byte frame a
			// declared 32 passes and 33 throws.
			int infolen  = checkLength(ByteTool.bytestoSint(byte4), bt.length - 8);
			//包体数据
			byte[] packer = new byte[infolen];
			System.arraycopy(bt, 8, packer, 0, infolen);
			//时间
			byte[] time = new byte[8];
			System.arraycopy(packer, 12, time, 0, time.length);
			long times = ByteTool.byteToSlong(time);
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			// The timestamp counts seconds, so it is scaled to milliseconds: 60 becomes 60000, one
			// minute past the epoch, then formatted in the default time zone.
			calendar.setTimeInMillis(times*1000);
			java.util.Date date = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			String strdate = sdf.format(date);
			msg.setMsgTime(strdate);
			//消息类型
			int msgtype = (int) packer[20];
			msg.setMsgType(msgtype);
			//内容
			//内容长度
			int contentlen = checkLength((packer[21]&0xff)|((packer[22]<<8) & 0xff00), packer.length - 23);
			byte[] contentbt = new byte[contentlen];
			System.arraycopy(packer, 23, contentbt, 0, contentlen);
			String content = ChartTool.decode(contentbt , "utf-8");
			msg.setContent(content);
		}
		return msg;
	}
	
	
	/**
	 * 组员收到消息
	 * */
	public static PtgMessageBean GetPtgMessage(byte[] bt)
	{
		PtgMessageBean msg = null;
		if(bt!=null)
		{
			msg = new PtgMessageBean();
			//信息长度
			byte[] bytes4 = new byte[4];
			System.arraycopy(bt, 4, bytes4, 0, 4);
			int infolen = checkLength(ByteTool.bytestoSint(bytes4), bt.length - 8);
			//包数据
			byte[] info = new byte[infolen];
			System.arraycopy(bt, 8, info, 0, infolen);
			//发送方id
			System.arraycopy(info, 0, bytes4, 0, 4);
			int desuserid = ByteTool.bytestoSint(bytes4);
			msg.setDesUserID(desuserid);
			//组id
			System.arraycopy(info, 4, bytes4, 0, 4);
			int groupid = ByteTool.bytestoSint(bytes4);
			msg.setGroupID(groupid);
			//接受方id
			System.arraycopy(info, 8, bytes4, 0, 4);
			int useid = ByteTool.bytestoSint(bytes4);
			msg.setSrcUserID(useid);
			//发送时间
			byte[] data = new byte[8];
			System.arraycopy(info, 12, data, 0, 8);
			long times = ByteTool.byteToSlong(data);
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTimeInMillis(times*1000);
			java.util.Date date = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			String strdate = sdf.format(date);
			msg.setMsgTime(strdate);
			//消息类型
			byte[] type = new byte[1];
			System.arraycopy(info, 20, type, 0, 1);
			msg.setMsgType(type[0]);
			//内容
			//内容长度
			byte[] contenlen = new byte[2];
			System.arraycopy(info, 21, contenlen, 0, 2);
			short s = ByteTool.byteToSshort(contenlen);
			// The returned value is not used, but the call still throws on a negative or oversized
			// s before the content array is allocated.
			checkLength(s, info.length - 23);
			byte[] contents = new byte[s];
			System.arraycopy(info, 23, contents, 0, s);
			String content = ChartTool.decode(contents, "utf-8");
			msg.setContent(content);
		}
		return msg;
	}

	/**
	 * Returns len unchanged when 0 <= len <= available, otherwise throws with both numbers in the
	 * message.
	 */
	private static int checkLength(int len, int available)
	{
		if(len < 0 || len > available)
		{
			throw new IllegalArgumentException("invalid length " + len + ", available " + available);
		}
		return len;
	}

}
