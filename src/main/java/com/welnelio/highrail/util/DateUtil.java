/*
 * Static helpers that format the current date and time and do day arithmetic on yyyy-MM-dd
 * strings. Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.welnelio.highrail.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具，日期格式为yyyy-MM-dd
 */
public class DateUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	public static String getDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String getCurrentDate() {
		return getDate();
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * Unparseable input comes back unchanged. Calendar rolls over month ends: adding 2 days to the
	 * 28th of a 28-day month gives the 2nd of the next month.
	 */
	public static String addDay(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			return date;
		}
		c.add(Calendar.DAY_OF_MONTH, days);
		return format.format(c.getTime());
	}

	/**
	 * 两个日期相差的天数(date1 - date2)，日期有误时返回-1
	 */
	public static int getMargin(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// UTC keeps daylight-saving shifts from making a day 23 hours, which the truncating
		// division would count as one day less. A date1 earlier than date2 gives a negative count.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			long margin = format.parse(date1).getTime() - format.parse(date2).getTime();
			return (int) (margin / (24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * 服务器日期(yyyyMMdd或yyyy-MM-dd HH:mm:ss)转为yyyy-MM-dd
	 */
	public static String formatDate(String date) {
		if (date == null) {
			return "";
		}
		// Eight digits split 4-2-2 into year-month-day. A string that starts with yyyy-MM-dd keeps
		// its first ten characters. Other text is returned as is.
		if (date.matches("[0-9]{8}")) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		}
		if (date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}.*")) {
			return date.substring(0, 10);
		}
		return date;
	}
}
