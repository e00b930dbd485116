/*
 * Declares a queue of sessions worked by background threads, with calls to add, remove and clear
 * sessions and to start and stop.
 */
package com.syvevo.app.socket.listener;

import com.syvevo.app.socket.session.Session;

import java.util.Set;

public interface Transact
{
	public void init();
	
	public void close();
	
	public void clear();
	
	public void handle();
	
	public Set keys();
	
	public void addSession(Session session);
	
	public void removeSession(Session session);
	
	public void setName(String name);
	
	public String getName();
	
	public void warn(String name);
}
