/*
 * Carries one merchant offer as plain string fields, each read and written through a getter and
 * setter pair that only stores or returns the reference. There is no constructor logic,
 * validation, parsing or derived value, so every field starts as null, and amounts, times and
 * identifiers keep exactly the text the caller set. Other code fills an instance and reads it back
 * field by field, and no call order is required.
 */
package syvevo.zxbs.beans;

/**
 * Field names mix snake_case and camelCase, and each accessor name follows its field as written,
 * so renaming a field also changes the getter and setter names that callers use.
 */
public class MerchantsOfferModel {
	private String offer_id;
	private String merchant_name;
	/**
	 * Held as text rather than a number, so any sum or comparison needs the caller to parse it
	 * first; a null or non-numeric string is accepted here without complaint.
	 */
	private String offer_total;
    private String useCouponMinPrice;
	private String departure_city;
	private String startStation;
	private String endStation;
	private String charterType;
	private String departureTime;
	private String returnTime;
	private String merchant_id;
	private String line_id;
	private String merchant_phone;
	private String business_notes;
	private String additional_service;
	/**
	 * Any string is accepted; no set of allowed states is enforced in this class.
	 */
	private String state;
	/**
	 * The cost items from here down to driver_accommodation are stored independently of
	 * offer_total, and nothing in this class adds them up or checks that they match it.
	 */
	private String basic_pay;
	private String parking_fees;
	private String driver_food_costs;
	private String fuel_bills;
	private String tolls;
	private String driver_accommodation;
	private String bus_information;
	private String passenger_notice;
	private String refund_rule;
	/**
	 * Getters return the stored value as is, so an unset field comes back as null rather than an
	 * empty string.
	 */
	public String getDeparture_city() {
		return departure_city;
	}
	public void setDeparture_city(String departure_city) {
		this.departure_city = departure_city;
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
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getLine_id() {
		return line_id;
	}
	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
	public String getMerchant_phone() {
		return merchant_phone;
	}
	public void setMerchant_phone(String merchant_phone) {
		this.merchant_phone = merchant_phone;
	}
	public String getAdditional_service() {
		return additional_service;
	}
	public void setAdditional_service(String additional_service) {
		this.additional_service = additional_service;
	}
	public String getBusiness_notes() {
		return business_notes;
	}
	public void setBusiness_notes(String business_notes) {
		this.business_notes = business_notes;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBasic_pay() {
		return basic_pay;
	}
	public void setBasic_pay(String basic_pay) {
		this.basic_pay = basic_pay;
	}
	public String getParking_fees() {
		return parking_fees;
	}
	public void setParking_fees(String parking_fees) {
		this.parking_fees = parking_fees;
	}
	public String getDriver_food_costs() {
		return driver_food_costs;
	}
	public void setDriver_food_costs(String driver_food_costs) {
		this.driver_food_costs = driver_food_costs;
	}
	public String getFuel_bills() {
		return fuel_bills;
	}
	public void setFuel_bills(String fuel_bills) {
		this.fuel_bills = fuel_bills;
	}
	public String getTolls() {
		return tolls;
	}
	public void setTolls(String tolls) {
		this.tolls = tolls;
	}
	public String getDriver_accommodation() {
		return driver_accommodation;
	}
	public void setDriver_accommodation(String driver_accommodation) {
		this.driver_accommodation = driver_accommodation;
	}
	public String getBus_information() {
		return bus_information;
	}
	public void setBus_information(String bus_information) {
		this.bus_information = bus_information;
	}
	public String getPassenger_notice() {
		return passenger_notice;
	}
	public void setPassenger_notice(String passenger_notice) {
		this.passenger_notice = passenger_notice;
	}
	public String getRefund_rule() {
		return refund_rule;
	}
	public void setRefund_rule(String refund_rule) {
		this.refund_rule = refund_rule;
	}
	public String getOffer_id() {
		return offer_id;
	}
	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getOffer_total() {
		return offer_total;
	}
	public void setOffer_total(String offer_total) {
		this.offer_total = offer_total;
	}
	/**
	 * This is also text, so any comparison with offer_total must parse both values, and either may
	 * be null if it was never set.
	 */
	public String getUseCouponMinPrice() {
		return useCouponMinPrice;
	}
	public void setUseCouponMinPrice(String useCouponMinPrice) {
		this.useCouponMinPrice = useCouponMinPrice;
	}
	
	
}
