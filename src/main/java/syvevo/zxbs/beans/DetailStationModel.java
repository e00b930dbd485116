/*
 * Describes one stop on a line: id, name, coordinates, image reference, stop flag and a text about
 * stations passed. All fields are strings and the class is Serializable, so it can be passed
 * whole.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 线路上的站点
 */
public class DetailStationModel implements Serializable {
	/**
	 * The UID is fixed at 1, so compatible field changes keep serialized stops readable.
	 */
	private static final long serialVersionUID = 1L;
	// 站点ID
	private String stationId;
	// 站点名
	private String stationName;
	/**
	 * latitude and longitude are strings, so they must be parsed before any map or distance use.
	 */
	private String latitude;
	private String longitude;
	// 站点图片
	private String urls;
	// 是否停靠
	private String stop;
	// 途经站数说明
	private String time;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	/**
	 * The stop flag is text, so stop or pass-through must be decided by comparing strings.
	 */
	public String getStop() {
		return stop;
	}

	public void setStop(String stop) {
		this.stop = stop;
	}

	/**
	 * Despite its name, this field holds the text about how many stations are passed, not a clock
	 * time.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
