/*
 * Holds the state of one TCP connection: its channel, the partial packet left from the last read,
 * a byte counter for the current one-second window, and two packet queues. Received packets enter
 * acceptQueue through read and leave in one batch through getAcceptQueue. Outgoing packets enter
 * sendQueue through write and leave through getSendQueue, while send writes bytes straight to the
 * channel. Each queue is locked on itself, so the thread that fills it and the thread that drains
 * it can run at once. flag gates write, and init and close empty only the send queue.
 */
package com.syvevo.app.socket.session;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * Session over a non-blocking SocketChannel.
 */
public class TCPSession implements Session
{
	private String name="session";

	private SocketAddress address=null;

	private SocketChannel channel=null;

	private int linkedr=0;

	private int linkeds=0;

	private int buffSize=0;

	private boolean flag=false;

	private byte[] half=null;

	private int packSum=0;

	//bytes read since windowStart
	private long flux=0;

	/**
	 * Start, in milliseconds, of the one-second window that flux counts; init sets it to the
	 * current time.
	 */
	private long windowStart=0;

	private final LinkedList<byte[]> acceptQueue=new LinkedList<byte[]>();

	private final LinkedList<byte[]> sendQueue=new LinkedList<byte[]>();

	@Override
	public void setName(String name)
	{
		this.name=name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setSocketAddress(SocketAddress address)
	{
		this.address=address;
	}

	@Override
	public void setChannel(SocketChannel channel)
	{
		this.channel=channel;
	}

	@Override
	public void setLinkedr(int linkedr)
	{
		this.linkedr=linkedr;
	}

	@Override
	public int getLinkedr()
	{
		return linkedr;
	}

	@Override
	public void setLinkeds(int linkeds)
	{
		this.linkeds=linkeds;
	}

	@Override
	public void setBuffSize(int size)
	{
		this.buffSize=size;
	}

	@Override
	public void init(boolean flag)
	{
		// The old connection's leftovers go first, and flag is set last.
		half=null;
		flux=0;
		windowStart=System.currentTimeMillis();
		synchronized(sendQueue)
		{
			sendQueue.clear();
		}
		this.flag=flag;
	}

	@Override
	public void close(boolean closeChannel)
	{
		// flag goes false before the queue is cleared, so a write racing with close returns 1 and
		// does not refill the queue.
		flag=false;
		half=null;
		synchronized(sendQueue)
		{
			sendQueue.clear();
		}
		if(closeChannel&&channel!=null)
		{
			try
			{
				channel.close();
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setFlag(boolean flag)
	{
		this.flag=flag;
	}

	@Override
	public boolean isFlag()
	{
		return flag;
	}

	@Override
	public byte[] getHalf()
	{
		return half;
	}

	@Override
	public void setHalf(byte[] half)
	{
		this.half=half;
	}

	@Override
	public void readFlux(int size)
	{
		long now=System.currentTimeMillis();
		// Once 1000 ms or more have passed, the window restarts at zero and the earlier bytes are
		// dropped; 3000 bytes at 200 ms and then 2000 bytes at 1100 ms leave flux at 2000.
		if(now-windowStart>=1000)
		{
			windowStart=now;
			flux=0;
		}
		flux+=size;
	}

	@Override
	public int getAcceptPFlux()
	{
		// A window that no read has restarted for a second is stale, so it reports 0; inside the
		// window the division truncates, so 5120 bytes gives 5 and 2047 gives 1.
		if(System.currentTimeMillis()-windowStart>=1000)
		{
			return 0;
		}
		return (int)(flux/1024);
	}

	@Override
	public int getPackSum()
	{
		return packSum;
	}

	@Override
	public void setPackSum(int packSum)
	{
		this.packSum=packSum;
	}

	@Override
	public void read(byte[] pack)
	{
		synchronized(acceptQueue)
		{
			acceptQueue.add(pack);
		}
	}

	@Override
	public Object[] getAcceptQueue()
	{
		synchronized(acceptQueue)
		{
			// Copy and clear happen under one lock, so a packet added by another thread is either
			// in this array or waits for the next call.
			Object[] packs=acceptQueue.toArray();
			acceptQueue.clear();
			return packs;
		}
	}

	@Override
	public int write(byte[] pack)
	{
		// Returns 1 when the session is not flagged or pack is null, 2 when the queue is full, and
		// 0 when queued; a linkeds of 0 or less means no limit, and with linkeds 3 and three
		// packets waiting the fourth gets 2.
		if(!flag||pack==null)
		{
			return 1;
		}
		synchronized(sendQueue)
		{
			if(linkeds>0&&sendQueue.size()>=linkeds)
			{
				return 2;
			}
			sendQueue.add(pack);
		}
		return 0;
	}

	@Override
	public Object[] getSendQueue()
	{
		synchronized(sendQueue)
		{
			Object[] packs=sendQueue.toArray();
			sendQueue.clear();
			return packs;
		}
	}

	@Override
	public int send(byte[] pack,boolean flag) throws IOException
	{
		// Returns 0 and writes nothing when there is no channel or no packet.
		if(channel==null||pack==null)
		{
			return 0;
		}
		ByteBuffer buffer=ByteBuffer.wrap(pack);
		// The channel is non-blocking: keep writing until the whole packet is out, so packets sent
		// from several threads never interleave.
		synchronized(this)
		{
			while(buffer.hasRemaining())
			{
				// On a non-blocking channel write returns 0 while the socket buffer is full; the
				// thread yields and retries, and the loop ends only when every byte is out or
				// write throws.
				if(channel.write(buffer)==0)
				{
					Thread.yield();
				}
			}
		}
		return pack.length;
	}
}
