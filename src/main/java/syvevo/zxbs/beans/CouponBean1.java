/*
 * Holds one usable coupon at checkout, with the raw fields readable only through getters, plus a
 * writable scratch difference used while choosing a coupon.
 */
package syvevo.zxbs.beans;

/**
 * 下单时可用的优惠券（getUsableGif 的原始字段）
 */
public class CouponBean1 {
	/** 面值（元） */
	private String a1;
	/** 使用条件：满多少元可用 */
	private String a2;
	/** 有效期截止 */
	private String a5;
	/** 优惠券ID */
	private String a6;
	/** 与订单金额的差值，选券时临时使用 */
	private double dValue;

	public String getA1() {
		return a1;
	}

	public String getA2() {
		return a2;
	}

	public String getA5() {
		return a5;
	}

	public String getA6() {
		return a6;
	}

	/**
	 * The difference is a primitive double, so it reads 0.0 until setdValue stores a computed
	 * value.
	 */
	public double getdValue() {
		return dValue;
	}

	public void setdValue(double dValue) {
		this.dValue = dValue;
	}
}
