/*
 * Describes one group of coupons the user can claim: template id, name, face value, minimum spend,
 * expiry, whether a passphrase is needed and what it is, and whether the coupon was already
 * claimed. All values, flags included, are Strings stored without checks. The class implements
 * Serializable with a fixed id, so the object can be handed on whole.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 可领取的优惠券组（领券页列表项，口令领券页的参数）
 */
public class ReceiveCouponBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 发放模板ID */
	private String grantTempId;
	/** 优惠券名称 */
	private String couponName;
	/** 面值（元） */
	private String amount;
	/** 使用条件：满多少元可用，"0"为无条件 */
	private String useCondition;
	/** 有效期截止 */
	private String expiryEndDate;
	/** 是否口令券："Y"是 */
	private String commandFlag;
	/** 口令 */
	private String commandContent;
	/** 是否已领取："1"已领取 */
	private String receiveState;

	public String getGrantTempId() {
		return grantTempId;
	}

	public void setGrantTempId(String grantTempId) {
		this.grantTempId = grantTempId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUseCondition() {
		return useCondition;
	}

	/**
	 * Kept as text: "0" means no condition, and any other value is the amount to reach, for
	 * example "50" for a minimum spend of 50 yuan.
	 */
	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}

	public String getExpiryEndDate() {
		return expiryEndDate;
	}

	public void setExpiryEndDate(String expiryEndDate) {
		this.expiryEndDate = expiryEndDate;
	}

	public String getCommandFlag() {
		return commandFlag;
	}

	public void setCommandFlag(String commandFlag) {
		this.commandFlag = commandFlag;
	}

	public String getCommandContent() {
		return commandContent;
	}

	public void setCommandContent(String commandContent) {
		this.commandContent = commandContent;
	}

	public String getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(String receiveState) {
		this.receiveState = receiveState;
	}
}
