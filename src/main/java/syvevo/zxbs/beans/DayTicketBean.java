/*
 * Serializable holder for one day's ticket details in a day picker: free seats, line ids, date,
 * start time, price and booking state as text. It also carries the UI flags for the selected day
 * and the current day.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the members changes the derived id and makes older
 * serialized copies unreadable.
 */
public class DayTicketBean implements Serializable {

	/**
	 * Seat counts, ids, dates and prices are all strings, so callers parse them.
	 */
	private String freeSeat;
	private String lineBaseId;
	private String lineClassid;
	private String orderDate;
	private String orderSeats;
	private String orderStartTime;
	private String weeks;
	private String price;
	/**
	 * Booking state is text, so callers compare string values.
	 */
	private String isbook;
	/** 是否选中的这一天 */
	private boolean isSelect = false;
	/** 是否是当前的这一天 */
	private boolean isCurrentDay = false;
	/** 0还剩多少票，1是过去的一天待售的票 */
	private int dataType;

	public String getFreeSeat() {
		return freeSeat;
	}

	public void setFreeSeat(String freeSeat) {
		this.freeSeat = freeSeat;
	}

	public String getLineBaseId() {
		return lineBaseId;
	}

	public void setLineBaseId(String lineBaseId) {
		this.lineBaseId = lineBaseId;
	}

	public String getLineClassid() {
		return lineClassid;
	}

	public void setLineClassid(String lineClassid) {
		this.lineClassid = lineClassid;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderSeats() {
		return orderSeats;
	}

	public void setOrderSeats(String orderSeats) {
		this.orderSeats = orderSeats;
	}

	public String getOrderStartTime() {
		return orderStartTime;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIsbook() {
		return isbook;
	}

	public void setIsbook(String isbook) {
		this.isbook = isbook;
	}

	/**
	 * The boolean accessors follow the isX/setX form, which drops "is" from the setter name.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isCurrentDay() {
		return isCurrentDay;
	}

	public void setCurrentDay(boolean isCurrentDay) {
		this.isCurrentDay = isCurrentDay;
	}

	/**
	 * The int code is returned exactly as set, with no range check.
	 */
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

}
