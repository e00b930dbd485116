/*
 * Date helpers built on TimeTool: the length of a yyyy-MM month, the weekday number of a
 * yyyy-MM-dd date, and a weekday name from string resources. The no-argument getDayOfWeek formats
 * today's date and passes it back through the string path, so today and a given date are parsed
 * the same way.
 */
package syvevo.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import syvevo.lib.R;

/**
 * 日历相关的日期工具，星期序号为 1 星期一 …… 7 星期日（同 TimeTool.dayForWeek）
 */
public class DateUtils {

	/**
	 * 某月（yyyy-MM）的天数
	 */
	public static int getMonthDays(String yearMonth) {
		Calendar c = Calendar.getInstance();
		c.setTime(TimeTool.StrToDate(yearMonth));
		// getActualMaximum follows the calendar, so a February in a leap year gives 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某天（yyyy-MM-dd）是星期几，日期不对时为0
	 */
	public static int getDayOfWeek(String date) {
		try {
			return TimeTool.dayForWeek(date);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 今天是星期几
	 */
	public static int getDayOfWeek() {
		return getDayOfWeek(getDateText());
	}

	/**
	 * 星期序号对应的名称
	 */
	public static String formatWeekDay(int day, Context context) {
		int[] names = { R.string.week_11_all, R.string.week_22_all, R.string.week_33_all, R.string.week_44_all,
				R.string.week_55_all, R.string.week_66_all, R.string.week_77_all };
		// day % 7 picks the resource, so 7 maps to the first entry, 1 to the second and 6 to the
		// seventh; a negative day throws ArrayIndexOutOfBoundsException.
		return context.getResources().getString(names[day % 7]);
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getDateText() {
		return formatDate(System.currentTimeMillis());
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd
	 */
	public static String formatDate(long time) {
		// A new formatter on each call keeps threads apart, since SimpleDateFormat keeps state
		// between calls.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
