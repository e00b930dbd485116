/*
 * Holds the result of an intercity line query: a success flag and a list of lines. Each line has a
 * first-station name and time, a boarding area, an alighting area, a price, an id and a type. No
 * setters exist, so instances are read-only through their public methods, and every nested type is
 * Serializable so a result can be passed whole.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 城际线路查询结果
 */
public class InterCityRoute implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized results stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is a primitive flag, so an unpopulated result reads as false (failure).
	 */
	private boolean isSuccess;
	private List<IntercityLineBean> intercityLine;

	public boolean getIsSuccess() {
		return isSuccess;
	}

	/**
	 * The getter returns the stored list directly, so it may be null, and changes made by callers
	 * affect this object.
	 */
	public List<IntercityLineBean> getIntercityLine() {
		return intercityLine;
	}

	/** 一条城际线路：首班站、上车区域、下车区域、价格；type 为 "city_line" 时是市内线路 */
	public static class IntercityLineBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private FirstStationBean firstStation;
		private AreaStationsBean upStations;
		private AreaStationsBean downStations;
		private String price;
		private String lineId;
		/**
		 * The type is text, and the value "city_line" marks an in-city line rather than an
		 * intercity one.
		 */
		private String type;

		public FirstStationBean getFirstStation() {
			return firstStation;
		}

		public AreaStationsBean getUpStations() {
			return upStations;
		}

		public AreaStationsBean getDownStations() {
			return downStations;
		}

		public String getPrice() {
			return price;
		}

		public String getLineId() {
			return lineId;
		}

		public String getType() {
			return type;
		}
	}

	/** 首班站：站名与发车时间 */
	public static class FirstStationBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private String time;

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}
	}

	/** 一个区域的站点：城市、站名（连写）、第一站ID */
	public static class AreaStationsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String city;
		/**
		 * The station names of an area come as one joined string, not as a list.
		 */
		private String stationNames;
		/**
		 * Only the first station's id is kept, so code that needs the other stops must look them
		 * up elsewhere.
		 */
		private String firstStationId;

		public String getCity() {
			return city;
		}

		public String getStationNames() {
			return stationNames;
		}

		public String getFirstStationId() {
			return firstStationId;
		}
	}
}
