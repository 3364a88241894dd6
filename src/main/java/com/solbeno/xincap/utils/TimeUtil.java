/*
 * Static helpers that turn epoch milliseconds (a few take seconds) into display strings using the
 * pattern constants below, parse such strings back, split durations into day, hour and minute
 * parts, and build relative labels such as hours ago. Two methods read the Date header of an HTTP
 * response to get a remote clock time. Every formatter is created inside its call, so the methods
 * share no mutable state and can be called in any order. Formatting uses the device's default time
 * zone and locale.
 */
package com.solbeno.xincap.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
	/**
	 * Pattern constants used by the formatters; go by the pattern rather than the suffix, for
	 * example dateFormatHMS1 holds month and day only.
	 */
	public static final String dateFormat = "yyyy-MM-dd";
	public static final String dateFormatHMS = "HH:mm:ss";
	public static final String dateFormatHMS1 = "MM-dd";
	public static final String dateFormatHMS2 = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatHMS3 = "yyyy-MM-dd HH:mm";
	public static final String dateFormatHMS5 = "HH:mm";
	


	/**
	 * 获取网络时间
	 */
	public static void getNetTime() {
		URL url;
		try {
			url = new URL("http://www.beijing-time.org");
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			// getDate returns the response's Date header as epoch ms, or 0 when the header is
			// missing; only the header is used and the body is never read.
			long ld = uc.getDate(); // 取得网站日期时间
			((HttpURLConnection) uc).disconnect();
			Calendar calendar = Calendar.getInstance(); // 得到日历
			calendar.setTimeInMillis(ld); // 用long设置日历的时间
			DateFormat formatter = new SimpleDateFormat(dateFormatHMS2); // 用DateFormat的format()方法在日历中获得日期
			// The result is only printed to standard output, not returned.
			System.out.println(formatter.format(calendar.getTime())); // 打印输出时间
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网络时毫秒秒数
	 */
	public static long getNetWorkMs() {
		URL url;
		long ld = 0;
		try {
			url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			// ld stays 0 if the connection fails or the response has no Date header, so callers
			// should read 0 as no time.
			ld = uc.getDate(); // 取得网站日期时间
			((HttpURLConnection) uc).disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ld;
	}
	
	
	/**
	 * 获取系统时间毫秒
	 */
	public static String getAndroidSystemms() {
		long strms = System.currentTimeMillis();
		return strms + "";
	}
	
	/**
	 * 获取系统的12/24小时制设置
	 * 
	 * @param mContext
	 */
	public static String getAndroidSystemTime(Context mContext) {
		// Returns the stored setting string unchanged, which may be null when the setting is
		// absent.
		String strTimeFormat = android.provider.Settings.System.getString(mContext.getContentResolver(), Settings.System.TIME_12_24);

		return strTimeFormat;
	}

	public static String getCurrentDate(String mFormate) {
		String curDateTime = null;
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException, which is caught, so the method then returns null.
		try {
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(mFormate);
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curDateTime;
	}

	/**
	 * 长整型长度毫秒,格式化日期和时间
	 * 
	 * @param mMilliSeconds
	 * @return
	 */
	public static String longFormat(long mMilliSeconds) {
		// format(Object) accepts the boxed long as epoch ms; the output is a two-digit month and
		// day joined by a hyphen.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormatHMS1);
		String curDateTime = mSimpleDateFormat.format(mMilliSeconds);
		return curDateTime;
	}

	/**
	 * Same as longFormat but with the full date and seconds; longFormat3 drops the seconds,
	 * longFormat4 keeps only the date and longFormat5 only hours and minutes.
	 */
	public static String longFormat2(long mMilliSeconds) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormatHMS2);
		String curDateTime = mSimpleDateFormat.format(mMilliSeconds);
		return curDateTime;
	}

	public static String longFormat3(long mMilliSeconds) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormatHMS3);
		String curDateTime = mSimpleDateFormat.format(mMilliSeconds);
		return curDateTime;
	}

	public static String longFormat4(long mMilliSeconds) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormat);
		String curDateTime = mSimpleDateFormat.format(mMilliSeconds);
		return curDateTime;
	}

	public static String longFormat5(long mMilliSeconds) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormatHMS5);
		String curDateTime = mSimpleDateFormat.format(mMilliSeconds);
		return curDateTime;
	}

	/**
	 * Inverse of longFormat2: parses the yyyy-MM-dd HH:mm:ss text in the default time zone to
	 * epoch ms; text that does not match returns 0.
	 */
	public static long getMs(String str) {
		long s = 0;
		try {
			DateFormat formatter = new SimpleDateFormat(dateFormatHMS2); // 用DateFormat的format()方法在日历中获得日期
			Date date = formatter.parse(str);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(date);
			s = mCalendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String remainTime(long msec) {
		// Whole days come first, then the hours left after removing those days; for example
		// 90,000,000 ms gives day 1 and hour 1, returned as "1-1".
		long day = msec / (24 * 60 * 60 * 1000);
		long hour = msec / (60 * 60 * 1000) - day * 24;
		long min = ((msec / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (msec / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

		// A zero part is shown as "00" while nonzero parts are not padded, so 0 ms gives "00-00"
		// and 3,600,000 ms gives "00-1".
		String strdate = "00";
		String strhour = "00";
		if (day != 0) {
			strdate = day + "";
		}
		if (hour != 0) {
			strhour = hour + "";
		}
		strdate = strdate + "-" + strhour;
		System.out.println();
		return strdate;
	}

	/**
	 * 计算时间差
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static long getTimePoor(long startTime, long endTime) {
		// The sign follows argument order, start minus end, so the result is negative when start
		// is earlier.
		long diff = startTime - endTime;
		return diff;

	}

	/**
	 * 把时间转换为天时分秒
	 * 
	 * @param ms
	 * @return
	 */
	public static String formatTime(long ms) {
		// Unit sizes in ms; dd is 86,400,000, which still fits in an int.
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Each part comes from the remainder left after the larger units, for example 90,061,000
		// ms gives 1 day, 1 hour, 1 minute and 1 second.
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

		String strDay = day < 10 ? "" + day : "" + day;
		String strHour = hour < 10 ? "" + hour : "" + hour;
		String strMinute = minute < 10 ? "" + minute : "" + minute;
		String strSecond = second < 10 ? "" + second : "" + second;
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;

		// Parts are not zero-padded, so the example above gives "1天1小时1 分钟 1 秒".
		return strDay + "天" + strHour + "小时" + strMinute + " 分钟 " + strSecond + " 秒";
	}

	/**
	 * 把时间转换为最大的一个单位：一天以上显示x天，一天以下一小时以上显示x小时，
	 * 一小时以下一分钟以上显示x分，一分钟以下返回空字符串
	 * 
	 * @param ms
	 * @return
	 */
	public static String matTime(Long ms) {
		// ms must not be null, since it is unboxed in the divisions below.
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;

		StringBuffer sb = new StringBuffer();
		// Only the first nonzero unit is appended because the length checks skip hours and minutes
		// once text exists, so 90,061,000 ms gives "1天" and anything under a minute gives an empty
		// string.
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0 && sb.length() <= 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0 && sb.length() <= 0) {
			sb.append(minute + "分");
		}
		return sb.toString();
	}

	/**
	 * 将秒数转换为月日时分 如 3月26日13时29分
	 * 
	 * @param mill
	 * @return
	 */
	public static String formatDate(long mill) {
		// Input is seconds and is scaled to ms here, unlike the neighbouring methods, which take
		// ms.
		Date date = new Date(mill * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日HH时mm分");
		return formatter.format(date);
	}

	/**
	 * 将毫秒数转换为月日 如 8月5日
	 * 
	 * @param mill
	 * @return
	 */
	public static String formatDateToMonthDay(long mill) {
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
		return formatter.format(mill);
	}

	public static String getYear(long mill) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(mill);
	}

	public static String getMonth(long mill) {
		SimpleDateFormat formatter = new SimpleDateFormat("M月");
		return formatter.format(mill);
	}

	public static String getDate(long mill) {
		// dd pads the day to two digits, while the M in getMonth does not pad the month.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		return formatter.format(mill);
	}

	/**
	 * 把秒数转换为日时分秒
	 * 
	 * @param diff
	 * @return
	 */
	public static String formatDiffDate(long diff) {
		// diff is in seconds and each part comes from the remainder of the larger units, for
		// example 90061 gives 1日1时1分1秒; zero parts are skipped, so 3600 gives 1时 and 0 gives an
		// empty string.
		int day = (int) (diff / (24 * 3600));
		int hour = (int) ((diff - day * 24 * 3600) / 3600);
		int minuts = (int) (((diff - day * 24 * 3600 - hour * 3600)) / 60);
		int secends = (int) (diff - day * 24 * 3600 - hour * 3600 - minuts * 60);
		String formatDate = "";
		if (day > 0) {
			formatDate += day + "日";
		}
		if (hour > 0) {
			formatDate += hour + "时";
		}
		if (minuts > 0) {
			formatDate += minuts + "分";
		}
		if (secends > 0) {
			formatDate += secends + "秒";
		}

		return formatDate;
	}

	/**
	 * Returns 0 for text that is not a valid long, so a failure cannot be told apart from a parsed
	 * zero.
	 */
	public static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static String getInterval(long FormTime) {
		Date d = new Date();
		String str = null;
		long NowTime = d.getTime();
		// Positive when FormTime lies in the past.
		long time = (NowTime - FormTime);
		// Branches are tested in order: under 10 s gives 刚刚, then 1 to 23 whole hours, then 1 to
		// 59 minutes, then 10 to 59 seconds; for example 90 s fails the hour test and gives 1分钟前.
		if (time / 1000 < 10 && time / 1000 >= 0) {
			str = "刚刚";
		} else if (time / 3600000 < 24 && time / 3600000 > 0) {
			int hour = (int) (time / 3600000);
			str = hour + "小时前";
		} else if (time / 60000 < 60 && time / 60000 > 0) {
			int minutes = (int) ((time % 3600000) / 60000);
			str = minutes + "分钟前";
		} else if (time / 1000 < 60 && time / 1000 > 0) {
			int second = (int) ((time % 60000) / 1000);
			str = second + "秒前";
		} else {

			// Reached for 24 hours or more and for times at least one second in the future, which
			// show the absolute yyyy-MM-dd HH:mm.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatHMS3);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(FormTime);
			str = sdf.format(cal.getTime());

		}
		return str;
	}
	
	public static String getInterval2(long FormTime) {
		Date d = new Date();
		String str = null;
		long NowTime = d.getTime();
		long time = (NowTime - FormTime);
		Log.e("", "time = " + time);
		// Anything under a full minute shows 1分钟前, including less than one second in the future,
		// because integer division truncates toward zero.
		if (time / 1000 >= 0 && time / 1000 < 60) {
			str = "1分钟前";
		}
		else if (time / 3600000 < 24 && time / 3600000 > 0) {
			int hour = (int) (time / 3600000);
			str = hour + "小时前";
		} else if (time / 60000 < 60 && time / 60000 > 0) {
			int minutes = (int) ((time % 3600000) / 60000);
			str = minutes + "分钟前";
		} 
		else if(time/3600000 >= 24 && time/3600000 < 24 * 7){
			int day = (int) ((time / 3600000) / 24);
			str = day + "天前";
		}
		else if(time/3600000 >= 24 * 7){
			// A week or older shows MM-dd when FormTime falls in the current year and yy-MM-dd
			// otherwise.
			String toDay = new SimpleDateFormat("yyyy").format(new Date().getTime());
			String dd = new SimpleDateFormat("yyyy").format(FormTime);
			if(toDay.equals(dd)){
				str = new SimpleDateFormat(dateFormatHMS1).format(FormTime);
			}
			else{
				str = new SimpleDateFormat("yy-MM-dd").format(FormTime);
			}
		}
		else{
			// Only times at least one second in the future reach this branch.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(FormTime);
			str = sdf.format(cal.getTime());
		}
		return str;
	}
	
	
	/**
	 * Same rules as the one-argument overload, but the caller supplies the reference time, so
	 * results do not depend on the clock; the year comparison also uses NowTime.
	 */
	public static String getInterval2(long NowTime, long FormTime) {
		String str = null;
		long time = (NowTime - FormTime);
		Log.e("", "time = " + time);
		if (time / 1000 >= 0 && time / 1000 < 60) {
			str = "1分钟前";
		}
		else if (time / 3600000 < 24 && time / 3600000 > 0) {
			int hour = (int) (time / 3600000);
			str = hour + "小时前";
		} else if (time / 60000 < 60 && time / 60000 > 0) {
			int minutes = (int) ((time % 3600000) / 60000);
			str = minutes + "分钟前";
		} 
		else if(time/3600000 >= 24 && time/3600000 < 24 * 7){
			int day = (int) ((time / 3600000) / 24);
			str = day + "天前";
		}
		else if(time/3600000 >= 24 * 7){
			String toDay = new SimpleDateFormat("yyyy").format(NowTime);
			String dd = new SimpleDateFormat("yyyy").format(FormTime);
			if(toDay.equals(dd)){
				str = new SimpleDateFormat(dateFormatHMS1).format(FormTime);
			}
			else{
				str = new SimpleDateFormat("yy-MM-dd").format(FormTime);
			}
		}
		else{
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(FormTime);
			str = sdf.format(cal.getTime());
		}
		return str;
	}

}
