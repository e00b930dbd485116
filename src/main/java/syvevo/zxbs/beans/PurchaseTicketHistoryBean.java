/*
 * Holds one home-page row that is either a past ticket purchase or a nearby line, told apart by
 * the a8 value "1" or "2". The class has only getters and the default constructor, so nothing in
 * it assigns its fields; they are filled by code that writes fields directly.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 首页历史购票 / 附近线路
 */
public class PurchaseTicketHistoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 线路ID（lineBaseId）
	private String a1;
	// slineId
	private String a2;
	// 发车时间
	private String a3;
	// 上车站
	private String a5;
	// 下车站
	private String a7;
	// "1" 历史购票，"2" 附近线路
	private String a8;
	// 公里数
	private String a9;
	// 预计分钟
	private String a10;
	// 实付金额
	private String a11;
	// 始发站
	private String a12;
	// "1" 优惠
	private String a13;
	// 原价
	private String a14;

	public String getA1() {
		return a1;
	}

	public String getA2() {
		return a2;
	}

	public String getA3() {
		return a3;
	}

	public String getA5() {
		return a5;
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

	public String getA11() {
		return a11;
	}

	public String getA12() {
		return a12;
	}

	public String getA13() {
		return a13;
	}

	public String getA14() {
		return a14;
	}
}
