/*
 * One instance is built per order with the coupon type, order total and class list, and calculate
 * is then called per coupon. Every branch yields a BigDecimal rounded half up to two decimals and
 * returned as a plain string.
 */
package syvevo.zxbs.coupon;

import syvevo.zxbs.beans.CouponBean2;
import syvevo.zxbs.beans.ScheduleBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 计算一张优惠券在本单中可优惠的金额（元）：
 * 面值券(common)为券面值；折扣券(discount)为订单金额×(1-折扣/10)；抵扣券(deduct)抵扣所选班次中最贵的一张票
 */
public class CouponValueCalculator {
	private String couponType;
	private BigDecimal orderPrice;
	private List<ScheduleBean.ClassesBean> classList;

	public CouponValueCalculator(String couponType, BigDecimal orderPrice, List<ScheduleBean.ClassesBean> classList) {
		this.couponType = couponType;
		this.orderPrice = orderPrice;
		this.classList = classList;
	}

	public String calculate(CouponBean2 coupon) {
		BigDecimal value;
		if ("discount".equals(couponType)) {
			// For example, couponValue "8" gives a rate of 0.8, so an order of 25 yields 25 × 0.2
			// = 5.00 off.
			BigDecimal rate = new BigDecimal(coupon.getCouponValue()).divide(BigDecimal.TEN);
			value = orderPrice.multiply(BigDecimal.ONE.subtract(rate));
		} else if ("deduct".equals(couponType)) {
			value = BigDecimal.ZERO;
			for (ScheduleBean.ClassesBean classesBean : classList) {
				if (classesBean.isSelect() && classesBean.getPrice() != null) {
					value = value.max(new BigDecimal(classesBean.getPrice()));
				}
			}
			// With no classes at all the whole order price is used; with classes but none
			// selected, the value stays 0.00.
			if (classList.isEmpty()) {
				value = orderPrice;
			}
		} else {
			value = new BigDecimal(coupon.getCouponValue());
		}
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
