/*
 * Holds app-wide settings: message codes, preference keys, seat type names, intent action strings
 * and their index pairs, and a few prices and flags as mutable statics that any class can read or
 * overwrite. Its one method checks the running device model against a fixed list of models that
 * cannot add calendar reminders.
 */
package com.welnelio.highrail.util;

import android.os.Build;

import com.welnelio.shareModule.comm.CommTools;

import java.util.HashSet;
import java.util.Set;

public class Constants {

	public static final String appName = "HighRail";
	public static final int UPGRADE_APP = 1500; // 下载新版本
	public static final int UPGRADE = 1502;
	public static final int NETWORK_UNAVAILABLE = 1501;// 网络不可用
	public static final int NO_NETWORK = 0;
	public static final String QAS = "HighRail";
	public static final String SYNC_DATA = "sync_data";
	public static final String SYNC_DATA_NOTICE = "sync_data_notice";
	public static final String SYN_CHECKBOX = "syn_checkbox";

	/**
	 * Holds the same array reference as CommTools, so changing an element through either name
	 * changes both.
	 */
	public static String[] cardTypes = CommTools.cardTypes;

    public static final String[] TRAIN_TYPE = {
        "硬座",
        "软座",
        "一等座",
        "二等座",
        "硬卧上铺",
        "硬卧中铺",
        "硬卧下铺",
        "软卧上铺",
        "软卧下铺"
};

	/**
	 * One set shared by the whole process and never synchronized, so all access should stay on a
	 * single thread.
	 */
	public static Set<String> CURRENT_TRAIN_INFO = new HashSet<String>();
	/**
	 * Each *_INDEX pairs with the matching VIEW or PICK action string further down: 0 for view and
	 * 1 for pick.
	 */
	public static final int ADDRESS_ACTION_VIEW_INDEX = 0;
	public static final int ADDRESS_ACTION_PICK_INDEX = 1;

	public static final int PASSENGER_ACTION_VIEW_INDEX = 0;
	public static final int PASSENGER_ACTION_PICK_INDEX = 1;

	/**
	 * These prices are plain strings, not final, so code elsewhere can replace them while the app
	 * runs.
	 */
	public static String PAY_PRICE = "5";
	public static String TRAF_PRICE = "5";
	public static String DAISHOU_PRICE = "5";

	public static boolean UPDATE_CITY_DB = true;

	public static String ICON_FLAG = "0";

	public static String PASSENGER_ACTION_VIEW = "com.welnelio.higerail.Passenger.ACTION_VIEW";
	public static String PASSENGER_ACTION_PICK = "com.welnelio.higerail.Passenger.ACTION_PICK";

	public static String ADDRESS_ACTION_VIEW = "com.welnelio.higerail.Receiver.ACTION_VIEW";
	public static String ADDRESS_ACTION_PICK = "com.welnelio.higerail.Receiver.ACTION_PICK";

	// 不支持添加日历提醒的设备名称列表
	private static final String[] UNSUPPORT_CALENDAR = { "HE-N300", "S6",
			"E366", "EC600", "PM700-c3",
			"Android for Telechips TCC8900 Evaluation Board", "T98", "T90A",
			"UPAD", "C990", "S7", "SH7218T", "N5", "S3000", "N7", "HE-N710E" };
	// 不打电话的设备名单
	public static String[] PHONE_DISABLE = {
		"Android for Telechips TCC8900 Evaluation Board", "PM700-c3" };

	/**
	 * 返回当前设备是否不支持添加日历提醒
	 */
	public static boolean isUnsupportCalendar() {
		// Both sides are upper-cased before the exact comparison, so a model reported as "s6"
		// still matches "S6"; a partial match such as "S6 Edge" does not.
		boolean result = false;
		for (String unmodel : UNSUPPORT_CALENDAR) {
			if (unmodel.toUpperCase().equals(Build.MODEL.toUpperCase())) {
				result = true;
				break;
			}
		}
		return result;
	}
}
