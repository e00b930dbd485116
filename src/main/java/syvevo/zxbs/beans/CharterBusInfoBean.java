/*
 * Gathers one charter-bus request: the route, schedule, vehicle needs, invoice choice, contact and
 * departure city, plus the state and the rejection reason. Every scalar is a string, so counts and
 * flags must be parsed or compared as text. The departure city is a nested CharterCityBean, which
 * is also Serializable, so the whole object can be written with Java serialization.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 包车信息
 */
public class CharterBusInfoBean implements Serializable {
	/**
	 * The UID is fixed at 1, so serialized forms stay compatible when fields are added or removed,
	 * as long as this value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	// 状态：0 无数据
	private String state;
	// 线路ID
	private String lineId;
	// 出发地
	private String startStation;
	// 目的地
	private String endStation;
	// 行程安排
	private String travelArrangements;
	// 包车类型
	private String charterType;
	// 出发时间
	private String departureTime;
	// 返程时间
	private String returnTime;
	// 车龄
	private String busAge;
	// 人数
	private String totalPeople;
	// 车辆数
	private String totalBus;
	// 是否要发票：0 否 1 是
	private String isBill;
	// 发票抬头
	private String invoiceTitle;
	// 联系人
	private String contactName;
	// 联系电话
	private String contactTel;
	// 出发城市
	private CharterCityBean charterCityBean;
	// 驳回原因
	private String rejectionReason;
	// 座位数
	private String totalSeat;
	// 车型
	private String busType;

	/**
	 * The state is text, so the no-data case (0) must be detected with the string "0"; a null
	 * state is not the same as "0".
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getTravelArrangements() {
		return travelArrangements;
	}

	public void setTravelArrangements(String travelArrangements) {
		this.travelArrangements = travelArrangements;
	}

	public String getCharterType() {
		return charterType;
	}

	public void setCharterType(String charterType) {
		this.charterType = charterType;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}

	public String getBusAge() {
		return busAge;
	}

	public void setBusAge(String busAge) {
		this.busAge = busAge;
	}

	/**
	 * totalPeople, totalBus and totalSeat are strings, and Integer.parseInt on a null or empty
	 * value throws NumberFormatException, so callers must guard before doing arithmetic.
	 */
	public String getTotalPeople() {
		return totalPeople;
	}

	public void setTotalPeople(String totalPeople) {
		this.totalPeople = totalPeople;
	}

	public String getTotalBus() {
		return totalBus;
	}

	public void setTotalBus(String totalBus) {
		this.totalBus = totalBus;
	}

	/**
	 * The flag is text holding "0" or "1", so code must compare strings; any other value, null
	 * included, matches neither case.
	 */
	public String getIsBill() {
		return isBill;
	}

	public void setIsBill(String isBill) {
		this.isBill = isBill;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	/**
	 * This field must stay a Serializable type; otherwise serializing a request with a non-null
	 * city would throw NotSerializableException.
	 */
	public CharterCityBean getCharterCityBean() {
		return charterCityBean;
	}

	public void setCharterCityBean(CharterCityBean charterCityBean) {
		this.charterCityBean = charterCityBean;
	}

	public String getRejectionReason() {
		return rejectionReason;
	}

	public void setRejectionReason(String rejectionReason) {
		this.rejectionReason = rejectionReason;
	}

	public String getTotalSeat() {
		return totalSeat;
	}

	public void setTotalSeat(String totalSeat) {
		this.totalSeat = totalSeat;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}
}
