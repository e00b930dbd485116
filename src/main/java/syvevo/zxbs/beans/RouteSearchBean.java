/*
 * Holds one row of a route search result. Search rows expose their a-fields through getA1 to
 * getA14, while feeder lines use named fields plus a list of stations along the way. The named
 * setters near the end also copy their value into the a-field the list reads, so a row built in
 * code displays like a search row. Some setters share one field, and there the last call wins.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 线路搜索结果：首页搜索用 a1..a14，接驳线路用具名字段和途经站点
 */
public class RouteSearchBean implements Serializable {
	/**
	 * Fixed serialization id; keep it unchanged while the field layout stays compatible, so stored
	 * or passed instances still read back.
	 */
	private static final long serialVersionUID = 1L;
	// 线路ID：班线为lineBaseId，拼单为lineId
	private String a1;
	// 班线：始发站；拼单：报名人数
	private String a2;
	// 发车时间
	private String a3;
	// 价格
	private String a4;
	// 上车站
	private String a5;
	// 下车站
	private String a6;
	// 公里数
	private String a7;
	// 预计分钟
	private String a8;
	// slineId
	private String a9;
	// 班线："1" 优惠；拼单："1" 已报名
	private String a10;
	// "1" 班线，"2" 拼单（客户端设置）
	private String a12;
	// 原价
	private String a14;
	// 线路ID
	private String lineId;
	// 线路名称
	private String lineName;
	// 线路子类型
	private String lineSubType;
	// 路线类型
	private String routeType;
	// 定制线路状态
	private String lineState;
	// 上车站
	private String bstation;
	private String bstationId;
	// 下车站
	private String estation;
	private String estationId;
	// 发车时间
	private String startTime;
	// 到达时间
	private String endTime;
	// 价格
	private String price;
	// 耗时（分钟）
	private String costTime;
	// 分享链接
	private String shareUrl;
	// 接驳线的车牌号
	private String carNumbers;
	// 途经站点
	private List<StationsBean> stations;

	public String getA1() {
		return a1;
	}

	public String getA2() {
		return a2;
	}

	public String getA3() {
		return a3;
	}

	public String getA4() {
		return a4;
	}

	public String getA5() {
		return a5;
	}

	public String getA6() {
		return a6;
	}

	public String getA7() {
		return a7;
	}

	public String getA8() {
		return a8;
	}

	public String getA9() {
		return a9;
	}

	public String getA10() {
		return a10;
	}

	public String getA12() {
		return a12;
	}

	public String getA14() {
		return a14;
	}

	public String getLineId() {
		return lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public String getLineSubType() {
		return lineSubType;
	}

	public String getRouteType() {
		return routeType;
	}

	public String getBstation() {
		return bstation;
	}

	public String getBstationId() {
		return bstationId;
	}

	public String getEstation() {
		return estation;
	}

	public String getEstationId() {
		return estationId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getPrice() {
		return price;
	}

	public String getCostTime() {
		return costTime;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getCarNumbers() {
		return carNumbers;
	}

	/**
	 * firstStation has both a getter and a setter, while upCity, downCity, type, lineKm and count
	 * have only setters in this class.
	 */
	private String firstStation;
	private String upCity;
	private String downCity;
	private String type;
	private String lineKm;
	private String count;

	public String getFirstStation() {
		return firstStation;
	}

	public void setFirstStation(String firstStation) {
		this.firstStation = firstStation;
	}

	public void setUpCity(String upCity) {
		this.upCity = upCity;
	}

	public void setDownCity(String downCity) {
		this.downCity = downCity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLineKm(String lineKm) {
		this.lineKm = lineKm;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * The plain setters from here through setA12 write only their own field. setBstation leaves a5
	 * untouched, so getA5 stays null unless setAboardStation is also called.
	 */
	public void setBstation(String bstation) {
		this.bstation = bstation;
	}

	public void setBstationId(String bstationId) {
		this.bstationId = bstationId;
	}

	public void setEstation(String estation) {
		this.estation = estation;
	}

	public void setEstationId(String estationId) {
		this.estationId = estationId;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	/**
	 * setRouteType writes a12 as well, so the later of the two calls decides getA12:
	 * setRouteType("2") followed by setA12("1") gives getA12 "1", while getRouteType still returns
	 * "2".
	 */
	public void setA12(String a12) {
		this.a12 = a12;
	}

	// 另一版本的具名setter（定制线路转成的行）：写入列表所读的a字段，有同名字段的也写入
	public void setLineId(String lineId) {
		this.lineId = lineId;
		// Copies the id into a1, so getA1 and getLineId agree after this call.
		this.a1 = lineId;
	}

	/**
	 * Writes only a2, and setEnrollNum writes the same field, so a row holds either the start
	 * station or the enrolment count, whichever was set last.
	 */
	public void setStartStation(String startStation) {
		this.a2 = startStation;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
		this.a3 = startTime;
	}

	public void setPrice(String price) {
		this.price = price;
		this.a4 = price;
	}

	public void setAboardStation(String aboardStation) {
		this.a5 = aboardStation;
	}

	public void setGetOffStation(String getOffStation) {
		this.a6 = getOffStation;
	}

	public void setDistance(String distance) {
		this.a7 = distance;
	}

	public void setEstimateTime(String estimateTime) {
		this.a8 = estimateTime;
	}

	public void setEnrollNum(String enrollNum) {
		this.a2 = enrollNum;
	}

	public void setLineState(String lineState) {
		this.lineState = lineState;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
		// Also fills a12, where a row's kind is kept as "1" or "2".
		this.a12 = routeType;
	}

	/**
	 * Returns the stored station list; nothing in this class assigns it, so it is null unless
	 * filled by code that writes fields directly.
	 */
	public List<StationsBean> getStations() {
		return stations;
	}

	/**
	 * 途经站点
	 */
	public static class StationsBean implements Serializable {
		/**
		 * Station entries are serialized along with the outer row, so this id must also stay
		 * fixed; their fields have only getters.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String lng;
		private String lat;
		private String desc;
		private String type;
		private String time;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLng() {
			return lng;
		}

		public String getLat() {
			return lat;
		}

		public String getDesc() {
			return desc;
		}

		public String getType() {
			return type;
		}

		public String getTime() {
			return time;
		}
	}
}
