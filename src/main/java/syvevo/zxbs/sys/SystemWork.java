/*
 * Background thread that sends a heartbeat about every 30 seconds, and the builder for the
 * outgoing requests exposed through WorkListenter. The request methods fill an Up with a user id,
 * a two-byte command (value first, then 0) and a body, serialise it with createByte and pass it to
 * the owning SystemClient's send. The heartbeat reads the user id from
 * IApplication.userInfor.getA12(). init starts the loop; close stops it.
 */
package syvevo.zxbs.sys;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.beans.BaseBean;

import com.syvevo.app.parse.Up;
import com.syvevo.app.utils.ByteTool;
import com.syvevo.app.utils.ChartTool;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class SystemWork extends Thread implements WorkListenter{

	private boolean running = true;
	
	private int sleep = 1000;
	
	private SystemClient client = null;
	
	public SystemWork(SystemClient client)
	{
		this.client = client;
	}
	
	public void init()
	{
		start();
	}
	
	public void close()
	{
		try
		{
			// The interrupt wakes the worker from its sleep, so it stops at once.
			running = false;
			interrupt();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		// The first heartbeat goes out only after 30 seconds have passed, not at start.
		long begin = System.currentTimeMillis();
		while(running)
		{
			long end = System.currentTimeMillis();
			//30秒发送一次心跳
			if((end-begin)>=30*1000L)
			{
				begin = end;
				hso();
				System.out.println("发送心跳！");
			}
			try
			{
				Thread.sleep(sleep);
			}catch(InterruptedException e)
			{
			}
		}
		
	}
	@Override
	public boolean text(String info) {
		return false;
	}

	@Override
	public void login(String user) {
		Up up = new Up();
		byte[] info = new byte[]{0};
		// user must be a decimal int string, or parseInt throws NumberFormatException before
		// anything is sent.
		up.setUserId(Integer.parseInt(user));
		up.setInfo(info);
		byte[] comd = new byte[]{(byte)18,0};//握手
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}
	
	
	//发送心跳包
	@Override
	public void hso()
	{
		// No heartbeat is sent while userInfor is null or its A12 is empty; a non-numeric A12
		// makes parseInt throw.
		if(IApplication.userInfor!=null && !StringUtils.isEmpty(IApplication.userInfor.getA12()))
		{
				Up up = new Up();
				//0作填充字节
				byte[] info = new byte[]{0};
				int id = Integer.parseInt(IApplication.userInfor.getA12());
				up.setUserId(id);
				up.setInfo(info);
				byte[] comd = new byte[]{(byte)16,0};
				up.setCommand(comd);
				byte[] bt = up.createByte();
				if(client!=null)client.send(bt);
		}
	}
	//登出请求
	@Override
	public void loginOut()
	{
		// The logout body is empty and no user id is set on the Up.
		Up up = new Up();
		byte[] info = new byte[]{};
		up.setInfo(info);
		byte[] comd = new byte[]{(byte)20,0};//登出
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}
	
	
	//添加好友请求
	@Override
	public void addFriend(BaseBean bean)
	{
		Up up = new Up();
		//理由内容数组
		byte[] info = ChartTool.encode(bean.getContent(), "utf-8");
		// Body is the 4-byte target id followed by the UTF-8 reason; a 6-byte reason gives a
		// 10-byte body.
		byte[] content = new byte[info.length+4];
		up.setUserId(bean.getSrcUserID());
		byte[] b = new byte[4];
		b = ByteTool.sintToByte(bean.getDesUserID());
		//目标id
		System.arraycopy(b, 0, content, 0, 4);
		System.arraycopy(info, 0, content, 4, info.length);
		up.setInfo(content);
		byte[] comd = new byte[]{(byte)22,0};
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}
	
	//处理添加好友请求
	@Override
	public void handleAddFriend(int userId,String dstUserId,String verify)
	{
		Up up = new Up();
		byte[] b = ChartTool.encode(verify, "utf-8");
		byte[] content = new byte[b.length+4];
		up.setUserId(userId);
		byte[] dstUse = new byte[4];
		// dstUserId arrives as text and is packed as a 4-byte int, the same layout addFriend uses,
		// but with command 25.
		dstUse = ByteTool.sintToByte(Integer.parseInt(dstUserId));
		System.arraycopy(dstUse, 0, content, 0, dstUse.length);
		System.arraycopy(b, 0,content,dstUse.length,b.length);
		up.setInfo(content);
		byte[] comd = new byte[]{(byte)25,0};
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}
	
	//发送私信
	@Override
	public void sendMessagePTP(BaseBean bean)
	{
		Up up = new Up();
		byte[] b = ChartTool.encode(bean.getContent(), "utf-8");
		// Body layout: target id at 0-3, send time in seconds at 4-11, message type at 12, content
		// length at 13-14, content from 15, so 10 content bytes give a 25-byte body.
		byte[] content = new byte[b.length+15];
		up.setUserId(bean.getSrcUserID());
		//目标id
		byte[] ds = new byte[4];
		ds = ByteTool.sintToByte(bean.getDesUserID());
		System.arraycopy(ds, 0, content, 0, 4);
		//时间戳
		Calendar calendar = Calendar.getInstance();
		byte[] times = new byte[8];
		times = ByteTool.slongToByte(calendar.getTimeInMillis()/1000);
		System.arraycopy(times, 0, content, 4, 8);
		//消息类型
		byte[] msgtype = new byte[1];
		// Only the first byte of the sintToByte result is copied as the type, and only its first
		// two bytes for the length below.
		msgtype = ByteTool.sintToByte(bean.getMsgType());
		System.arraycopy(msgtype, 0, content, 12, 1);
		//内容长度
		byte[] contlen = new byte[2];
		contlen = ByteTool.sintToByte(b.length);
		System.arraycopy(contlen, 0, content, 13, 2);
		//内容
		System.arraycopy(b, 0, content, 15, b.length);
		up.setInfo(content);
		byte[] comd = new byte[]{(byte)48,0};
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}
	
	//发送组消息
	@Override
	public void sendMessagePTG(BaseBean bean)
	{
		Up up = new Up();
		byte[] b = ChartTool.encode(bean.getContent(), "utf-8");
		// Same layout as sendMessagePTP, with the group id in the first four bytes and command 52.
		byte[] content = new byte[b.length+15];
		up.setUserId(bean.getSrcUserID());
		//目标id
		byte[] ds = new byte[4];
		ds = ByteTool.sintToByte(bean.getGroupID());
		System.arraycopy(ds, 0, content, 0, 4);
		//时间戳
		Calendar calendar = Calendar.getInstance();
		byte[] times = new byte[8];
		times = ByteTool.slongToByte(calendar.getTimeInMillis()/1000);
		System.arraycopy(times, 0, content, 4, 8);
		//消息类型
		byte[] msgtype = new byte[1];
		msgtype = ByteTool.sintToByte(bean.getMsgType());
		System.arraycopy(msgtype, 0, content, 12, 1);
		//内容长度
		byte[] contlen = new byte[2];
		contlen = ByteTool.sintToByte(b.length);
		System.arraycopy(contlen, 0, content, 13, 2);
		//内容
		System.arraycopy(b, 0, content, 15, b.length);
		up.setInfo(content);
		byte[] comd = new byte[]{(byte)52,0};
		up.setCommand(comd);
		byte[] bt = up.createByte();
		if(client!=null)client.send(bt);
	}

	//确认出发
	@Override
	public void sendConfirmDepartREQ(BaseBean bean) {
				Up up = new Up();
				up.setUserId(bean.getSrcUserID());
				//订单id
				byte[] ordonid = ChartTool.encode(bean.getOrderId(), "utf-8");
				// No type byte here: id at 0-3, time at 4-11, order id length at 12-13, order id
				// from 14; a 20-byte order id gives a 34-byte body.
				byte[] content = new byte[ordonid.length+14];
				//目标id
				byte[] ds = new byte[4];
				ds = ByteTool.sintToByte(bean.getDesUserID());
				System.arraycopy(ds, 0, content, 0, 4);
				//时间戳
				Calendar calendar = Calendar.getInstance();
				byte[] times = new byte[8];
				times = ByteTool.slongToByte(calendar.getTimeInMillis()/1000);
				System.arraycopy(times, 0, content, 4, 8);
				
				//订单id长度
				byte[] contlen = new byte[2];
				contlen = ByteTool.sintToByte(ordonid.length); 
				System.arraycopy(contlen, 0, content, 12, 2);
				//内容
				System.arraycopy(ordonid, 0, content, 14, ordonid.length);
				up.setInfo(content);
				byte[] comd = new byte[]{(byte)103,0};
				up.setCommand(comd);
				byte[] bt = up.createByte();
				if(client!=null)client.send(bt);
	}
	
	//删除好友
		@Override
		public void deleteFriend(int srcId,String detUserId)
		{
			Up up = new Up();
			up.setUserId(srcId);
			// Unlike handleAddFriend, the target id is sent as its UTF-8 text, not as a 4-byte
			// int.
			byte[] detId = ChartTool.encode(detUserId, "utf-8");
			up.setInfo(detId);			
			byte[] comd = new byte[]{(byte)34,0};
			up.setCommand(comd);
			byte[] bt = up.createByte();
			if(client!=null)client.send(bt);

			
		}
		@Override
		public void sendGetPTPOfflineMeassgeASK(BaseBean bean) {
		}


	
}
