/*
 * Supplies fixed colors, font sizes and week-day labels for a calendar day view. It also has
 * helpers that pick text or background colors from a day's state, map a column index to a Calendar
 * week-day constant, and convert dip to pixels. Labels and getWeekDay share Calendar numbering, so
 * getWeekDay output can be passed straight to getWeekDayName.
 */
package com.welnelio.calendar.view;

import java.util.Calendar;

import android.content.Context;

public class DayViewStyle {

	public static final int iColorPageBkg = 0xff959595;

	private static final String[] vecStrWeekDayNames = getWeekDayNames();
	/**
	 * Sized 8 so it can be indexed directly by Calendar.SUNDAY (1) through Calendar.SATURDAY (7);
	 * slot 0 stays null.
	 */
	private static String[] getWeekDayNames() {
		String vecStrWeekDayNames[] = new String[8];
		vecStrWeekDayNames[1] = "周日";
		vecStrWeekDayNames[2] = "周一";
		vecStrWeekDayNames[3] = "周二";
		vecStrWeekDayNames[4] = "周三";
		vecStrWeekDayNames[5] = "周四";
		vecStrWeekDayNames[6] = "周五";
		vecStrWeekDayNames[7] = "周六";
		return vecStrWeekDayNames;
	}

	/**
	 * Expects a Calendar day constant; 0 returns null and values outside 0 to 7 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getWeekDayName(int iDay) {
		return vecStrWeekDayNames[iDay];
	}

	public static final int iTopFontSize = 14;
	public static final int iColorTextTopLayout = 0xff000000;
	public static final int iColorBkgTopLayout = 0xffededed;

	public static final int iColorFrameHeader = 0xff048ad3;
	public static final int iColorTextHeader = 0xffffffff;
	@SuppressWarnings("unused")
	public static final int iColorTextBottomLayout = 0xff184694;

	public static int getColorFrameHeader() {
		return iColorFrameHeader;
	}

	public static int getColorTextHeader() {
		return iColorTextHeader;
	}

	@SuppressWarnings("unused")
	public static final int iColorTextActive = 0xff000000;
	public static final int iColorTextInvalid = 0xffffffff;
	public static final int iColorTextToday = 0xff184694;
	public static final int iDayHeaderFontSize = 10;

	public static final int iColorBkgActive = 0xffededed;
	public static final int iColorBkgActiveSelected = 0xfff39801;
	public static final int iColorBkgActiveFocused = 0xfff39801;
	public static final int iColorBkgInvalid = 0xff9bc8df;
	public static final int iColorBkgInvalidSelected = 0xff8c8a8d;
	public static final int iColorBkgInvalidFocused = 0xff8c8a8d;

	/**
	 * Today wins over the active flag, so an inactive today cell still gets the today color.
	 */
	public static int getColorText(boolean bToday, boolean isActive) {
		return bToday ? iColorTextToday : isActive ? iColorTextActive
				: iColorTextInvalid;
	}

	public static int getColorBkg(boolean isActive) {
		return isActive ? iColorBkgActive : iColorBkgInvalid;
	}

	/**
	 * With Monday first, index 0 gives MONDAY (2), index 5 gives SATURDAY (7), and index 6 gives
	 * 8, which wraps to SUNDAY (1); with Sunday first the index is offset by 1. Any other first
	 * day returns -1.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = -1;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > Calendar.SATURDAY)
				iWeekDay = Calendar.SUNDAY;
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + Calendar.SUNDAY;
		}
		return iWeekDay;
	}

	/**
	 * Adding 0.5 before the cast rounds positive values: density 1.5 and 10 dip give 15.5, cast to
	 * 15.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
