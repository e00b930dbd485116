/*
 * Holds the reply for one enrolled line: a result code, departure time, fare, end station names,
 * distance, estimated minutes, enrollment count, the user's enrolled flag and the coordinates of
 * both ends. Every value is a string under a positional name, so callers must use the field
 * comments to know which getter to read.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 报名线路详情（enrollLineInfo 的应答）
 */
public class EnrollLineInfoBean implements Serializable {
	/**
	 * The UID is fixed at 1 to keep serialized replies compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 结果：0 线路有误，1 成功 */
	private String a1;
	/** 发车时间 */
	private String a2;
	/** 票价 */
	private String a3;
	/** 起点站名 */
	private String a4;
	/** 终点站名 */
	private String a5;
	/** 距离（公里） */
	private String a6;
	/** 预计用时（分钟） */
	private String a7;
	/** 已报名人数 */
	private String a8;
	/** 0 未报名，1 已报名 */
	private String a9;
	/** 起点纬度 */
	private String a10;
	/** 起点经度 */
	private String a11;
	/** 终点纬度 */
	private String a12;
	/** 终点经度 */
	private String a13;

	/**
	 * The result is text, so "1" marks success and "0" a bad line; null matches neither, and
	 * callers must handle it on their own.
	 */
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

	/**
	 * The enrollment flag is the string "0" or "1", not a boolean.
	 */
	public String getA9() {
		return a9;
	}

	public void setA9(String a9) {
		this.a9 = a9;
	}

	/**
	 * The coordinates run latitude then longitude for each end (a10/a11 for the start, a12/a13 for
	 * the end), so swapping the pair order places points wrongly.
	 */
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
}
