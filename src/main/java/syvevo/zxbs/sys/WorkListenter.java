/*
 * Contract through which callers ask the system connection to send requests: login, logout,
 * heartbeat, friend requests and replies, private and group messages, departure confirmation,
 * friend removal and an offline-message request; SystemWork implements it.
 */
package syvevo.zxbs.sys;

import syvevo.zxbs.beans.BaseBean;

public interface WorkListenter {

	public void login(String user);
	
	public boolean text(String info);
	
	public void loginOut();
	
	//发送心跳包
	public void hso();
	//添加好友
	public void addFriend(final BaseBean bean);
	//处理添加好友请求
	public void handleAddFriend(int userId,String dstUserId,String verify);
	//发送私信
	public void sendMessagePTP(final BaseBean bean);
	//发送组消息
	public void sendMessagePTG(final BaseBean bean);
	//确认出发
	public void sendConfirmDepartREQ(final BaseBean bean);
	//删除好友
	public void deleteFriend(int srcId,String detUserId);
	//同步离线消息
	public void sendGetPTPOfflineMeassgeASK(final BaseBean bean);
}
