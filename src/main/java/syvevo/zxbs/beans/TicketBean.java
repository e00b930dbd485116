/*
 * Holds one ticket of an order as three Strings in a1 to a3, stored and returned as given.
 */
package syvevo.zxbs.beans;

/**
 * 订单中的车票
 */
public class TicketBean {
	/** id */
	private String a1;
	/** 日期 */
	private String a2;
	/** 状态 */
	private String a3;

	public String getA1() {
		return a1;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public String getA2() {
		return a2;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}
}
