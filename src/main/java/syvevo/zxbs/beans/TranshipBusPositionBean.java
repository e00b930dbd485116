/*
 * Serializable holder for one shuttle vehicle's reported position. All four values are kept as
 * strings, so callers must parse latitude, longitude and angle before using them as numbers.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 接驳线车辆位置：GPS纬度、经度、方向角，车牌号
 */
public class TranshipBusPositionBean implements Serializable {
	/**
	 * A fixed serial version lets instances serialized by one build be read by another while the
	 * field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String lat;
	private String lon;
	private String angle;
	private String vehicleNo;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
}
