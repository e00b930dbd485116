/*
 * Holds the details of an intercity line: the line's id, name and default boarding and alighting
 * station ids, plus every station on it. Each station carries Baidu coordinates as doubles, a role
 * type, a chosen-station marker, a pass-through flag and a user-station flag. Unset ints default
 * to 0, which this model reads as "other" for both type and chooseStationType, and unset booleans
 * default to false. All nested types are static and Serializable, so a detail object can be passed
 * whole.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 城际线路详情：线路（默认上下车站）及全部站点
 */
public class IntercityLineDetailBean implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized details stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private IntercityLineBean intercityLine;
	/**
	 * The list holds every station on the line; the getter returns it directly and it may be null.
	 */
	private List<IntercityLineBean.StationsBean> stations;

	public IntercityLineBean getIntercityLine() {
		return intercityLine;
	}

	public void setIntercityLine(IntercityLineBean intercityLine) {
		this.intercityLine = intercityLine;
	}

	public List<IntercityLineBean.StationsBean> getStations() {
		return stations;
	}

	public void setStations(List<IntercityLineBean.StationsBean> stations) {
		this.stations = stations;
	}

	public static class IntercityLineBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		/**
		 * bstationId and estationId hold the default boarding and alighting station ids, which can
		 * be matched against StationsBean.siteId.
		 */
		private String bstationId;
		private String estationId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBstationId() {
			return bstationId;
		}

		public void setBstationId(String bstationId) {
			this.bstationId = bstationId;
		}

		public String getEstationId() {
			return estationId;
		}

		public void setEstationId(String estationId) {
			this.estationId = estationId;
		}

		/**
		 * 站点：type 1 上车点、2 下车点、0 其他；chooseStationType -1 所选上车、1 所选下车、0 其他
		 */
		public static class StationsBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String siteId;
			private String name;
			/**
			 * The coordinates are primitive doubles, so a missing value reads 0.0 rather than null
			 * and cannot be told apart from a real zero.
			 */
			private double baiduLat;
			private double baiduLng;
			/**
			 * Example: a station with type 1 is a boarding point and one with type 2 an alighting
			 * point; left unset it stays 0 and counts as "other".
			 */
			private int type;
			private String tip;
			/**
			 * -1 marks the boarding station the user chose and 1 the chosen alighting one. Any
			 * station never set stays 0.
			 */
			private int chooseStationType;
			/**
			 * This is read through isPassPt. Two setters write it, so a stored value may come from
			 * either setter name.
			 */
			private boolean passPt;
			private boolean userStation;

			public String getSiteId() {
				return siteId;
			}

			public void setSiteId(String siteId) {
				this.siteId = siteId;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public double getBaiduLat() {
				return baiduLat;
			}

			public void setBaiduLat(double baiduLat) {
				this.baiduLat = baiduLat;
			}

			public double getBaiduLng() {
				return baiduLng;
			}

			public void setBaiduLng(double baiduLng) {
				this.baiduLng = baiduLng;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			public String getTip() {
				return tip;
			}

			public void setTip(String tip) {
				this.tip = tip;
			}

			public int getChooseStationType() {
				return chooseStationType;
			}

			public void setChooseStationType(int chooseStationType) {
				this.chooseStationType = chooseStationType;
			}

			public boolean isPassPt() {
				return passPt;
			}

			public void setPassPt(boolean passPt) {
				this.passPt = passPt;
			}

			/** 同setPassPt */
			public void setIsPassPt(boolean passPt) {
				this.passPt = passPt;
			}

			public boolean isUserStation() {
				return userStation;
			}

			public void setUserStation(boolean userStation) {
				this.userStation = userStation;
			}
		}
	}
}
