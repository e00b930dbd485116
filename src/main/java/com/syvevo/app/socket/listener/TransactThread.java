/*
 * Holds a set of sessions waiting to send, and a pool of daemon threads that each run the same
 * loop. A worker takes one session out of the set and sends every packet in its send queue. Then,
 * while the set is empty, it waits on the set. addSession adds a session and wakes the workers.
 * close stops the loop, wakes and interrupts every worker and empties the set. A session sits in
 * the set at most once, so adding it several times before a worker takes it leads to one pass.
 */
package com.syvevo.app.socket.listener;

import com.syvevo.app.prtotcol.Protocol;
import com.syvevo.app.socket.session.Session;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TransactThread implements Transact,Runnable
{
	/**
	 * All reads and writes of keys lock on keys itself, which is also the monitor that workers
	 * wait on and addSession notifies.
	 */
	private Set keys=null;
	
	private boolean running=true;
	
	private Thread[] workers=null;
	
	private int threadNum=1;
	
	private Protocol protocol=null;
	
	private String transactName="transact";
	
	public TransactThread(String name,int threadNum)
	{
		this.keys=new HashSet();
		this.transactName=name;
		this.threadNum=threadNum;
	}
	
	@Override
	public void run()
	{
		while(running)
		{
			this.handle();
			synchronized(keys)
			{
   				try
		    	{
   					//wait until a session is queued
   					if(running&&keys.size()<=0)
   					{
   						keys.wait();
   					}
		     	} catch (Exception e) 
		     	{
		    	}
			}
		}
	}
	
	@Override
	public void init()
	{
		if(workers==null)
		{
			workers=new Thread[this.threadNum];
  			for(int i=0;i<this.threadNum;i++)
 	       	{
 	        	// Each worker runs this object's run loop and is named with the transact name and
 	        	// its number, for example transact-1.
 	        	workers[i]=new Thread(this,this.transactName+"-"+(i+1));
 				workers[i].setDaemon(true);
 	        	workers[i].start();
 	       	}
		}
	}

	@Override
	public void clear()
	{
		try
		{
			synchronized(keys)
			{
				keys.clear();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void close()
	{
		running=false;
 		synchronized(keys) 
  		{ 
			// notifyAll wakes workers blocked in wait, and they then see running false and leave
			// the loop.
			keys.notifyAll();
	 		if(workers!=null)
	 		{
	 			for(int i=0;i<workers.length;i++)
	 			{
	 				try
	 				{
	 					if(workers[i]!=null)
	 					{
	 						workers[i].interrupt();
	 					}
	 				}catch(Exception e)
	 				{
	 					e.printStackTrace();
	 				}
	 				workers[i]=null;
	 			}
	 		}	
		} 
		this.clear();
	}

	@Override
	public void handle()
	{
		try
		{
			Session session=null;
            Object[] obj=null;
            synchronized(keys)
            {
                Iterator it=keys.iterator();
                if(it.hasNext())
                {
                	session=(Session)it.next();
                	// The session is taken out of the set under the lock, so no other worker
                	// handles it in the same pass.
                	it.remove();
                }     
			}
			// Sends run outside the lock, so addSession is not blocked by I/O. The session's own
			// lock lets one worker at a time take and send its queue, keeping writes in order.
			if(session!=null)
			{
				synchronized(session)
				{
					try
					{
						obj=session.getSendQueue();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					if(obj!=null)
					{
						for(int i=0;i<obj.length;i++)
						{
							try
							{
								session.send((byte[])obj[i], false);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
 		}catch(Exception e)
		{
			
		}
	
	}
	

	@Override
	public Set keys()
	{
		// The live set is returned, so callers must lock on it as this class does.
		return this.keys;
	}
	
	@Override
	public void setName(String name)
	{
		this.transactName=name;
	}

	@Override
	public String getName()
	{
		return this.transactName;
	}
	
	@Override
	public void addSession(Session session)
	{
		synchronized(keys)
		{
			// The contains check skips the notify when the session is already queued.
			if(session!=null&&!keys.contains(session))
			{
				keys.add(session);
				keys.notifyAll();
			}
		}
	}

	@Override
	public void removeSession(Session session)
	{
		synchronized(keys)
		{
			keys.remove(session);
		}
	}
	
	@Override
	public void warn(String name){
		
	}
}
