/*
 * Reads device facts for reports: the current connection kind and the app's version name, each
 * falling back to an empty string.
 */
package com.mellerex.network.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络信息处理类
 */
public final class NetworkInfoUtil {
	/**
	 * 获取网络类型
	 * 
	 * @param context
	 *            程序上下文
	 * @return 网络类型
	 */
	public static String getNetworkType(Context context) {
		String netType = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connected Wi-Fi network gives "wifi" and a connected mobile one gives "2G/3G"; no
		// connection or any other type leaves "".
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = "2G/3G";
			}
		}
		return netType;
	}

	/**
	 * 获取app版本号
	 * 
	 * @param context
	 *            程序上下文
	 * @return 版本号
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		PackageManager manager = context.getPackageManager();
		try {
			// Looks up this app's own package; on NameNotFoundException the version stays "".
			version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
