/*
 * Chooses the new-year theme in January and February by comparing the zero-based Calendar.MONTH
 * with FEBRUARY.
 */
package syvevo.zxbs.utils;

import java.util.Calendar;

/**
 * 节日主题
 */
public class ThemeUtil {

	/** 一月、二月(春节前后)用新年主题 */
	public static boolean isNewYearTheme() {
		return Calendar.getInstance().get(Calendar.MONTH) <= Calendar.FEBRUARY;
	}
}
