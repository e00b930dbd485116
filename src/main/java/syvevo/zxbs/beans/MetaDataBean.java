/*
 * Carries shared data from the server: the current time as text and, for each city, the list of
 * area names with intercity lines. Both levels implement Serializable, so the whole object graph
 * can be serialized.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 公共数据：服务器当前时间(yyyy-MM-dd HH:mm:ss)和各城市开通城际线路的区域
 */
public class MetaDataBean implements Serializable {
	private String now;
	private List<CityLineAreasBean> cityLineAreas;

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

	public List<CityLineAreasBean> getCityLineAreas() {
		return cityLineAreas;
	}

	public void setCityLineAreas(List<CityLineAreasBean> cityLineAreas) {
		this.cityLineAreas = cityLineAreas;
	}

	/**
	 * Being static and nested, it serializes without a reference to an outer MetaDataBean; with no
	 * declared serialVersionUID, its serialization id is derived from the class shape.
	 */
	public static class CityLineAreasBean implements Serializable {
		private String city;
		private List<String> area;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public List<String> getArea() {
			return area;
		}

		public void setArea(List<String> area) {
			this.area = area;
		}
	}
}
