/*
 * Identifies the charter departure city by province code, city code and display name. It is
 * Serializable so it can travel inside CharterBusInfoBean.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 包车出发城市
 */
public class CharterCityBean implements Serializable {
	/**
	 * The UID is fixed so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	// 省编码
	private String provinceCode;
	// 城市编码
	private String areaCode;
	// 城市名
	private String departureCity;

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getDepartureCity() {
		return departureCity;
	}

	public void setDepartureCity(String departureCity) {
		this.departureCity = departureCity;
	}
}
