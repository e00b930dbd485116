/*
 * Holds one coupon's data for Java serialization: mostly string fields, a selection flag, a double
 * value and a nested Naming with picture, link and content strings. The getters and setters only
 * read and write fields; no field is derived from another.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

public class CouponBean2 implements Serializable {
	private String detailId;
	private String couponName;
	private String couponCon;
	private String couponValue;
	private String effectiveTime;
	private String expirationTime;
	private String msg;
	private String couponType;
	private String useTime;
	private String useState;
	/**
	 * Starts false for every new coupon; only setChoose changes it.
	 */
	private boolean isChoose = false;
	/**
	 * Defaults to 0.0 and is a separate number; nothing here keeps it in step with couponValue or
	 * realFaceValue.
	 */
	private double dValue;
	private String category;

	private String realFaceValue;
	private Naming naming;

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponCon() {
		return couponCon;
	}

	public void setCouponCon(String couponCon) {
		this.couponCon = couponCon;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getUseState() {
		return useState;
	}

	public void setUseState(String useState) {
		this.useState = useState;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public double getdValue() {
		return dValue;
	}

	public void setdValue(double dValue) {
		this.dValue = dValue;
	}

	public String getRealFaceValue() {
		return realFaceValue;
	}

	public void setRealFaceValue(String realFaceValue) {
		this.realFaceValue = realFaceValue;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Naming getNaming() {
		return naming;
	}

	public void setNaming(Naming naming) {
		this.naming = naming;
	}

	/**
	 * Non-static inner class: making one needs an existing coupon, as in coupon.new Naming().
	 * Serializing a Naming also writes the coupon it came from, through the hidden reference to
	 * the outer instance.
	 */
	public class Naming implements Serializable {
		private String androidPicUrl;
		private String urlLink;
		private String content;

		public String getAndroidPicUrl() {
			return androidPicUrl;
		}

		public void setAndroidPicUrl(String androidPicUrl) {
			this.androidPicUrl = androidPicUrl;
		}

		public String getUrlLink() {
			return urlLink;
		}

		public void setUrlLink(String urlLink) {
			this.urlLink = urlLink;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

}
