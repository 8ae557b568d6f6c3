package com.jaldabex.fetalmovement.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date Format Utils
 */
public class DateUtils {

	/**
	 * @param cal
	 * @return formatted date string, for example "11月06日"
	 */
	public static String formatCnMMDD(Calendar cal) {
		return cal == null ? null : format(cal, "MM月dd日", Locale.CHINA);
	}

	/**
	 * @param cal
	 * @return formatted date string, for example "2013年11月06日"
	 */
	public static String formatCnYYYYMMDD(Calendar cal) {
		return cal == null ? null : format(cal, "yyyy年MM月dd日", Locale.CHINA);
	}

	

	/**
	 * @param cal
	 * @return formatted date string, for example "上午/下午 10:25"
	 */
	public static String formatCnHM(Calendar cal) {
		// With Locale.CHINA, "a" prints 上午 or 下午. hh is a 12-hour clock, so 22:05 prints as 下午
		// 10:05.
		return cal == null ? null : format(cal, "a hh:mm", Locale.CHINA);
	}

	/**
	 * format a Calendar object according to the format with locale
	 * 
	 * @param cal
	 * @param format : like "yyyy-MM-dd"
	 * @param locale
	 * @return formatted date string
	 */
	public static String format(Calendar cal, String format, Locale locale) {
		String datetime = null;
		// A null Calendar or a null pattern gives null rather than an exception.
		if (cal != null && format != null) {
			// A new formatter on each call, since a SimpleDateFormat must not be shared across
			// threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
			datetime = dateFormat.format(cal.getTime());
		}
		return datetime;
	}

	/**
	 * format a Calendar object according to the format in default locale
	 * 
	 * @param cal
	 * @param format
	 * @return formatted date string
	 */
	public static String format(Calendar cal, String format) {
		return format(cal, format, Locale.getDefault());
	}

	/**
	 * parse a date string according to the pattern in the locale
	 * 
	 * @param datetime
	 * @param format 格式，支持 yyyy-MM-dd 等
	 * @param locale
	 * @return
	 */
	public static Calendar parse(String datetime, String format, Locale locale) {
		Calendar cal = null;
		// A null or empty string gives null. An unparsable string also gives null after its stack
		// trace is printed.
		if (!StringUtils.isEmpty(datetime)) {
		    cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
			try {
				cal.setTime(dateFormat.parse(datetime));
			} catch (ParseException e) {
				e.printStackTrace();
				cal = null;
			}
		}
		return cal;
	}

	/**
	 * parse a date string according to the pattern
	 * 
	 * @param datetime
	 * @param format
	 * @return Calendar
	 */
	public static Calendar parse(String datetime, String format) {
		return parse(datetime, format, Locale.getDefault());
	}

	/**
	 * parse a UTC date string according to the pattern
	 * 
	 * @param datetime
	 * @param format : like "yyyy-MM-dd"
	 * @return
	 */
	public static Calendar parseUTCDate(String datetime, String format) {
		Calendar result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The returned Calendar is in UTC, not the default zone.
			result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			result.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * -1表示本月最后一天
	 * 
	 * @param cal
	 * @param date
	 * @return
	 */
	public static Integer theActualDayOfMonth(Calendar cal, int date) {
		// A negative date counts back from the month's end. Example: in a 30-day month, -1 gives
		// 30 and -2 gives 29. A non-negative date is returned unchanged, without clamping to the
		// month.
		Integer value = cal.getActualMaximum(Calendar.DATE);
		if (date < 0) {
			value = value + date + 1;
		} else {
			value = date;
		}
		return value;
	}

	// =============================== 获取当前 ===============================

	/**
	 * @return calendar representing start of today
	 */
	public static Calendar startOfToday() {
		// A fresh instance, so the in-place change made by startOfDate affects no caller.
		return startOfDate(Calendar.getInstance());
	}

	/**
	 * @return calendar representing start of today in millis
	 */
	public static long startOfTodayMillis() {
		return startOfToday().getTimeInMillis();
	}

	/**
	 * @return calendar representing end of today
	 */
	public static Calendar endOfToday() {
		return endOfDate(Calendar.getInstance());
	}

	/**
	 * @return calendar representing end of today in millis
	 */
	public static long endOfTodayMills() {
		return endOfToday().getTimeInMillis();
	}

	public static boolean isAm(Calendar cal) {
		boolean result;
		if (cal == null) {
			result = false;
		} else {
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			result = hourOfDay >= 0 && hourOfDay <= 11;
		}
		return result;
	}

	public static boolean isPm(Calendar cal) {
		boolean result;
		if (cal == null) {
			result = false;
		} else {
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			result = hourOfDay >= 12 && hourOfDay <= 23;
		}
		return result;
	}

	/**
	 * @return calendar representing start of tomorrow
	 */
	public static Calendar startOfTomorrow() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return startOfDate(cal);
	}

