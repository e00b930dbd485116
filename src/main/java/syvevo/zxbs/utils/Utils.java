/*
 * Finds the weekday offset of a yyyy-MM-dd date and passes service checks on to PackageUtil.
 */
package syvevo.zxbs.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期与服务的小工具
 */
public class Utils {

	/**
	 * 某天(yyyy-MM-dd)是星期几：星期日为0，星期一为1 … 星期六为6，即以星期日开头的日历中1号前的空格数
	 */
	public static int dayForWeek(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6. A date that does
		// not parse throws ParseException.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 类名为className的服务是否正在运行 */
	public static boolean isServiceWork(Context context, String className) {
		return PackageUtil.isServiceRunning(context, className);
	}
}
