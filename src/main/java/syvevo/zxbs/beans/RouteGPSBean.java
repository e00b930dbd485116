/*
 * Holds one snapshot of a bus on a route as string fields plus a list of station models, each with
 * a getter and setter that only store or return the value. Nothing is converted or checked, so
 * coordinates, speed and distance stay as the text the caller set, and unset fields read as null.
 */
package syvevo.zxbs.beans;

import java.util.List;

public class RouteGPSBean {
	private String mileage;
	private String time;
	private String busNumber;
	private String busLocation;
	/**
	 * The accessor names repeat this field's spelling, so renaming the field means renaming
	 * getPassengerLoaction and setPassengerLoaction for every caller too.
	 */
	private String passengerLoaction;
	private String remainStations;
	private String remainTime;
	private String gpsState;
	private List<DetailStationModel> detailStationModels;
	private String angle;

	private String lat;
	private String lon;
	private String distance;
	private String speed;

	public String getMileage() {
		return mileage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMileage(String lodmileage) {
		this.mileage = lodmileage;
	}

	public String getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}

	public String getBusLocation() {
		return busLocation;
	}

	public void setBusLocation(String busLocation) {
		this.busLocation = busLocation;
	}

	public String getPassengerLoaction() {
		return passengerLoaction;
	}

	public void setPassengerLoaction(String passengerLoaction) {
		this.passengerLoaction = passengerLoaction;
	}

	public String getRemainStations() {
		return remainStations;
	}

	public void setRemainStations(String remainStations) {
		this.remainStations = remainStations;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public String getGpsState() {
		return gpsState;
	}

	public void setGpsState(String gpsState) {
		this.gpsState = gpsState;
	}

	public List<DetailStationModel> getDetailStationModels() {
		return detailStationModels;
	}
	/**
	 * Stores the caller's list reference itself, and the getter hands back that same list, so
	 * later changes made through either side are seen by both.
	 */
	public void setDetailStationModels(List<DetailStationModel> detailStationModels) {
		this.detailStationModels = detailStationModels;
	}
	/**
	 * These accessors are final, so a subclass can override the earlier ones but not these.
	 */
	public final String getAngle() {
		return angle;
	}

	public final void setAngle(String angle) {
		this.angle = angle;
	}

	public final String getLat() {
		return lat;
	}

	public final void setLat(String lat) {
		this.lat = lat;
	}

	public final String getLon() {
		return lon;
	}

	public final void setLon(String lon) {
		this.lon = lon;
	}

	public final String getSpeed() {
		return speed;
	}

	public final void setSpeed(String speed) {
		this.speed = speed;
	}

	public final String getDistance() {
		return distance;
	}

	public final void setDistance(String distance) {
		this.distance = distance;
	}

}
