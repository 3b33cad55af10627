package com.mellerex.network.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化类
 */
public final class DateFormatter {
	/**
	 * 根据指定的时间转换成格式化时间
	 * 
	 * @param date
	 *            需要格式化的时间
	 * @return 格式化时间
	 */
	public static String formatDate(Date date) {
		// Null gives "". A new formatter per call avoids sharing SimpleDateFormat between the pool
		// threads.
		return date == null ? "" : new SimpleDateFormat("yyyyMMdd HH:mm:ss")
				.format(date);
	}
}
