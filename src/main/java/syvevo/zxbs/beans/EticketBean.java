/*
 * Describes one e-ticket in a ticket list. It holds raw server fields under positional names, a
 * list type (1 unused, 2 used), a flag marking the first past ticket for a section break, a line
 * type, named id fields, and an optional ad shown among the tickets. The class is Serializable, so
 * a ticket can be passed whole; serializing one with a non-null ad requires the ad type to be
 * serializable too.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 电子票
 */
public class EticketBean implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized tickets stay compatible after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	/** 班次id */
	private String a1;
	/** 订单号 */
	private String a3;
	/** 票价 */
	private String a4;
	/** 状态（3退款中，4已退款） */
	private String a5;
	/** 日期 */
	private String a11;
	/** 发车时间 */
	private String a12;
	/** 评价数 */
	private String a13;
	/** 始发站 */
	private String a14;
	/** 上车站 */
	private String a15;
	/** 下车站 */
	private String a16;
	/** 到达时间 */
	private String a17;
	/** 1未使用车票，2已使用车票 */
	private int type;
	/** 是否为第一张已过去车票 */
	private boolean firstPastTicket;
	/** work_line、city_line、换乘 */
	private String lineType;
	/**
	 * ticketId, orderNo and classId are kept apart from the positional fields, and no code here
	 * keeps them in step with those fields.
	 */
	private String ticketId;
	private String orderNo;
	private String classId;
	/**
	 * When this is non-null, the entry stands for an ad placed in the ticket list.
	 */
	private TicketAdBean ticketAdBean;

	public String getA1() {
		return a1;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	/**
	 * The status is text, so refunding and refunded are found by comparing with "3" and "4".
	 */
	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}

	public String getA11() {
		return a11;
	}

	public void setA11(String a11) {
		this.a11 = a11;
	}

	public String getA12() {
		return a12;
	}

	public void setA12(String a12) {
		this.a12 = a12;
	}

	public String getA13() {
		return a13;
	}

	public void setA13(String a13) {
		this.a13 = a13;
	}

	public String getA14() {
		return a14;
	}

	public void setA14(String a14) {
		this.a14 = a14;
	}

	public String getA15() {
		return a15;
	}

	public void setA15(String a15) {
		this.a15 = a15;
	}

	public String getA16() {
		return a16;
	}

	public void setA16(String a16) {
		this.a16 = a16;
	}

	public String getA17() {
		return a17;
	}

	public void setA17(String a17) {
		this.a17 = a17;
	}

	/**
	 * The type is a primitive int, so an unset ticket reads 0, which is neither 1 (unused) nor 2
	 * (used).
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * This defaults to false, so only a ticket that is explicitly marked starts the past section.
	 */
	public boolean isFirstPastTicket() {
		return firstPastTicket;
	}

	public void setFirstPastTicket(boolean firstPastTicket) {
		this.firstPastTicket = firstPastTicket;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public TicketAdBean getTicketAdBean() {
		return ticketAdBean;
	}

	public void setTicketAdBean(TicketAdBean ticketAdBean) {
		this.ticketAdBean = ticketAdBean;
	}

	/**
	 * 插在车票列表中的广告
	 */
	public static class TicketAdBean extends HomePageAdcolumnBean {
		/**
		 * The UID is fixed at 1 so serialized ads stay compatible after compatible changes.
		 */
		private static final long serialVersionUID = 1L;
	}
}
