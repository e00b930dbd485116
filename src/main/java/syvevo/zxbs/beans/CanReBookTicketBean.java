/*
 * Describes one ticket, or one date, that can be rebooked or refunded. The raw fields are strings,
 * and a boolean selection flag sits beside them. The state field is text too, so the operable
 * check must compare it with the string "0" rather than with an int.
 */
package syvevo.zxbs.beans;

/**
 * 可改签/退票的车票（或可改签的日期）
 */
public class CanReBookTicketBean {
	/** 车票localId */
	private String a1;
	/** 班次id */
	private String a2;
	/** 票价 */
	private String a3;
	/** 日期 */
	private String a4;
	/** 星期 */
	private String a5;
	/** 状态，0可操作 */
	private String a6;
	/** 是否选中 */
	private boolean selected;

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

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}

	public String getA6() {
		return a6;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	/**
	 * The flag is a primitive, so a new instance starts unselected (false) until setSelected(true)
	 * is called.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
