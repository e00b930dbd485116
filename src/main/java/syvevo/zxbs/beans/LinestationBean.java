/*
 * Describes one station on a line: id, name, longitude, latitude, address and platform, all held
 * as strings.
 */
package syvevo.zxbs.beans;

/**
 * 线路站点
 */
public class LinestationBean {
	/**
	 * The id is text, with no numeric range enforced here.
	 */
	private String id;
	/** 站名 */
	private String stationName;
	/** 经度 */
	private String stationLongitude;
	/** 纬度 */
	private String stationLatitude;
	/** 地址 */
	private String stationAddress;
	/** 站台 */
	private String platformNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * The coordinates are strings and need parsing before any map or distance use. Note that
	 * longitude comes before latitude in these accessors.
	 */
	public String getStationLongitude() {
		return stationLongitude;
	}

	public void setStationLongitude(String stationLongitude) {
		this.stationLongitude = stationLongitude;
	}

	public String getStationLatitude() {
		return stationLatitude;
	}

	public void setStationLatitude(String stationLatitude) {
		this.stationLatitude = stationLatitude;
	}

	public String getStationAddress() {
		return stationAddress;
	}

	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}

	/**
	 * The platform is text, so values such as a platform label are kept exactly as received.
	 */
	public String getPlatformNum() {
		return platformNum;
	}

	public void setPlatformNum(String platformNum) {
		this.platformNum = platformNum;
	}
}
