/*
 * Holds one station: an id, station data in a1 to a7 as text, and extra state with its own types.
 * That state is a pass-through flag, line, address, distance, an integer station type and a flag
 * for the user's own station. Every accessor only stores or returns its field, so the booleans
 * start false and the int starts at 0 until set.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 站点
 */
public class StationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** 站点id */
	private String a1;
	/** 站名 */
	private String a2;
	/** 经度 */
	private String a3;
	/** 纬度 */
	private String a4;
	/** 0不显示，1上车站，2下车站 */
	private String a5;
	private String a6;
	/** 提示 */
	private String a7;
	/** 途经点 */
	private boolean passPt;
	private String line;
	private String address;
	private String distance;
	/**
	 * An int with no constants defined here; 0 is also its unset value, so a stored 0 cannot be
	 * told apart from a value that was never set.
	 */
	private int stationType;
	private boolean userStation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	/**
	 * The value is text: "0" hides the station, "1" marks boarding and "2" marks alighting, so
	 * compare strings rather than parse.
	 */
	public void setA5(String a5) {
		this.a5 = a5;
	}

	public String getA6() {
		return a6;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	public String getA7() {
		return a7;
	}

	public void setA7(String a7) {
		this.a7 = a7;
	}

	public boolean isPassPt() {
		return passPt;
	}

	public void setPassPt(boolean passPt) {
		this.passPt = passPt;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getStationType() {
		return stationType;
	}

	public void setStationType(int stationType) {
		this.stationType = stationType;
	}

	public boolean isUserStation() {
		return userStation;
	}

	public void setUserStation(boolean userStation) {
		this.userStation = userStation;
	}
}
