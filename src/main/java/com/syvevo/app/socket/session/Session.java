package com.syvevo.app.socket.session;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

/**
 * One connection: its channel, the queues of received and of waiting packets, and the read rate.
 */
public interface Session
{
	public void setName(String name);

	public String getName();

	public void setSocketAddress(SocketAddress address);

	public void setChannel(SocketChannel channel);

	/**
	 * Limit on the read rate (KB per second) under which received packets are handed on.
	 */
	public void setLinkedr(int linkedr);

	public int getLinkedr();

	/**
	 * Limit on the packets waiting to be sent.
	 */
	public void setLinkeds(int linkeds);

	public void setBuffSize(int size);

	/**
	 * Starts a new connection: drops what is left of the old one and sets flag.
	 */
	public void init(boolean flag);

	/**
	 * Ends the connection; closeChannel also closes the channel.
	 */
	public void close(boolean closeChannel);

	public void setFlag(boolean flag);

	public boolean isFlag();

	/**
	 * The incomplete packet left over from the last read.
	 */
	public byte[] getHalf();

	public void setHalf(byte[] half);

	/**
	 * Counts bytes read, for the read rate.
	 */
	public void readFlux(int size);

	/**
	 * Bytes read in the current second, in KB.
	 */
	public int getAcceptPFlux();

	public int getPackSum();

	public void setPackSum(int packSum);

	/**
	 * Queues a received packet.
	 */
	public void read(byte[] pack);

	/**
	 * Takes all received packets.
	 */
	public Object[] getAcceptQueue();

	/**
	 * Queues a packet to send. Returns 0 when queued.
	 */
	public int write(byte[] pack);

	/**
	 * Takes all packets waiting to be sent.
	 */
	public Object[] getSendQueue();

	/**
	 * Writes a packet whole to the channel and returns the number of bytes written; TCPSession
	 * does not use flag.
	 */
	public int send(byte[] pack,boolean flag) throws IOException;
}
