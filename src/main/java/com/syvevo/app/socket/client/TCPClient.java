/*
 * Runs a non-blocking TCP client on its own thread, with one selector and one channel. The loop
 * waits for connect and read events, and it rebuilds the socket and selector on that same thread
 * whenever flag is set. Incoming bytes are split into packets by the Protocol and passed into one
 * reused Session, and that session is queued on the Transact. If no key is handled for timeOut ms,
 * restart sets flag and the next pass reconnects. select and read use protocol and transact with
 * no null check, so both must be set before init.
 */
package com.syvevo.app.socket.client;

import com.syvevo.app.prtotcol.Protocol;
import com.syvevo.app.socket.listener.Transact;
import com.syvevo.app.socket.session.Session;
import com.syvevo.app.socket.session.TCPSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TCPClient extends Thread implements Client
{
	/**
	 * When true, login runs once after the next connect; initClient sets it, and select and
	 * exitClient clear it.
	 */
	private boolean loginFlag=true;
	
	private String infor="";
	
	private String clientName="client";
	
	/**
	 * close writes this from another thread, and the loop exits after its current pass once it
	 * sees false.
	 */
	private volatile boolean running=true;
	    
    //selector
    private Selector selector=null;
    
    //socket
    private SocketChannel scoket=null;
    private InetSocketAddress isa=null;
    
    //buffer
    private ByteBuffer buff=null;
    
    //list
    private LinkedList link=null;
    
    //session
    private Session session=null;
    
    //protocol
    private Protocol protocol=null;
    
    //transact
    private Transact transact=null;
	
    //info
    private String ip="192.168.9.248";
    /**
     * readSize sizes buff, which is allocated only once, the socket receive buffer and linkedr;
     * for example 10240 gives a linkedr of 102.
     */
    private int port=60000;
 
    //bufferSize
    private int readSize=1024*10;
    private int sendSize=1024*10;
    
    //timeOut
    private long timeScan=1000*30;
    
    /**
     * The number of ms with no handled key before restart runs.
     */
    private long timeOut=1000*60*1;
    
    /**
     * Updated on each handled key and on each connect attempt; timeOut measures from it.
     */
    private long lastOut=0;
    
    /**
     * timeOut only resets this every timeScan ms.
     */
    private long lastScan=0;
    
    //set when the connection has to be rebuilt
    private volatile boolean flag=false;
    
	public TCPClient()
	{
		
	}

	/**
	 * Each pass waits for events, rebuilds the connection if flag is set, then checks the timeout;
	 * any exception is printed and the loop goes on.
	 */
	@Override
	public void run()
	{
		while(running)
		{
			try
			{
				if(selector!=null)
				{
					// The select waits at most 5 seconds, so timeOut still runs when there is no
					// traffic.
					int len=selector.select(5000);
					if(len>0)
					{
						select();
					}
				}else if(!flag)
				{
					// initClient failed before it had a selector: wait timeScan, then try again.
					Thread.sleep(this.timeScan);
					flag=true;
				}
				// The rebuild runs on this thread, so the selector is never closed while select is
				// blocked on it. After close nothing is rebuilt.
				if(flag&&running)
				{
					if(selector!=null)
					{
						selector.close();
					}
					if(scoket!=null)
					{
						scoket.close();
					}
					selector=null;
					scoket=null;
					flag=false;
					// If initClient fails before Selector.open, selector stays null, and the next
					// pass sleeps timeScan and tries again.
					initClient();
				}				
				
				this.timeOut();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			if(selector!=null)
			{
				selector.close();
			}
			if(scoket!=null)
			{
				scoket.close();
			}
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		// The thread cannot be started again, so these buffers are dropped for good.
		this.buff=null;
		this.link=null;
	}
	
	@Override
	public void init()
	{
		// Setting flag makes the first pass of run call initClient; the thread can only be started
		// once.
		flag=true;
		this.start();
	}

	public void close()
	{
		this.flag=false;
		// The interrupt ends a select or a sleep at once, so the loop ends and closes the socket.
		this.running=false;
		this.interrupt();
		// This clears the buffers and closes the session; the socket and selector are closed by
		// run when its loop ends.
		this.exitClient();
	}
	
	@Override
	public void restart()
	{
		try
		{
			// Thread.interrupted clears the interrupt status of the calling thread, which is the
			// client thread when timeOut calls this.
			Thread.interrupted();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The rebuild itself happens on a later pass of run, once select has returned, so it can
		// take up to 5 seconds.
		flag=true;
	}
	
	@Override
	public void initClient()
	{
		// The old session is closed first, but the object is kept and set up again by select once
		// the new connect finishes.
		this.exitClient();
		try
		{
			loginFlag=true;
			if(buff==null)
			{
				buff=ByteBuffer.allocate(this.readSize);
			}
			if(link==null)
			{
				link=new LinkedList();
			}
			// A null or empty ip falls back to a fixed host name.
			if(this.ip==null||this.ip.equals(""))
			{
				ip="chat.server.example";
			}
			InetAddress address =InetAddress.getByName(ip);
			isa=new InetSocketAddress(address,port);
			scoket=SocketChannel.open();
			scoket.configureBlocking(false);
			System.setProperty("java.net.preferIPv6Addresses", "false");
			selector =Selector.open();
			// A non-blocking connect returns at once; select completes it when OP_CONNECT fires.
			scoket.connect(isa);
			scoket.register(selector, SelectionKey.OP_CONNECT);
	 	 	// Both timers start from the connect attempt, so a connect that never completes also
	 	 	// ends in restart after timeOut.
	 	 	lastScan=System.currentTimeMillis();
			lastOut=System.currentTimeMillis();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	@Override
	public void exitClient()
	{
		try
		{
			if(buff!=null)
			{
				buff.clear();
			}
			if(link!=null)
			{
				link.clear();
			}
			if(session!=null)
			{
				session.close(true);
			}
			// The new connection will not log in unless initClient sets loginFlag again.
			loginFlag=false;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void select()
	{
		// Each selected key is removed from the set, valid or not, so the next select does not
		// report it again.
		Set<SelectionKey> keys=selector.selectedKeys();
		Iterator<SelectionKey> it=keys.iterator();
 		while(it.hasNext())
 		{
 			SelectionKey key=(SelectionKey)it.next();
         	if(!key.isValid())
         	{
         		it.remove();
         	}else
         	{
         		it.remove();
             	try
             	{
                 	lastOut=System.currentTimeMillis();
                 	if(key.isConnectable())
                 	{                 		
                 		// finishConnect throws if the connection was refused, and the catch below
                 		// then schedules a rebuild.
                 		scoket.finishConnect();
                 		scoket.socket().setReceiveBufferSize(readSize);
                 		scoket.socket().setSendBufferSize(sendSize);                   
                 		boolean b = scoket.socket().getKeepAlive();	
                 		System.out.println(b);
                        String name=ip+":"+port;
                        // The existing session is set up again with the new channel rather than
                        // replaced, so any holder of this session keeps using it.
                        if(session!=null)
                        {
                        	session.setName(name);
                        	session.setSocketAddress(null);
                        	session.setChannel(scoket);
                        	// The limits are a hundredth of the buffer sizes, for example 10240 /
                        	// 100 = 102.
                        	session.setLinkedr(this.readSize/100);
                        	session.setLinkeds(this.sendSize/100);
                        	session.setBuffSize(this.protocol.getMaxLength());
                        	session.init(true);
                        }else
                        {
                        	session=new TCPSession();
                        	session.setName(name);
                        	session.setSocketAddress(null);
                        	session.setChannel(scoket);
                        	session.setLinkedr(this.readSize/100);
                        	session.setLinkeds(this.sendSize/100);
                        	session.setBuffSize(this.protocol.getMaxLength());
                            session.init(true);
                        }
                        // Registering for OP_READ replaces OP_CONNECT, and read takes the session
                        // back from the key's attachment.
                        scoket.register(selector,SelectionKey.OP_READ,session);
                        if(loginFlag)
                        {
                            this.login();
                            loginFlag=false;
                        }
                    }
	                if (key.isReadable())
	                {
	                 	read(key);
	                }
             	}catch(Exception e)
             	{
             		e.printStackTrace();
             		try
             		{
             			if(session!=null)
             			{
             				session.setFlag(false);
             			}
             			Thread.sleep(this.timeScan);
             		} catch (InterruptedException e1)
             		{
             			e1.printStackTrace();
             		}
             		flag=true;
             	}
         	}
 		}
	}
	
	private void read(SelectionKey key) throws Exception 
	{  
		SocketChannel sc =(SocketChannel)key.channel();
        // The session comes from the key's attachment, which select set when it registered for
        // OP_READ.
        session=(Session)key.attachment();
        buff.clear();
        //prepend the incomplete packet left over from the last read
        if(session.getHalf()!=null)
        {
        	// The tail saved by the last parse is put first, so a packet split across two reads is
        	// parsed whole; a tail longer than buff makes put throw, and select then rebuilds the
        	// connection.
        	buff.put(session.getHalf());
        }
        int size=sc.read(buff);
        // A read of -1 means the peer closed the stream; the exception makes select rebuild the
        // connection.
        if(size<=-1)
        {
        	throw new Exception("socket read -1");
        }        	
        // The list still holds the packets that a read over the flux limit kept back; this read's
        // packets are added after them.
        int kept=link.size();
        buff.flip();
        session.setHalf(protocol.parse(buff, link));
        // size counts only this read's bytes, not the carried tail.
        session.readFlux(size);
        // Only this read's packets are counted: with 2 packets kept and 5 now in link, packSum
        // grows by 3.
        session.setPackSum(session.getPackSum()+link.size()-kept);
        // The packets go to the session only while the accepted flux is below linkedr; otherwise
        // they stay in link until a read under the limit delivers them.
        if(session.getAcceptPFlux()<session.getLinkedr())
        {
        	try
        	{
        		for(int i=0;i<link.size();i++)
                {               		
        			session.read((byte[])link.get(i));
                }
                link.clear();
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
            // The session is queued only when its packets were delivered, so its send queue is
            // handled in step with reading.
            this.transact.addSession(session);
        }            
	}
	
	@Override
	public void timeOut()
	{
		long time=System.currentTimeMillis();
		// Math.abs makes a clock jump backwards count as elapsed time too; with lastOut at 10000,
		// a time of 70001 gives 60001 > 60000, so restart runs.
		if(Math.abs(time-this.lastOut)>this.timeOut)
		{
			System.out.println(Math.abs(time-this.lastOut));
			this.restart();			
		}else
		{
			if(Math.abs(time-this.lastScan)>=this.timeScan)
			{
				if(this.session!=null)
				{
					
				}
				this.lastScan=System.currentTimeMillis();
			}
		}
	}

	@Override
	public void unbind()
	{
		
	}

	@Override
	public void setClientName(String clientName)
	{
		this.clientName=clientName;
	}

	@Override
	public String getClientName()
	{
		return this.clientName;
	}
	
	@Override
	public void setProtocol(Protocol protocol)
	{
		this.protocol=protocol;
	}

	@Override
	public Protocol getProtocol()
	{
		return this.protocol;
	}
	
	@Override
	public void setTransact(Transact transact)
	{
		this.transact=transact;
	}

	@Override
	public Transact getTransact()
	{
		return this.transact;
	}
	
	@Override
	public void setSendSize(int size)
	{
		this.sendSize=size;
	}

	@Override
	public int getSendSize()
	{
		return this.sendSize;
	}
	
	@Override
	public void setReadSize(int size)
	{
		this.readSize=size;
	}

	@Override
	public int getReadSize()
	{
		return this.readSize;
	}

	@Override
	public void setIp(String ip)
	{
		this.ip=ip;
	}

	@Override
	public String getIp()
	{
		return this.ip;
	}

	@Override
	public void setPort(int port)
	{
		this.port=port;
	}

	@Override
	public int getPort()
	{
		return this.port;
	}

	@Override
	public void setTimeScan(long time)
	{
		this.timeScan=time;
	}

	@Override
	public long getTimeScan()
	{
		return this.timeScan;
	}
	
	@Override
	public void login()
	{
		
	}

	@Override
	public void warn(String warnInfor)
	{
	}

	@Override
	public boolean isConnect()
	{
		// Without a session this returns false; otherwise it returns the session's flag, which
		// select clears on an I/O error.
		return this.session!=null?session.isFlag():false;
	}

	@Override
	public int send(byte[] b)
	{
		int z=0;
		if(session!=null&&b!=null)
		{
			try
			{
				z=session.send(b, false);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return z;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}
	
	@Override
	public Session getSession(){
		return this.session;
	}

	@Override
	public void bind()
	{
		
	}

}
