/*
 * Static date and time helpers that convert between strings, Calendar fields, millisecond
 * timestamps and minute or second counts, mostly in the device's default time zone. Parsing goes
 * through the nested Foramt enum, which keeps one SimpleDateFormat per pattern and turns parse
 * failures into null after logging them. Most methods then map that null to null, 0 or an empty
 * string instead of throwing. Strings built from Calendar fields are not zero-padded unless a
 * method pads them itself.
 */
package syvevo.lib.util;

import syvevo.lib.LibApplication;
import syvevo.lib.R;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *时间工具类
 */
public class TimeTool
{
	public static String[] weekDaysName;
	static {
		// Loaded once, when the class is first used; if LibApplication has not been constructed,
		// getContext returns null and class initialization fails, so every method here depends on
		// the application object existing.
		weekDaysName = LibApplication.getContext().getResources().getStringArray(R.array.week);
	}

	/**获取当天 yyyy-MM-dd 00:00:00时间*/
	public static String getZeroTodayTime(){
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=(calendar.get(Calendar.MONTH))+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// Month and day are not padded: month index 2 and day 5 give year-3-5 00:00:00.
		return year+"-"+month+"-"+day+" 00:00:00";
	}
	/**获取指定时间  yyyy-MM-dd 00:00:00时间*/
	public static String getZeroTime(String time){
		Calendar calendar=Calendar.getInstance();
		// Input must match yyyy-MM-dd HH:mm:ss; a failed parse returns null here.
		Date date=Foramt.timeFormat1.parse(time);
		if(date==null){
			return null;
		}
		calendar.setTime(date);
		int year=calendar.get(Calendar.YEAR);
		int month=(calendar.get(Calendar.MONTH))+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		return year+"-"+month+"-"+day+" 00:00:00";
	}
	/**获取指定毫秒时间的日期  yyyy-MM-dd */
	public static String getnyr(long time){
		String nyr=null;
		try {
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year=calendar.get(Calendar.YEAR);
		int month=(calendar.get(Calendar.MONTH))+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		nyr = year+"-"+month+"-"+day;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nyr;
	}
	
	
	
	/**传入的时间只能是年月日时分 不管秒数 作为参数传递
	 * 获得yyyy-MM-dd HH:mm 类型时间中的  xx小时xx分中*/
	public static String getHm(String pTime){ 
		Calendar calendar=Calendar.getInstance();
		Date date=Foramt.timeFormat2.parse(pTime);
		if(date==null){
			return null;
		}
		calendar.setTime(date);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minutes=calendar.get(Calendar.MINUTE);
		StringBuilder sb=new StringBuilder();
		// Pads each part to two digits: hour 9 and minute 5 give 09:05.
		if(hour>=10){
			sb.append(hour+":");
		}else{
			sb.append("0"+hour+":");
		}
		if(minutes>=10){
			sb.append(""+minutes);
		}else{
			sb.append("0"+minutes);
		}
		return sb.toString();
	}
	/**
	 * @param dateTimeStr 日期格式为字符串 yyyy-MM-dd HH:mm
	 * @return 返回1439表示 23点59分
	 */
	public static int getHourMinutes(String dateTimeStr) { 
		int minutes =0 ;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date parse=sdf.parse(dateTimeStr);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(parse);
			int hour =calendar.get(Calendar.HOUR_OF_DAY) ;
			int minute =calendar.get(Calendar.MINUTE) ;
			// Minutes since midnight, so 08:30 gives 510; a parse failure also returns 0, the same
			// value as midnight.
			minutes = hour * 60 + minute ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minutes ;
	}
	
	/**获取当前时间的分钟数  xx小时xx分中 调用发转换成分钟数*/
	public static int getCurentHourMinutes(){
		Calendar cal=Calendar.getInstance();
		int hour=cal.get(Calendar.HOUR_OF_DAY);
		int minutes=cal.get(Calendar.MINUTE);
		// Same scale as getHourMinutes, so the two results can be compared directly.
		return hour*60+minutes;
	}
	/**格式： 获取格式化日期的时间  yyyy-MM-dd */
	public static String getDate(){
		return Foramt.dateFormat1.now();
	}
	/**得到时区时间  通过对比的时间差算出本地使用的时区*/
	public static int getTimeOffset(){
		TimeZone timZone=TimeZone.getDefault();
		// Raw offset in milliseconds, without daylight saving: 28800000 for a UTC+8 zone.
		int timezoneOffset= timZone.getRawOffset(); 
		return timezoneOffset;
	}
	/**获取本地时区*/
	public static String geTimeId(){
		TimeZone timZone=TimeZone.getDefault();
		return timZone.getID();
	}
	
	/**获取时区外国中的ID*/
	public  static String[] getTimeList(){
		String[] listId=TimeZone.getAvailableIDs();
		return listId;
	}

	public static String timeFormat(int count){
		// Count is in seconds. 3725 takes the second branch: hour 1, minute (3725-3600)/60 = 2 and
		// second 5 give 01时02分05秒. Exactly 3600 fails both tests and gets its own case below.
		// Counts under 60 land in the innermost branch, where a negative count is printed
		// unchanged after the 0 pad.
		if (count >= 60 && count < 3600) {
			int minute = count / 60;
			int second = count % 60;
			String minuteStr = (minute < 10 ? "0" + minute : "" + minute);
			String secondStr = (second < 10 ? "0" + second : "" + second);
			return "00时"+minuteStr+"分"+ secondStr + "秒";
		} else if (count > 3600) {
			int hour = count / 3600;
			int minute = (count - (hour * 60 * 60)) / 60;
			int second = count % 60;
			String hourStr = (hour < 10 ? "0" + hour : "" + hour);
			String minuteStr = (minute < 10 ? "0" + minute : "" + minute);
			String secondStr = (second < 10 ? "0" + second : "" + second);
			return hourStr+"时"+minuteStr+"分"+secondStr + "秒";
		} else {
			if(count == 3600){
				return "01时00分00秒";
			}else{
				if (count < 10) {
					return "00时00分0" + count + "秒";
				} else {
					return "00时00分" + count + "秒";
				}
			}
		}
	}

	/**
	 * 将int类型的秒数改成  ?小时?分钟 String类型
	 * @param count
	 * @return
	 */
	public static String timeFormatNoSecond(int count){
		// Seconds are dropped: 150 gives 2分钟; 7260 gives hour 2 and minute 1, so 2小时1分钟; 7200
		// gives just 2小时; anything under 60 falls through to 0分钟.
		if (count >= 60 && count < 3600) {
			int minute = count / 60;
			int second = count % 60;
			return minute + "分钟";
		} else if (count > 3600) {
			int hour = count / 3600;
			int minute = (count - (hour * 60 * 60)) / 60;
			if(minute>0){
				return hour+"小时"+minute + "分钟";
			}else{
				return hour+"小时";
			}
		} else {
			if(count == 3600){
				return "1小时";
			}
		}
		return "0分钟";
	}

	/**
	 *  用一个字符串（String）来存放日期时间（如1999年12月18日:19时11分28秒），
	 *  那么应该用什么样的数据结构来做这一件事呢？
	 *	解决方法之一就是用long类型来存放从1970年1月1日00:00:00.000GMT到该时间所经过的毫秒数。
	 *	这样做有诸多好处：
	 *
	 *	1）节约空间。用long表示比用String表示的话占空间要小很多
	 *	这主要得益于java中2个字节的char字符类型，一定会占用更多的存储空间
	 *	2）速度比较快。经常会有查询功能根据时间范围去检索数据，long类型比String效率要高多了（使用索引）。
	 *	3）易于国际化。这样处理的日期，既可用于表示格林尼治时间，也可用于表示中国地区时间，还可转换为别的地区时间。
	 *	4） 方便快捷的使用SimpleDateFormat对时间格式化， 该类理论上支持从公元前到公元后几亿年的任意时间点格式化
	 * @param strTime
	 * @return 秒数
	 */
	
	public static long strToUTCLong(String strTime){
			// Unlike the other overloads, this one returns seconds, not milliseconds, and 0 when
			// parsing fails.
			Date date=Foramt.timeFormat1.parse(strTime);
			return date==null?0:date.getTime()/1000;
	}

	
	/**从指定的输入时间或输入时区，转换为UTC时间，统一格式化返回*/
	public static long strToUTCLong(String strTime, int span){//span为时区
		SimpleDateFormat TIMESTAMP_FORMAT =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time=0;
		try {
			// The string is read in the default zone, then span hours are subtracted in
			// milliseconds, so span 8 removes 28800000; a parse failure leaves 0.
			time = TIMESTAMP_FORMAT.parse(strTime).getTime() - 3600*span*1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static long strToUTCLong(String strTime, float span,String format){//span为时区
		SimpleDateFormat TIMESTAMP_FORMAT =  new SimpleDateFormat(format);
		long time = 0;
		try {
			
			Date date=TIMESTAMP_FORMAT.parse(strTime);
			// Fractional zones work here: span 5.5 gives 19800000 ms.
			int s=(int) (3600*1000*span);//转化为毫秒
			time = date.getTime() - s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	
	/**从指定的输入时间或输入时区，转换为UTC时间，统一格式化返回*/
	public static long strToUTCLong(String strTime, float span){//span为时区
		SimpleDateFormat TIMESTAMP_FORMAT =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			Date date=TIMESTAMP_FORMAT.parse(strTime);
			int s=(int) (3600*1000*span);//转化为毫秒
			time = date.getTime() - s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	public static String strToUTCTIme(String strTime,int span){
		String utcTime =null;
		try {
			// Parses with yyyy-MM-dd HH:mm:ss, shifts back span hours and formats in the same
			// pattern; a failed parse yields a null date that throws inside the try, so null is
			// returned.
			utcTime=Foramt.timeFormat1.format(new Date(Foramt.timeFormat1.parse(strTime).getTime()-3600*span*1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return utcTime;
	}
	/**
	 * 方法内说明：计算传入的两个时间的分钟数，然后跟当前时间的分钟数对比，判断是否在时间内，
	 * 参数uptime的时间要小于参数downTime的时间
	 * @param uptime
	 * @param downtime 两个time的格式一样,格式为 时:分
	 * return 是否在时间内
	 */
	public static boolean comapreToTime(String uptime,String downtime){
		Calendar can=Calendar.getInstance();
		int hour=can.get(Calendar.HOUR_OF_DAY);
		int minutes=can.get(Calendar.MINUTE);
		int currentTime=hour*60+minutes;
		//判断上班那里时间是否符合条件
		int uphour=0;
		int downhour=0;
		int upminute=0;
		int downminutes=0;
		int upTime=0;
		int downTime=0;
		int index=0;
		// Each time is split at its first colon into hour and minute; a string with no colon or
		// with non-digits throws rather than returning false.
		index=uptime.indexOf(':');
		uphour=Integer.parseInt(uptime.substring(0,index));
		upminute=Integer.parseInt(uptime.substring(index+1,uptime.length()));
		upTime=uphour*60+upminute;
		index=downtime.indexOf(':');
		downhour=Integer.parseInt(downtime.substring(0,index));
		downminutes=Integer.parseInt(downtime.substring(index+1,downtime.length()));
		downTime=downhour*60+downminutes;
		// Both ends are excluded, so at exactly uptime or downtime the result is false, and a
		// range whose uptime is after its downtime never matches.
		if(currentTime>upTime&&currentTime<downTime){//上班的时间对比合法
			return true;
		}
		return false;
	}
	/**
	 * 获取UTC
	 * 方法内说明：获取UTC的时间
	 * @return 返回UTC的时间
	 */
	public static long getUtcTime() {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
		// Moves the instant back by the zone and daylight offsets, so the value is the current
		// epoch millis minus the local offset, 8 hours less than now in a UTC+8 zone.
		cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		long utcTime=cal.getTimeInMillis();
		return utcTime ;
	}
	
	/**
	 * 方法内说明：将传过来的月份格式化 例如：4 变成04 12 变成12
	 * @param time
	 * @param flag 为0时先加1
	 * @return
	 */
	public static String formatString(int time,int flag){
		// Flag 0 converts a zero-based Calendar.MONTH value: (3, 0) gives 04, while (12, 1) gives
		// 12.
		if(flag==0){
			time=time+1;
		}
		String temp="";
		if(time<10){
			temp="0"+time;
		}else {
			temp=time+"";
		}
		return temp;
	}
	/**
	 * 方法内说明：将时间格式化 例如：20121212 格式化成 2012-12-12
	 * @param time
	 * @return
	 */
	public static String formatString(String time){
		String str=null;
		// Only lengths 8 and 14 are handled, by position alone and without checking for digits;
		// any other length returns null.
		if(time.length()==8){
			str=time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8);
		}else if(time.length()==14){//时间
			str=time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8)+" "+
					time.substring(8, 10)+":"+time.substring(10, 12)+":"+time.substring(12, 14);
		}
		return str;
	}
	
	 /**
	 * 判断一个日期字符串是否合法
	 * @param str_input 时间字串
	 * @param rDateFormat 时间格式 例如："yyyy-MM-dd"或"yyyyMMdd"
	 * @return boolean true  合法的日期  false 非法日期
	 */
	public static boolean isDate(String str_input, String rDateFormat) {
		if (!isNull(str_input)) {
			SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
			// Non-lenient parsing rejects out-of-range fields such as month 13; an empty string
			// fails to parse and returns false, and null skips parsing and returns false.
			formatter.setLenient(false);
			try {
				formatter.format(formatter.parse(str_input));
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 判断字符串是否是空
	 * @param str
	 * @return boolean
	 */
	public static boolean isNull(String str) {
		if (str == null)
			return true;
		else
			return false;
	}

	/**
	 * 比较两个日期的大小
	 * @param date1
	 * @param date2
	 * @return 1:大  -1:小  0:相等
	 */
	public static int compareDate(Date date1, Date date2) {
		// Compares by millisecond value; a null argument throws.
		if (date1.getTime() > date2.getTime()) {
			return 1;
		} else if (date1.getTime() < date2.getTime()) {
			return -1;
		} else {
			return 0;
		}
	}
	/**
	 * 判断这一天是星期的第几天
	 * @param pTime
	 * @return
	 * @throws Exception 
	 */
	   public static int dayForWeek(String pTime) throws Exception {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar c = Calendar.getInstance();
	    c.setTime(format.parse(pTime));
	    int dayForWeek = 0;
	    // Calendar numbers Sunday as 1, so Sunday becomes 7 and Monday through Saturday become 1
	    // to 6.
	    if(c.get(Calendar.DAY_OF_WEEK) == 1){
	     dayForWeek = 7;
	    }else {
	     dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
	    }
	    return dayForWeek;
	   }
	   /**
	    * 方法内说明：通过时间判断星期
	    * @param days
	    * @param context
	    * @return
	    */
	   public static String getWeek(String days,Context context){
		   int index=0;
		   String week="";
		   try {
			   // Any failure, including a bad date string, is swallowed and leaves week as the
			   // empty string.
			   index = TimeTool.dayForWeek(days);
			   switch(index){
			   case 1:
				   week=context.getResources().getString(R.string.week_22_all);
				   break;
			   case 2:
				   week=context.getResources().getString(R.string.week_33_all);
				   break;
			   case 3:
				   week=context.getResources().getString(R.string.week_44_all);
				   break;
			   case 4:
				   week=context.getResources().getString(R.string.week_55_all);
				   break;
			   case 5:
				   week=context.getResources().getString(R.string.week_66_all);
				   break;
			   case 6:
				   week=context.getResources().getString(R.string.week_77_all);
				   break;
			   case 7:
				   week=context.getResources().getString(R.string.week_11_all);
				   break;
			   }
		} catch (Exception e) {
		}
		   return week;
	   }
	   
	   
	   /** 给定两个日期字符串，获得相差的天数 */
		public static long getDaySub(String beginDateStr, String endDateStr)
		{
			long    day=0;
			Date endDate=Foramt.dateFormat1.parse(endDateStr);
			Date beginDate=Foramt.dateFormat1.parse(beginDateStr);
			if(endDate==null||beginDate==null){
				return day;
			}
			long  diff=  endDate.getTime()-beginDate.getTime();
			// Integer division truncates toward zero, so a gap of 2.9 days counts as 2 and a
			// reversed pair gives a negative result; if either date fails to parse, the result is
			// 0.
			day = diff / (1000 * 60 * 60 * 24);   
	        return day;
		}	
		
		public static long getDaySub(long beginDateStr, long endDateStr) {
			long day = 0;
			// Same truncating division, applied to raw milliseconds.
			day = (endDateStr - beginDateStr) / (1000 * 60 * 60 * 24);
			return day;
		}
		
		public static int getDaysFromDate(String date) {

			Calendar cl = Calendar.getInstance();

			/* 将月份设定为0，也就是January，月份值的范围：January-->0 December-->11 */

			cl.clear();

			// If the string has none of the accepted lengths or fails to parse, the cleared
			// calendar stays at January of the epoch year and 31 is returned.
			Date date1 = StrToDate(date);

			if (date1 != null) {

				cl.setTime(date1);

			}

			return cl.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		/**

		 * 日期的转换.
		 * @param 如果长度等于16则转化为yyyy-MM-dd HH:mm时间，如果长度为19，按照yyyy-MM-dd HH:mm:ss的格式转化，

		 * 如果长度为10按照yyyy-MM-dd的格式转化,如果长度为7按照yyyy-MM的格式转化
		 * @return 返回Date时间类型

		 */

		public static Date StrToDate(String str) {

			// A string of an accepted length but with the wrong content still reaches the parser
			// and comes back null.
			if (str != null && str.length() == 10) {
				return Foramt.dateFormat1.parse(str);
			} else if (str != null && str.length() == 16) {
				return Foramt.timeFormat2.parse(str);
			} else if (str != null && str.length() == 19) {
				return Foramt.timeFormat1.parse(str);
			} else if (str != null && str.length() == 7) {
				return Foramt.dateFormat2.parse(str);
			}
			return null;
		}
		
/**
 * 常用的日期格式
 */
		public enum Foramt{
			timeFormat1("yyyy-MM-dd HH:mm:ss"),
			timeFormat2("yyyy-MM-dd HH:mm"),
			dateFormat1("yyyy-MM-dd"),
			dateFormat2("yyyy-MM"),
			;
			
			/**
			 * One SimpleDateFormat per constant, created once and shared by every caller of
			 * TimeTool.
			 */
			private final SimpleDateFormat format;
			private Foramt(String fortext){
				this.format = new SimpleDateFormat(fortext);
			}
			
			/**
			 * Logs the ParseException and returns null, so callers check for null instead of
			 * catching.
			 */
			private Date parse(String time) {
				Date date = null;
				try {
					date = format.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return date;
			}
			
			private String format(Date date){
				return format.format(date);
			}
			
			private String now(){
				return format(new Date()); 
			}

		}
}
