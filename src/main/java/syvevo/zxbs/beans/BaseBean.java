/*
 * Message record shared by the messaging code. It is persisted through LitePal's DataSupport base
 * class and can also be passed as a Serializable. It only holds values with plain accessors, and
 * cmd starts at -1 until a value is set.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * LitePal maps the private fields to table columns, so renaming or retyping a field changes the
 * stored schema.
 */
public class BaseBean extends DataSupport implements Serializable {

	/**
	 * It shares this value with BusOnlineModel; changing it breaks reading back objects written
	 * with the old value.
	 */
	private static final long serialVersionUID = 84789828934829L;


	// 发送消息的编码
	private int cmd = -1;
	// 消息是 0.连接邀请 1聊天 2评价 3call call
	private int msgType;
	// 直播所属类型 0 最新 1热门
	private int belongId;
	//消息时间
	private String msgTime;
	// 状态码
	private int status;
	// 消息的内容
	private String content;
	// 发送者ID
	private int srcUserID;
	//接收者id
	private int desUserID;
	// 群组ID
	private int groupID;
	//往后台保存的orderID
	private String orderId;



	/**
	 * The accessors have no checks or side effects, so each setter stores exactly what it is
	 * given.
	 */
	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getBelongId() {
		return belongId;
	}

	public void setBelongId(int belongId) {
		this.belongId = belongId;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSrcUserID() {
		return srcUserID;
	}

	public void setSrcUserID(int srcUserID) {
		this.srcUserID = srcUserID;
	}

	public int getDesUserID() {
		return desUserID;
	}

	public void setDesUserID(int desUserID) {
		this.desUserID = desUserID;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