	/**
	 * @return calendar representing start of tomorrow in millis
	 */
	public static long startOfTomorrowMills() {
		return startOfTomorrow().getTimeInMillis();
	}

	/**
	 * @return calendar representing end of tomorrow
	 */
	public static Calendar endOfTomorrow() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return endOfDate(cal);
	}

	/**
	 * @return calendar representing end of tomorrow in millis
	 */
	public static long endOfTomorrowMills() {
		return endOfTomorrow().getTimeInMillis();
	}

	/**
	 * @param cal
	 * @return calendar representing end of a specific date
	 */
	public static Calendar endOfDate(Calendar cal) {
		Calendar result;
		if (cal == null) {
			result = null;
		} else {
			// This changes the passed Calendar too and returns that same instance.
			result = startOfDate(cal);
			result.set(Calendar.HOUR_OF_DAY, 23);
			result.set(Calendar.MINUTE, 59);
			result.set(Calendar.SECOND, 59);
			result.set(Calendar.MILLISECOND, 999);
		}
		return result;
	}

	/**
	 * @param cal
	 * @return calendar representing start of a specific date
	 */
	public static Calendar startOfDate(Calendar cal) {
		if (cal != null) {
			// Changes cal in place and returns it. A shared Calendar passed here loses its time of
			// day.
			clearHourAndMinuteAndSecondAndMillisecond(cal);
		}
		return cal;
	}

	/**
	 * 清除时分秒毫秒
	 * 
	 * @param cal
	 */
	public static void clearHourAndMinuteAndSecondAndMillisecond(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * @param cal
	 * @return whether cal is today
	 */
	public static Boolean isToday(Calendar cal) {
		// Both bounds are inclusive, from 00:00:00.000 to 23:59:59.999.
		return cal != null && (cal.compareTo(startOfToday()) >= 0) && (cal.compareTo(endOfToday()) <= 0) ? true : false;
	}

	/**
	 * @param cal
	 * @return whether cal is tomorrow
	 */
	public static Boolean isTomorrow(Calendar cal) {
		return cal != null && (cal.compareTo(startOfTomorrow()) >= 0) && (cal.compareTo(endOfTomorrow()) <= 0) ? true
				: false;
	}

	/**
	 * @param cal
	 * @return whether cal is yesterday
	 */
	public static Boolean isYesterday(Calendar cal) {
		Boolean result;
		if (cal == null) {
			result = false;
		} else {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			// Compares calendar days only. Any time of day yesterday matches.
			result = diffDay(cal, yesterday) == 0 ? true : false;
		}
		return result;
	}

	public static boolean before(Calendar date, Calendar comparedDate, boolean allDay) {
		boolean before = true;
		if (comparedDate == null || date == null) {
			before = false;
		} else if (allDay && diffDay(date, comparedDate) < 0 || (!allDay && date.compareTo(comparedDate) < 0)) {
			before = true;
		} else {
			before = false;
		}
		return before;
	}

	public static boolean beforeOrEq(Calendar date, Calendar comparedDate, boolean allDay) {
		boolean before = true;
		if (comparedDate == null || date == null) {
			before = false;
		} else if (allDay && diffDay(date, comparedDate) <= 0 || (!allDay && date.compareTo(comparedDate) <= 0)) {
			before = true;
		} else {
			before = false;
		}
		return before;
	}

	public static boolean after(Calendar date, Calendar comparedDate, boolean allDay) {
		boolean after = true;
		if (comparedDate == null || date == null) {
			after = false;
		} else if (allDay && (diffDay(date, comparedDate) > 0) || (!allDay && (date.compareTo(comparedDate) > 0))) {
			after = true;
		} else {
			after = false;
		}
		return after;
	}

	public static boolean afterOrEq(Calendar date, Calendar comparedDate, boolean allDay) {
		boolean after = true;
		if (comparedDate == null || date == null) {
			after = false;
		} else if (allDay && diffDay(date, comparedDate) >= 0 || (!allDay && date.compareTo(comparedDate) >= 0)) {
			after = true;
		} else {
			after = false;
		}
		return after;
	}

	public static boolean between(Calendar date, Calendar fromDate, Calendar toDate, boolean allDay) {
		boolean between = true;
		// A null bound leaves that side open. Endpoints count as between, because before and after
		// are strict.
		if (fromDate != null) {
			if (before(date, fromDate, allDay)) {
				between = false;
			}
		}
		if (toDate != null) {
			if (after(date, toDate, allDay)) {
				between = false;
			}
		}
		return between;
	}

	// ========================== 比较判断 ============================

	/**
	 * @param date1
	 * @param date2
	 * @return 天数 date1-date2
	 */
	public static int diffDay(Calendar date1, Calendar date2) {
		int diff = 0;
		if (date1 != null && date2 != null) {
			// Works on copies, so neither argument is changed.
			Calendar temp1 = Calendar.getInstance();
			temp1.setTimeInMillis(date1.getTimeInMillis());
			startOfDate(temp1);
			int date1Offset = 0;
			// Evens out a DST change between the two midnights. Example: from a standard-time
			// midnight to a DST midnight 10 days later, the raw difference is 10 days minus 1 h;
			// adding 3,600,000 ms gives exactly 10 days.
			if (TimeZone.getDefault().inDaylightTime(temp1.getTime())) {
				date1Offset = TimeZone.getDefault().getDSTSavings();
			}

			Calendar temp2 = Calendar.getInstance();
			temp2.setTimeInMillis(date2.getTimeInMillis());
			startOfDate(temp2);
			int date2Offset = 0;
			if (TimeZone.getDefault().inDaylightTime(temp2.getTime())) {
				date2Offset = TimeZone.getDefault().getDSTSavings();
			}

			long rawDiff = temp1.getTimeInMillis() - temp2.getTimeInMillis();
			long altDiff = rawDiff + (date1Offset - date2Offset);

			// Division truncates toward zero, so a partial day counts as none.
			diff = (int) (altDiff / 86400000L);
		}
		return diff;
	}

	/**
	 * @param date1
	 * @param date2
	 * @return 月数 date1-date2
	 */
	public static int diffMonth(Calendar date1, Calendar date2) {
		// Counts calendar months only. Jan 31 to Feb 1 gives 1.
		int diff = (date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR)) * 12
				+ date1.get(Calendar.MONTH) - date2.get(Calendar.MONTH);
		return diff;
	}

	/**
	 * @param date1
	 * @param date2
	 * @return 年数 date1-date2
	 */
	public static int diffYear(Calendar date1, Calendar date2) {
		int diff = date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR);
		return diff;
	}

	// ======================================================================
	// 类型转换
	// ======================================================================

	/**
	 * @param datetime
	 * @return Calendar
	 */
	public static Calendar convertToDate(long datetime) {
		Calendar cal;
		// 0 maps to null, the same value PrefsUtils uses for an unset time.
		if (datetime == 0) {
			cal = null;
		} else {
			cal = Calendar.getInstance();
			cal.setTimeInMillis(datetime);

		}
		return cal;
	}

	/**
	 * @param datetime
	 * @return Calendar
	 */
	public static Calendar convertToDate(String datetime) {
		// Same pattern as convertToDatetime, so the two round-trip.
		return StringUtils.isEmpty(datetime) ? null : parse(datetime, "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * @param cal
	 * @return formatted string
	 */
	public static String convertToDatetime(Calendar cal) {
		return cal == null ? null : format(cal, "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * @param cal
	 * @return in millis
	 */
	public static long convertToLong(Calendar cal) {
		return cal == null ? 0 : cal.getTimeInMillis();
	}

	/**
	 * @param time
	 * @return 00:00
	 */
	public static String formatMinuteToHM(int time) {
		// Minutes to HH:mm. Example: 125 gives "02:05", 45 gives "00:45", and 0 or less gives
		// null.
		if (time <= 0) {
			return null;
		}
		StringBuilder format = new StringBuilder();
		if (time >= 60) {
			int hour = time / 60;
			if (hour < 10) {
				format.append("0");
			}
			format.append(hour);
		} else {
			format.append("00");
		}
		format.append(":");
		int minute = time % 60;
		if (minute < 10) {
			format.append("0");
		}
		format.append(minute);

		return format.toString();

	}

	public static double getLocalOffset() {
		// Raw offset in hours, without DST. Example: UTC+8 gives 8.0.
		return TimeZone.getDefault().getRawOffset() / 3.6E06;
	}

	public static String getGMTOffset() {
		int offset = TimeZone.getDefault().getRawOffset();
		// Example: a raw offset of 19800000 gives "GMT+05:30", and -12600000 gives "GMT-03:30".
		return String.format(Locale.US, "GMT%s%02d:%02d", offset >= 0 ? "+" : "-", Math.abs(offset
				/ 3600000), Math.abs(offset / 60000 % 60));
	}

	/**
	 * 时间转换为UTC时间戳
	 * 
	 * @param locatTime
	 *            传入时间戳
	 * @return
	 */
	public static long changeTimeForUpload(long locatTime) {
		locatTime = 0 == locatTime ? 0 : locatTime;
		// 0 means unset and is returned as is.
		if (0 == locatTime) {
			return locatTime;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(locatTime);
		// 处于夏令时则加上夏令时偏移
		TimeZone tz = TimeZone.getDefault();
		// The counterpart of changeTimeForDownload, which subtracts the same DST amount.
		if (tz.inDaylightTime(calendar.getTime())) {
			locatTime = locatTime + tz.getDSTSavings();
		}
		return locatTime;
	}

	/**
	 * 把utc时间转换成本地时间
	 * 
	 * @param utcTime
	 * @return
	 */
	public static long changeTimeForDownload(long utcTime) {
		utcTime = 0 == utcTime ? 0 : utcTime;
		if (0 == utcTime) {
			return utcTime;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(utcTime);

		// 处于夏令时则减去夏令时偏移
		TimeZone tz = TimeZone.getDefault();
		if (tz.inDaylightTime(calendar.getTime())) {
			utcTime = utcTime - tz.getDSTSavings();
		}

		return utcTime;
	}

	/**
	 * 获取时间戳去现阶段和utc差额时间
	 * 
	 * @param locatTime
	 *            传入时间戳
	 * @return
	 */
	public static Calendar getDSTDate(long locatTime) {
		// 时区转换
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(locatTime);
		TimeZone tz = TimeZone.getDefault();
		long millis = locatTime;
		// The same shift as changeTimeForDownload, returned as a Calendar.
		if (tz.inDaylightTime(cal.getTime())) {
			millis = millis - tz.getDSTSavings();
		}
		cal.setTimeInMillis(millis);

		return cal;
	}

	public static boolean checkTimeIntervalAboveDay(long locatTime) {
		// True once more than 24 hours have passed since locatTime.
		return (locatTime + 86400000L) < System.currentTimeMillis();
	}

	public static Calendar copyDate(Calendar cal) {
		if (cal == null) {
			return null;
		}
		// A clone, so the caller can change the copy without touching the source.
		return (Calendar) cal.clone();
	}
}
