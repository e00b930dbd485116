/*
 * Rounds a price half-up to a given scale and prints it without trailing zeros or an exponent.
 * Input that is not a number comes back as it was.
 */
package syvevo.zxbs.utils;

import java.math.BigDecimal;

/**
 * 价格格式化：保留scale位小数(四舍五入)，去掉末尾多余的0
 */
public class PriceFormatUtil {

	public static String format(double price, int scale) {
		return format(String.valueOf(price), scale);
	}

	/** 不是数字时原样返回 */
	public static String format(String price, int scale) {
		try {
			BigDecimal value = new BigDecimal(price.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP);
			// Zero returns "0" directly. Otherwise "12.50" at scale 2 gives "12.5", and "3.456"
			// gives "3.46".
			return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			// A null price fails at trim and comes back as null.
			return price;
		}
	}

	public static String formatPrice(String price, int scale) {
		return format(price, scale);
	}
}
