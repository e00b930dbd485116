/*
 * A read-only snapshot of the user's points and voucher limits, filled by JSON parsing since there
 * are no setters. Every count arrives as a string and needs parsing before any arithmetic.
 */
package syvevo.zxbs.beans;

/**
 * 有米积分墙用户数据（getYouMi）
 */
public class YoumiUserBean {
	/** 状态：0 未登录，1 正常 */
	private String a1;
	/** 积分 */
	private String a2;
	/** 可兑换代金券张数 */
	private String a3;
	/** 每张代金券所需积分 */
	private String a4;
	/** 代金券面值 */
	private String a5;
	/** 今日剩余代金券 */
	private String a6;
	/** 兑换上限 */
	private String a7;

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
}
