/*
 * Describes one custom-line search result: line identity, start point and time, price, distance,
 * duration, enrollment, status, boarding and alighting stops, and the list of stops passed.
 * Several concepts have two fields (id and lineId, startAddress and startStation, duration and
 * estimateTime, status and lineState). Each field is stored on its own, and setting one does not
 * update its partner. All values are strings, and the stop list is a nested serializable type, so
 * the whole result can be serialized.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 定制线路搜索结果
 */
public class CustomLineSearchBean implements Serializable {
	/**
	 * The UID is fixed at 1, so serialized results stay compatible after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	// 线路ID
	private String id;
	/**
	 * This is stored separately from id. Code that reads one of the two must not assume the other
	 * is filled in.
	 */
	private String lineId;
	// 始发点
	private String startAddress;
	/**
	 * This is independent of startAddress, and either one may be null.
	 */
	private String startStation;
	// 出发时间
	private String startTime;
	// 起步价
	private String price;
	// 公里数
	private String distance;
	// 耗时
	private String duration;
	/**
	 * This is independent of duration and is not derived from it anywhere in this class.
	 */
	private String estimateTime;
	// 报名人数
	private String enrollNum;
	// 状态
	private String status;
	/**
	 * This is kept apart from status, and the two are never synchronized here.
	 */
	private String lineState;
	/**
	 * The count is text with no stated unit, so it needs parsing before any arithmetic.
	 */
	private String count;
	// 上车站
	private String aboardStation;
	// 下车站
	private String getOffStation;
	// 途经站点
	private List<StationBean> stations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getEstimateTime() {
		return estimateTime;
	}

	public void setEstimateTime(String estimateTime) {
		this.estimateTime = estimateTime;
	}

	public String getEnrollNum() {
		return enrollNum;
	}

	public void setEnrollNum(String enrollNum) {
		this.enrollNum = enrollNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLineState() {
		return lineState;
	}

	public void setLineState(String lineState) {
		this.lineState = lineState;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getAboardStation() {
		return aboardStation;
	}

	public void setAboardStation(String aboardStation) {
		this.aboardStation = aboardStation;
	}

	public String getGetOffStation() {
		return getOffStation;
	}

	public void setGetOffStation(String getOffStation) {
		this.getOffStation = getOffStation;
	}

	/**
	 * The getter returns the stored list itself, so changes made by the caller show up in this
	 * object. Serialization succeeds only if the concrete list class is serializable.
	 */
	public List<StationBean> getStations() {
		return stations;
	}

	public void setStations(List<StationBean> stations) {
		this.stations = stations;
	}

	/**
	 * 站点
	 */
	public static class StationBean implements Serializable {
		/**
		 * StationBean is a static nested class, so it carries no hidden reference to an outer
		 * instance. That lets it be serialized on its own with this fixed UID.
		 */
		private static final long serialVersionUID = 1L;
		// 站点名
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
