/*
 * Holds one vehicle stop: an id, a name and its longitude and latitude. The coordinates are kept
 * as strings, so they must be parsed before any distance or map use.
 */
package syvevo.zxbs.beans;

/**
 * 车辆停靠站点
 */
public class BusStationBean {
	/**
	 * The id is text like the rest of the fields, so it has no numeric range or format rule in
	 * this class.
	 */
	private String id;
	/** 经度 */
	private String lng;
	/** 纬度 */
	private String lat;
	/** 站名 */
	private String stationName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
