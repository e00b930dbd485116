/*
 * Mutable holder for one located position: the time, the coordinate, the speed and the heading.
 * Every field except the coordinate is a string, and nothing is checked or converted.
 */
package syvevo.lib.util;

import com.baidu.mapapi.model.LatLng;

/**
 * 定位得到的位置信息
 */
public class GpsInfoUtils {
	// 定位时间
	private String time;
	// GPS 坐标
	private LatLng latlng;
	// 速度
	private String speed;
	// 方向
	private String angle;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}
}
