/*
 * A serializable payment result that carries at most one red packet. redPacket stays null until it
 * is set, and callers pick the action from the nested packet's category.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 通勤线支付结果（附带的红包）
 */
public class WorkLinePayResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 红包 */
	private RedPacketBean redPacket;

	public RedPacketBean getRedPacket() {
		return redPacket;
	}

	public void setRedPacket(RedPacketBean redPacket) {
		this.redPacket = redPacket;
	}

	/** 红包：category 0 回调，1 打开 content 链接 */
	public static class RedPacketBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Defaults to 0, so a packet whose category was never set is treated as the callback kind.
		 */
		private int category;
		private String content;

		public int getCategory() {
			return category;
		}

		public void setCategory(int category) {
			this.category = category;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
