package com.welnelio.shareModule.utils;

public class StringUtil {

	/**
	 * Takes characters 11 to 15, e.g. "yyyy-MM-dd HH:mm:ss" gives "HH:mm". Null, empty or shorter
	 * input is returned as is.
	 */
	public static String getTime(String date) {
		return (date == null || "".equals(date) || date.length() < 16) ? date
				: date.substring(11, 16);
	}

	/**
	 * 判断是否为空
	 * 
	 * @param str
	 *            字符串
	 * @return boolean true为空false不为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转换成字符串
	 * 
	 * @param obj
	 *            转换对象
	 * @return String 字符串
	 */
	public static String getStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * <b>解析字符串</b>
	 * 
	 * @param str
	 *            需要处理的字符串
	 * @return String 如果传入的字符串是null、NULL、null字符串，则返回空字符"";
	 *         否则返回字符串本身
	 */
	public static String parseString(String str) {
		// 条件1：字符串为null
		// 条件2：字符串为null字符串
		// 条件3：字符串为NULL字符串
		if (str == null || "null".equals(str) || "NULL".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * <b>解析字符串为整型</b>
	 * 
	 * @param str
	 *            需要处理的字符串
	 * @return int 如果传入的字符串为空，则返回0，否则返回解析后的整数
	 */
	public static int parseInt(String str) {
		// Only blank input gives 0. Non-blank input is parsed untrimmed, so " 5" throws
		// NumberFormatException.
		return isEmpty(str) ? 0 : Integer.parseInt(str);
	}

	/**
	 * <b>插入字符串到指定的位置</b>
	 * 
	 * @param str
	 *            需要处理的字符串
	 * @param insertPosition
	 *            索引位置，索引从0开始而不是1。
	 * @param insertStr
	 *            字符串
	 * @return String 如果传入的字符串是null则返回null；索引位置非法时返回原字符串；
	 *         否则返回结果字符串。
	 */
	public static String insertString(String str, int insertPosition,
			String insertStr) {
		if (str != null) {
			int length = str.length();
			// 条件1：指定的位置合法
			if (insertPosition >= 0 && insertPosition < length) {
				str = str.substring(0, insertPosition) + insertStr
						+ str.substring(insertPosition, length);
			}
		}
		return str;
	}

}
