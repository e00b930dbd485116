/*
 * Holds one calendar cell of an intercity line's schedule: date, price, free seats, a booking
 * marker, a cell kind and flags for today, tomorrow and the day after. All primitives start at 0
 * or false, so a cell that is not filled in looks like a scheduled day with zero free seats.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 城际线路某天的排班：dataType 0 有班次、1 无班次的日子、2 月初前的空格；freeSeats -1 为无
 */
public class IntercityLineScheduleBean implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized cells stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String date;
	private String price;
	/**
	 * -1 means "none", but an unset cell reads 0, so the absence of seats has to be set
	 * explicitly.
	 */
	private int freeSeats;
	/**
	 * The booking marker is an int with no meaning stated in this class. An unset cell reads 0.
	 */
	private int isbook;
	/**
	 * The default 0 means "has services", so a padding cell placed before the first of the month
	 * must be set to 2 explicitly.
	 */
	private int dataType;
	/**
	 * The three day flags are set separately. Nothing here stops more than one of them from being
	 * true.
	 */
	private boolean currentDay;
	private boolean tomorrow;
	private boolean afterTomorrow;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getFreeSeats() {
		return freeSeats;
	}

	public void setFreeSeats(int freeSeats) {
		this.freeSeats = freeSeats;
	}

	public int getIsbook() {
		return isbook;
	}

	public void setIsbook(int isbook) {
		this.isbook = isbook;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public boolean isCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(boolean currentDay) {
		this.currentDay = currentDay;
	}

	public boolean isTomorrow() {
		return tomorrow;
	}

	public void setTomorrow(boolean tomorrow) {
		this.tomorrow = tomorrow;
	}

	public boolean isAfterTomorrow() {
		return afterTomorrow;
	}

	public void setAfterTomorrow(boolean afterTomorrow) {
		this.afterTomorrow = afterTomorrow;
	}
}
