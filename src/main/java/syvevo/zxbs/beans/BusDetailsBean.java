/*
 * A Serializable holder for a line and schedule reply: string fields, a list of StationBean and a
 * list of DayTicketBean, each with a plain getter and setter. Two nested types, StationsBean with
 * a name, Baidu coordinates and passed and user-station flags, and ClassesBean with an isbook
 * string, have getters only, so nothing in this class writes their fields.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 线路及班次信息(getLineAndClassInfo)：a1发车时间，a2首站，a3上车站，a4下车站，a5里程(公里)，a6时长(分钟)，
 * a7现价，a8运营商id，a10原价，a11发车后停售的分钟数，a12车牌，a13当天标记；list为站点，list1为各天的车票
 */
public class BusDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String a1;
	private String a2;
	private String a3;
	private String a4;
	private String a5;
	private String a6;
	private String a7;
	private String a8;
	private String a10;
	/**
	 * There is no a9 field; the fields go from a8 straight to a10.
	 */
	private String a11;
	private String a12;
	private String a13;
	/**
	 * Either list stays null until set, and the getter hands back the stored list itself, so
	 * changes made through it affect this bean.
	 */
	private List<StationBean> list;
	private List<DayTicketBean> list1;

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

	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}

	public String getA6() {
		return a6;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	public String getA7() {
		return a7;
	}

	public void setA7(String a7) {
		this.a7 = a7;
	}

	public String getA8() {
		return a8;
	}

	public void setA8(String a8) {
		this.a8 = a8;
	}

	public String getA10() {
		return a10;
	}

	public void setA10(String a10) {
		this.a10 = a10;
	}

	public String getA11() {
		return a11;
	}

	public void setA11(String a11) {
		this.a11 = a11;
	}

	public String getA12() {
		return a12;
	}

	public void setA12(String a12) {
		this.a12 = a12;
	}

	public String getA13() {
		return a13;
	}

	public void setA13(String a13) {
		this.a13 = a13;
	}

	public List<StationBean> getList() {
		return list;
	}

	public void setList(List<StationBean> list) {
		this.list = list;
	}

	public List<DayTicketBean> getList1() {
		return list1;
	}

	public void setList1(List<DayTicketBean> list1) {
		this.list1 = list1;
	}

	/** 另一版本的站点(站点纠错页) */
	public static class StationsBean implements Serializable {
		private String name;
		/**
		 * Held as a primitive double, so it reads 0.0 when never filled in.
		 */
		private double baiduLat;
		private double baiduLng;
		/**
		 * A primitive boolean, so it is false unless filled in.
		 */
		private boolean passPt;
		private boolean userStation;

		public String getName() {
			return name;
		}

		public double getBaiduLat() {
			return baiduLat;
		}

		public double getBaiduLng() {
			return baiduLng;
		}

		public boolean isPassPt() {
			return passPt;
		}

		public boolean isUserStation() {
			return userStation;
		}
	}

	/** 另一版本的班次：isbook为"1"表示已购买 */
	public static class ClassesBean implements Serializable {
		/**
		 * Kept as a string; the class comment reads "1" as already bought.
		 */
		private String isbook;

		public String getIsbook() {
			return isbook;
		}
	}
}
