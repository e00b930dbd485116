/*
 * Represents a message whose accessors all forward to BaseBean, so values set through them live in
 * the superclass state, and whose equality depends only on the group ID.
 */
package syvevo.zxbs.beans;

public class PtgMessageBean extends BaseBean{

	protected static final long serialVersionUID = 5606012454871408992L;

	private int belongId;
	private int cmd = -1;

	private int srcUserID;

	private int desUserID;
	

	private int msgType;

	private int status;

	private String content;

	private String msgTime;
	
	private int groupID;

	/**
	 * Each override just calls the BaseBean version, so a value written through any of these
	 * methods is read back from the superclass storage.
	 */
	@Override
	public int getCmd() {
		return super.getCmd();
	}

	@Override
	public void setCmd(int cmd) {
		super.setCmd(cmd);
	}

	@Override
	public int getMsgType() {
		return super.getMsgType();
	}

	@Override
	public void setMsgType(int msgType) {
		super.setMsgType(msgType);
	}

	@Override
	public int getBelongId() {
		return super.getBelongId();
	}

	@Override
	public void setBelongId(int belongId) {
		super.setBelongId(belongId);
	}

	@Override
	public String getMsgTime() {
		return super.getMsgTime();
	}

	@Override
	public void setMsgTime(String msgTime) {
		super.setMsgTime(msgTime);
	}

	@Override
	public int getStatus() {
		return super.getStatus();
	}

	@Override
	public void setStatus(int status) {
		super.setStatus(status);
	}

	@Override
	public String getContent() {
		return super.getContent();
	}

	@Override
	public void setContent(String content) {
		super.setContent(content);
	}

	@Override
	public int getSrcUserID() {
		return super.getSrcUserID();
	}

	@Override
	public void setSrcUserID(int srcUserID) {
		super.setSrcUserID(srcUserID);
	}

	@Override
	public int getDesUserID() {
		return super.getDesUserID();
	}

	@Override
	public void setDesUserID(int desUserID) {
		super.setDesUserID(desUserID);
	}

	@Override
	public int getGroupID() {
		return super.getGroupID();
	}

	@Override
	public void setGroupID(int groupID) {
		super.setGroupID(groupID);
	}
	
	/**
	 * Two beans are equal whenever their group IDs match, whatever their content, users or times;
	 * for example, beans with group ID 7 and different content compare equal, while group IDs 7
	 * and 8 do not.
	 */
	@Override
	public boolean equals(Object obj) {
		// Null, or any object that is not a PtgMessageBean, gives false, since instanceof fails
		// for both.
		if(obj instanceof PtgMessageBean) {
			PtgMessageBean b = (PtgMessageBean) obj;
			if(this.getGroupID() == b.getGroupID()){
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
}
