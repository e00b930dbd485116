/*
 * Describes one coupon, either in the user's coupon list or as the coupon picked at checkout: id,
 * name, face value, spending threshold, type, validity window and server time. The amounts and
 * dates are strings, so any comparison must parse them first. The class is Serializable, so a
 * chosen coupon can be passed along as one object.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 优惠券（我的优惠券列表、下单时选择的优惠券）
 */
public class CouponBean implements Serializable {
	/**
	 * The UID is fixed at 1 so serialized coupons stay compatible across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/** 优惠券ID */
	private String couponId;
	/** 名称 */
	private String couponName;
	/** 面值（元） */
	private String amount;
	/** 使用条件：满多少元可用，0为无条件 */
	private String useCondition;
	/** 类型 */
	private String type;
	/** 有效期开始 */
	private String expiryStartDate;
	/** 有效期截止 */
	private String expiryEndDate;
	/** 服务器时间 */
	private String systemTime;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	/**
	 * The face value is yuan as text. For example, "10" must be parsed to 10.0 before it is
	 * subtracted from an order total.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Example: useCondition "50" means an order of 50 yuan or more qualifies, while "0" places no
	 * threshold at all. Both are strings and need parsing before comparison.
	 */
	public String getUseCondition() {
		return useCondition;
	}

	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpiryStartDate() {
		return expiryStartDate;
	}

	public void setExpiryStartDate(String expiryStartDate) {
		this.expiryStartDate = expiryStartDate;
	}

	public String getExpiryEndDate() {
		return expiryEndDate;
	}

	public void setExpiryEndDate(String expiryEndDate) {
		this.expiryEndDate = expiryEndDate;
	}

	/**
	 * The server time is carried with each coupon, so expiryStartDate and expiryEndDate can be
	 * checked against it rather than against the device clock.
	 */
	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}
}
