/*
 * Checks identity card numbers by length and digits, a check character for 18-character forms, and
 * a birth date that exists.
 */
package com.welnelio.shareModule.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 证件号码校验
 */
public class CheckCetiType {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 身份证号：15位数字，或17位数字加校验位(数字或X)，出生日期有效
	 */
	public static boolean isIdCard(String cardNo) {
		if (cardNo == null) {
			return false;
		}
		String birthday;
		if (cardNo.matches("[0-9]{15}")) {
			// The 15-digit form holds a two-digit year, so 19 is prefixed to make yyyyMMdd.
			birthday = "19" + cardNo.substring(6, 12);
		} else if (cardNo.matches("[0-9]{17}[0-9X]")) {
			birthday = cardNo.substring(6, 14);
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum of the first 17 digits mod 11 indexes the expected last character;
			// e.g. sum 24 gives 2, so 'X' is expected.
			if (CHECK_CODES.charAt(sum % 11) != cardNo.charAt(17)) {
				return false;
			}
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates that do not exist, such as month 13, instead of
		// rolling them over.
		format.setLenient(false);
		try {
			format.parse(birthday);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
