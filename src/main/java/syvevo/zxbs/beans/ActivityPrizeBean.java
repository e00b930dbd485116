/*
 * Holds the activity, line and order ids of a prize draw as plain string fields with getters and
 * setters. It nests PrizeBean for a single prize that carries only its name. Both classes are
 * Serializable with a fixed serialVersionUID.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 抽奖活动（活动、线路、订单）及其奖品
 */
public class ActivityPrizeBean implements Serializable {
	/**
	 * A fixed value keeps the serialized form's class id stable instead of letting Java compute it
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/** 活动ID */
	private String proId;
	/** 线路ID */
	private String lineId;
	/** 订单ID */
	private String orderId;

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/** 奖品 */
	public static class PrizeBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 奖品名称 */
		private String priName;

		public String getPriName() {
			return priName;
		}

		public void setPriName(String priName) {
			this.priName = priName;
		}
	}
}
