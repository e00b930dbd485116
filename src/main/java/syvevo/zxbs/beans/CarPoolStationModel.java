/*
 * Describes a stop mentioned in a carpool message: a stop name, its city and its longitude and
 * latitude. Every field is a string, so coordinates need parsing before numeric use, and a missing
 * value is null.
 */
package syvevo.zxbs.beans;

/**
 * 拼车消息中的站点
 */
public class CarPoolStationModel {
	/** 站名 */
	private String name;
	/** 城市 */
	private String cityName;
	/** 经度 */
	private String lng;
	/** 纬度 */
	private String lat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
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
}
