/*
 * Declares the life cycle, settings and I/O of a socket client that hands parsed packets to a
 * Transact and sends through its Session.
 */
package com.syvevo.app.socket.client;

import com.syvevo.app.prtotcol.Protocol;
import com.syvevo.app.socket.listener.Transact;
import com.syvevo.app.socket.session.Session;

public interface Client 
{	
	/**
	 * In TCPClient, init starts the client thread and makes its first pass connect, so the
	 * settings, protocol and transact must be set before it.
	 */
	public void init();
	
	public void exitClient();
	
	public void restart();

	public void initClient();
	
	public void select();
		
	public void bind();
	
	public void unbind();

	public void setSendSize(int size);
	
	public int getSendSize();
	
	public void setReadSize(int size);
	
	public int getReadSize();
	
	public void setTransact(Transact transact);
	
	public Transact getTransact();
	
	public void setProtocol(Protocol protocol);
	
	public Protocol getProtocol();
	
	public void setClientName(String clientName);
	
	public String getClientName();
	
	public void setIp(String ip);
	
	public String getIp();
	
	public void setPort(int port);
	
	public int getPort();
	
	public void setTimeScan(long timeScan);
	
	public long getTimeScan();
	
	public void login();
	
	public void timeOut();
	
	public void warn(String warnInfor);
	
	public void close();
	
	public boolean isConnect();
	
	/**
	 * Returns the session's send result, or 0 when there is no session, b is null or the send
	 * fails.
	 */
	public int send(byte[] b);
	
	public Session getSession();
}
