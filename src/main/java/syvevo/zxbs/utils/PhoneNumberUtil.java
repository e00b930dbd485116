/*
 * Accepts only strings of exactly 11 digits that start with 1; null is rejected.
 */
package syvevo.zxbs.utils;

/**
 * 手机号校验
 */
public class PhoneNumberUtil {

	/** 11位、以1开头的手机号 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("1\\d{10}");
	}
}
