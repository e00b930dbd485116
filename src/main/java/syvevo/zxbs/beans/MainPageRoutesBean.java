/*
 * Holds the home-page route data: lines the user has ridden before and recommended nearby lines
 * mixed with ads. Both lists share RouteBaseBean (type, title, price, line id), and a row whose
 * type is "routeAd" is an ad. Everything here is Serializable except the cached Bitmap, which is
 * transient.
 */
package syvevo.zxbs.beans;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * 首页线路：乘坐过的线路（historyLine），推荐线路与插在其中的广告（linesNearby）
 */
public class MainPageRoutesBean implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized data stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private List<HistoryLineBean> historyLine;
	private List<LinesNearbyBean> linesNearby;

	/**
	 * The stored list is returned as is, so it can be null, and changes made by callers show up
	 * here.
	 */
	public List<HistoryLineBean> getHistoryLine() {
		return historyLine;
	}

	public void setHistoryLine(List<HistoryLineBean> historyLine) {
		this.historyLine = historyLine;
	}

	/**
	 * There is no setter for this list, so outside this class it can only be read, not replaced.
	 */
	public List<LinesNearbyBean> getLinesNearby() {
		return linesNearby;
	}

	/** 线路行：type 为 "routeAd" 时是广告 */
	public static class RouteBaseBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * This decides how a row is handled: "routeAd" marks an ad, and any other value, null
		 * included, is treated as a route.
		 */
		private String type;
		private String title;
		private String price;
		/**
		 * lineId has a getter but no setter, so outside code cannot assign it.
		 */
		private String lineId;

		public String getLineId() {
			return lineId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}

	/** 附近（推荐）线路，或广告 */
	public static class LinesNearbyBean extends RouteBaseBean {
		/**
		 * The UID is fixed at 1 so serialized nearby rows stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		private String ddesc;
		private String link;
		private String imageResolution;
		private String linkType;
		/**
		 * needPhone and isNeedLogin are strings, so any check on them must compare text.
		 */
		private String needPhone;
		private String isNeedLogin;
		private String cityName;
		/**
		 * The bitmap is transient, so it is never serialized and reads null on a deserialized copy
		 * until it is loaded and set again.
		 */
		private transient Bitmap bitmap;

		public String getDdesc() {
			return ddesc;
		}

		public void setDdesc(String ddesc) {
			this.ddesc = ddesc;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getImageResolution() {
			return imageResolution;
		}

		public void setImageResolution(String imageResolution) {
			this.imageResolution = imageResolution;
		}

		public String getLinkType() {
			return linkType;
		}

		public void setLinkType(String linkType) {
			this.linkType = linkType;
		}

		public String getNeedPhone() {
			return needPhone;
		}

		public void setNeedPhone(String needPhone) {
			this.needPhone = needPhone;
		}

		public String getIsNeedLogin() {
			return isNeedLogin;
		}

		public void setIsNeedLogin(String isNeedLogin) {
			this.isNeedLogin = isNeedLogin;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		/**
		 * This may return null even when link is set, because the image is cached separately from
		 * the rest of the row.
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	/** 乘坐过的线路 */
	public static class HistoryLineBean extends RouteBaseBean {
		/**
		 * HistoryLineBean adds no fields, so ridden lines carry only the base type, title, price
		 * and line id.
		 */
		private static final long serialVersionUID = 1L;
	}
}
