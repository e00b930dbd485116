/*
 * Receiving side of the system connection, with a companion send thread. handle takes one pending
 * session, drains its accept queue, and for each frame reads the command from bytes 2-3, builds a
 * bean (message beans through GetServerRequestUtil, result beans from the first body byte) and
 * posts it to the Handler set by setHandler. send writes a frame on a session and registers that
 * session with the send thread.
 */
package syvevo.zxbs.sys;

import syvevo.zxbs.beans.BaseBean;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.beans.ReslutBean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvevo.app.socket.listener.TransactThread;
import com.syvevo.app.socket.session.Session;

import java.util.Iterator;
import java.util.Set;

public class SystemTransact extends TransactThread{
	private TransactThread send = null;
	
	private WorkListenter work = null;
	
	private Handler handler = null;
	
	public SystemTransact(String name,int pool)
	{
		super(name,pool);
		//发送线程数为一半，至少1个
		int sendPool = pool/2;
		if(sendPool<=0)sendPool = 1;
		send = new TransactThread(name+"send",sendPool);
		send.init();
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public void close()
	{
		super.close();
		if(send!=null)
		{
			send.close();
		}
	}
	
	
	public void setWorkListenter(WorkListenter work)
	{
		this.work = work;
	}
	
	
	
	public boolean send(byte[] message,Session session)
	{
		boolean result = false;
		if(send!=null)
		{
			// True only when session.write returns 0; the session is added to the send thread
			// whether or not the write succeeded.
			int error = session.write(message);
			result = (error==0);
			send.addSession(session);
		}
		return result;
	}

	
	
	@Override
	public void handle() {

		// An exception, such as the IllegalArgumentException for a bad length, ends this call, so
		// frames after the failing one in the batch are not posted.
		try
		{
			Object[] lists = null;
			Session session = null;
			Set<Session> queue = keys();
			// Each call removes at most one session from the shared key set while holding its
			// lock, so parsing below runs outside the lock.
			synchronized(queue)
			{
				Iterator<Session> it = queue.iterator();
				if(it.hasNext())
				{
					session = it.next();
					it.remove();
					try
					{
						if(session!=null)lists = session.getAcceptQueue();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
			
			
			if(lists!=null)
			{
				//处理
				for(int i =0;i<lists.length;i++)
				{
					byte[] bt = (byte[])lists[i];
					// Command is little-endian: bytes 0x36, 0x00 give 54.
					int cmd = (bt[2]&0xff) |((bt[3]<<8) & 0xff00);
					// Commands without their own bean, including 17 and 20, still post a BaseBean
					// carrying only the command.
					Message msg = new Message();
					BaseBean b = new BaseBean();
					b.setCmd(cmd);
					msg.obj = b;
					switch(cmd)
					{
						case 54:
							 PtgMessageBean msgd = GetServerRequestUtil.GetPtgMessage(bt);
							 msgd.setCmd(cmd);
							 msgd.setBelongId(1);
							 msg.obj = msgd;
							 Log.i("receivecmd", "receivecmd"+msgd.getContent()+" "+msgd.getMsgTime());
							 break;
						case 112:
							 PtgMessageBean ptgmsg = GetServerRequestUtil.GetBzMessage(bt);
							 ptgmsg.setCmd(cmd);
							 msg.obj = ptgmsg;
							break;
						case 104:
							// bt[8] is the first body byte, read as a signed value, so 0xFF
							// becomes -1.
							int delt = bt[8];
							ReslutBean rb = new ReslutBean();
							rb.setCmd(cmd);
							rb.setResult(delt);
							msg.obj = rb;
							break;
						case 17:
							System.out.println("握手应答");
							break;
						case 20:
							System.out.println("登出应答");
							break;
						case 19:
							int regi = bt[8];
							ReslutBean rs = new ReslutBean();
							rs.setCmd(cmd);
							rs.setResult(regi);
							msg.obj = rs;
							break;
						case 23:
							int result = bt[8];
							ReslutBean regiestbas = new ReslutBean();
							regiestbas.setCmd(cmd);
							regiestbas.setResult(result);
							msg.obj = regiestbas;
							break;
						default:
							break;
					}
					handler.sendMessage(msg);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
}
