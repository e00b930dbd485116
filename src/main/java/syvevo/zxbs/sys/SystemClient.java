package syvevo.zxbs.sys;

import syvevo.zxbs.IApplication;

import android.os.Handler;

import com.syvevo.app.parse.SProtocol;
import com.syvevo.app.parse.Up;
import com.syvevo.app.socket.client.TCPClient;

import org.apache.commons.lang3.StringUtils;

public class SystemClient extends TCPClient{

	private SystemTransact accept = null;
	
	private SProtocol protocol = null;
	
	private SystemWork work = null;
	
	private Handler handler = null;
	
	
	@Override
	public void init()
	{
		// The null checks let init run again without starting a second SystemWork thread.
		if(protocol==null)protocol = new SProtocol();
		if(work==null)
		{
			work = new SystemWork(this);
			work.setName("SystemWork");
			work.init();
		}
		if(accept==null)
		{
			// work must exist before this step, because the transact is wired to it right below.
			accept = new SystemTransact("SystemTransact",1);
			accept.setWorkListenter(work);
			accept.setHandler(handler);
			accept.init();
		}
		
		setClientName("SystemClient");
		setIp(IApplication.ip);
		setPort(IApplication.port);
		//读字节数
		setReadSize(1024*20);
		//设置发送字节数
		setSendSize(1024*20);
		//扫描间隔60秒
		setTimeScan(60*1000L);
		//连接对象
		setProtocol(protocol);
		setTransact(accept);
		// The base init runs last, so it sees the name, address, sizes, protocol and transact set
		// above.
		super.init();
	}

	//设置传来的handler
	public void setHandler(Handler handler)
	{
		// Kept for init when accept does not exist yet.
		this.handler = handler;
		if(accept!=null){
			accept.setHandler(handler);
		}
	}
	public WorkListenter getWorkListenter()
	{
		return work;
	}
	
	@Override
	public void unbind() {
	}
	
	
	@Override
	public void close()
	{
		// The socket closes first, then the heartbeat and transact threads are told to stop.
		super.close();
		if(work!=null)
		{
			work.close();
		}
		if(accept!=null)
		{
			accept.close();
		}
	}
	
	@Override
	public void login()
	{
		// The handshake goes out only for a user whose A12 is set; A12 must parse as an int,
		// or parseInt throws.
		if(IApplication.userInfor!=null && !StringUtils.isEmpty(IApplication.userInfor.getA12()))
		{
				Up up = new Up();
				byte[] info = new byte[]{0};
				up.setInfo(info);
				byte[] comd = new byte[]{(byte)18,0};//握手
				up.setUserId(Integer.parseInt(IApplication.userInfor.getA12()));
				up.setCommand(comd);
				SystemTransact his = (SystemTransact)getTransact();
				his.send(up.createByte(), getSession());
		}
		
	}
	

}
