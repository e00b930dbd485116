/*
 * Holds one station search hit, with name, longitude, latitude and address in a1 to a4, a flag in
 * a5, a walking distance and a current-position marker. getName, getLon and getLat return a1, a2
 * and a3, so setA1 also changes what getName returns.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 站点搜索结果（Gson键 a1..a5）
 */
public class StationSearchBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 站点名称
	private String a1;
	// 经度
	private String a2;
	// 纬度
	private String a3;
	// 地址
	private String a4;
	// "0" 可用于定制线路
	private String a5;
	// 步行距离
	private String walkingDistance;
	// 是否为当前位置
	private boolean currPosition;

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

	/**
	 * a5 and walkingDistance have no setters, so they are filled from outside the class.
	 */
	public String getA5() {
		return a5;
	}

	public String getWalkingDistance() {
		return walkingDistance;
	}

	public boolean isCurrPosition() {
		return currPosition;
	}

	public void setCurrPosition(boolean currPosition) {
		this.currPosition = currPosition;
	}

	public String getName() {
		return a1;
	}

	public String getLon() {
		return a2;
	}

	public String getLat() {
		return a3;
	}
}
