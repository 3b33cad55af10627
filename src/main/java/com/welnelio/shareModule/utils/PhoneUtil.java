/*
 * Reads device, SIM and network details from Android system services and the Build constants, one
 * static method per value, with no shared state; each method that takes a Context looks up
 * TelephonyManager or ConnectivityManager from it on every call.
 */
package com.welnelio.shareModule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtil {
	
	/**
	 * 取手机SIM卡号
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
		      .getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}
	/**
	 * Returns the line number the SIM reports through getLine1Number; the platform returns null or
	 * an empty string when the SIM holds no number.
	 */
	public static String getMdn(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
		      .getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}
	
	/**
	 * 取手机IMEI
	 * @param context
	 * @return
	 */
	public static String getEsn(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 手机型号
	 * @return
	 */
	public static String getModel(){
		// Build constants are fixed for the running image, so these three methods need no Context.
		return android.os.Build.MODEL;
	}
	/**
	 * 系统版本
	 * @return
	 */
	public static String getRom() {
		// Build.DISPLAY is the build display ID, while getOsRelease returns the user-visible
		// version string from VERSION.RELEASE.
		return android.os.Build.DISPLAY;
	}
	public static String getOsRelease(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 取网络类型：WIFI/GPRS
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// Stays null when there is no active network, so callers receive null rather than an empty
		// string.
		String type = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			type = info.getTypeName();
			if (info.getExtraInfo() != null) {
				// When extra info exists it is joined with a dash, so type name "WIFI" with extra
				// info "x" yields "WIFI-x".
				type = type + "-" + info.getExtraInfo();
			}
		}
		return type;
	}
	
	/**
	 * 取运营商
	 * @param context
	 * @return
	 */
	public static String getNetworkOperator(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		 // The operator name comes from the SIM, not from the network the phone is registered on.
		 return tm.getSimOperatorName();
	}
}
