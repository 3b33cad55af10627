/*
 * Keeps two app settings in private SharedPreferences. The version name last recorded for the help
 * screen is compared with the current one, so the help shows once per new version. A sync flag is
 * cached in a static field in front of its stored value.
 */
package com.welnelio.shareModule.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnelio.shareModule.comm.CommTools;

public class SettingUtil {

	private static boolean isSyncAddressContact = false;

	private static final String FIRST_VERSION_NAME = "com.welnelio.shareModule.comm.helpversion";

	/**
	 * 判断是否是首次进入程序(新版本第一次进入程序)
	 * 
	 * @param context
	 * @return true(是)、false(否)
	 */
	public static boolean isFirstHelp(Context context) {
		// 取出保存的版本
		String version = context.getSharedPreferences(FIRST_VERSION_NAME,
				Context.MODE_PRIVATE).getString(FIRST_VERSION_NAME, "");
		// 获取当前的版本
		String mCurrentVersionName = CommTools.getVersionName(context);
		// 首次进入程序 (二次进入程序)
		if (version.equals("") || !version.equals(mCurrentVersionName)) {
			// For example, a stored 1.0 against a current 1.1 counts as a first entry, and an
			// empty stored value always does.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存当前版本号
	 * 
	 * @param context
	 */
	public static void setFirstHelp(Context context) {
		// 获取当前的版本
		String mCurrentVersionName = CommTools.getVersionName(context);
		context.getSharedPreferences(FIRST_VERSION_NAME, Context.MODE_PRIVATE)
				.edit().putString(FIRST_VERSION_NAME, mCurrentVersionName)
				.commit();
	}

	/**
	 * 是否需要同步地址簿信息到服务端
	 * 
	 * @param context
	 */
	public static boolean isSyncAddressContact(Context context) {
		// Only a cached false triggers a read, so once the cache is true the stored value is not
		// consulted again until the setter changes the cache.
		if (!isSyncAddressContact) {
			SharedPreferences spSettingInfo = context.getSharedPreferences(
					"SettingInfo", Context.MODE_PRIVATE);
			isSyncAddressContact = spSettingInfo.getBoolean(
					"syncAdressContactStatus", false);
		}
		return isSyncAddressContact;
	}

	/**
	 * 设置是否需要同步地址簿信息到服务端
	 * 
	 * @param context
	 * @param isSyncAddressContact
	 */
	public static void setSyncAddressContact(Context context,
			boolean isSyncAddressContact) {
		// Updates the cache first, so readers see the new value even before commit finishes
		// writing it.
		SettingUtil.isSyncAddressContact = isSyncAddressContact;
		SharedPreferences spSettingInfo = context.getSharedPreferences(
				"SettingInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spSettingInfo.edit();
		editor.putBoolean("syncAdressContactStatus", isSyncAddressContact);
		editor.commit();
	}
	
}
