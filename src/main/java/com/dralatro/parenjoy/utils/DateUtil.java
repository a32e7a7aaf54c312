/*
 * Static helpers that convert between millisecond strings and yyyy-MM-dd HH:mm:ss text. Each
 * method creates its own SimpleDateFormat, because that class is not thread-safe; mmdd_hhmmss is
 * the one shared instance.
 */
package com.dralatro.parenjoy.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具。数据库中定位时间(SEND_TIME)为毫秒字符串；聊天时间为"yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * One shared instance, so callers on several threads must not use it at the same time.
	 */
	public static final DateFormat mmdd_hhmmss = new SimpleDateFormat("MM-dd HH:mm:ss");

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getNowTime() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 当前日期时间 yyyy-MM-dd HH:mm:ss */
	public static String getSystemDateTime() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 两个getNowTime时间相差的秒数 */
	public static long getSystemSeconds(String startTime, String endTime) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		try {
			// For example, 10:00:00 to 10:01:30 on the same day gives 90; a start later than the
			// end gives a negative value.
			return (format.parse(endTime).getTime() - format.parse(startTime).getTime()) / 1000;
		} catch (ParseException e) {
			// If either string cannot be parsed the result is 0, which looks the same as two equal
			// times.
			return 0;
		}
	}

	/** 毫秒时间减去minute分钟，返回毫秒字符串 */
	public static String getminusTime(String time, int minute) {
		// The minute count becomes long before multiplying, so large counts do not overflow int.
		// For example, "600000" minus 5 minutes gives "300000". Non-numeric input throws
		// NumberFormatException.
		return String.valueOf(Long.parseLong(time) - minute * 60L * 1000L);
	}

	/** 毫秒时间减去millis毫秒，返回毫秒字符串 */
	public static String getminusTimeTwo(String time, int millis) {
		return String.valueOf(Long.parseLong(time) - millis);
	}

	/** 毫秒时间减去minute分钟，返回 yyyy-MM-dd HH:mm:ss */
	public static String getminusTime3(String time, int minute) {
		try {
			return new SimpleDateFormat(FORMAT).format(new Date(Long.parseLong(time) - minute * 60L * 1000L));
		} catch (NumberFormatException e) {
			// Non-numeric input is returned unchanged instead of being formatted.
			return time;
		}
	}

	/** 日期字符串(yyyy-MM-dd HH:mm:ss、yyyy-MM-dd或毫秒)转毫秒，无法解析时为0 */
	public static long getStringTOlong(String date) {
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		// Any digit-only string is read as milliseconds, so compact date digits would also be
		// taken as a millisecond count.
		if (TextUtils.isDigitsOnly(date)) {
			return Long.parseLong(date);
		}
		String[] formats = {FORMAT, "yyyy-MM-dd"};
		for (String f : formats) {
			try {
				// The full pattern is tried first. A date-only string fails it and the second
				// pattern reads it as local midnight.
				return new SimpleDateFormat(f).parse(date).getTime();
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return 0;
	}
}
