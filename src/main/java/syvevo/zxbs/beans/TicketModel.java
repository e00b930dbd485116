/*
 * Holds one ticket or schedule entry as mostly string fields, with an int count and two flags, and
 * can be written by Java serialization. Accessors only store and return values; isValid starts
 * true, isSelect false and curentTicketCount zero until a caller sets them.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

public class TicketModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout remains compatible;
	 * changing it makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 847898289348293L;
	private String ticketId;
	private String date;
	private String lineId;
	private String banCiTime;
	private String banCiDate;
	private String price;
	private String freeSeat;
	private String ticketNumber;
	private String orderSeats;
    private String lineClassid;
   private String weeks;
   private int curentTicketCount;
   /**
    * A boxed Boolean, so setIsValid(null) is accepted and getIsValid then returns null, which
    * throws if a caller unboxes it into a boolean.
    */
   private Boolean isValid=true;
   private boolean isSelect=false;
   
   /**
    * The getter for isSelect is isSelect() and the setter is setSelect, so bean tools see a
    * property named select rather than isSelect.
    */
   public boolean isSelect() {
	return isSelect;
}

public void setSelect(boolean isSelect) {
	this.isSelect = isSelect;
}

public final String getBanCiDate() {
		return banCiDate;
	}
	public final void setBanCiDate(String banCiDate) {
		this.banCiDate = banCiDate;
	}

	public final String getFreeSeat() {
		return freeSeat;
	}

	public final void setFreeSeat(String freeSeat) {
		this.freeSeat = freeSeat;
	}

	public final String getLineId() {
		return lineId;
	}

	public final void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public final String getLineClassid() {
		return lineClassid;
	}

	public final void setLineClassid(String lineClassid) {
		this.lineClassid = lineClassid;
	}

	public final String getOrderSeats() {
		return orderSeats;
	}

	public final void setOrderSeats(String orderSeats) {
		this.orderSeats = orderSeats;
	}

	public final String getWeeks() {
		return weeks;
	}

	public final void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getDate() {
		return date;
	}

	/**
	 * The parameter is named orderTime but the value goes into date unchanged; likewise
	 * setBanCiTime stores its ticketTime argument in banCiTime.
	 */
	public void setDate(String orderTime) {
		this.date = orderTime;
	}

	public String getBanCiTime() {
		return banCiTime;
	}

	public void setBanCiTime(String ticketTime) {
		this.banCiTime = ticketTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public int getCurentTicketCount() {
		return curentTicketCount;
	}

	public void setCurentTicketCount(int curentTicketCount) {
		this.curentTicketCount = curentTicketCount;
	}

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

}
