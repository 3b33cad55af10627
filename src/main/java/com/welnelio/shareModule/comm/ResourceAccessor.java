package com.welnelio.shareModule.comm;

import android.content.Context;

import com.welnelio.shareModule.R;

import java.io.InputStream;

/**
 * Reads app-specific values from string and raw resources. Each app supplies its own values under
 * these resource names.
 */
public class ResourceAccessor 
{
	/**
	 * 获取网络错误字符串
	 * @return
	 */
	public static String getNetworkErrorMsg(Context context)
	{
		return context.getString(R.string.networkerror);
	}
	
	/**
	 * 获取网络不可用字符串
	 * @return
	 */
	public static String getNetworkUnavailableMsg(Context context)
	{
		return context.getString(R.string.unavailablenetwork);
	}
	
	//*******************************************************************************
	/**
	 * 获取用户中心的spid
	 * @param context 上下文
	 * @return 用户中心的spid
	 */
	
	public static String getUserCenterSpId(Context context)
	{
		return context.getString(R.string.user_center_spid);
	}
	
	/**
	 * 获取用户中心的spid secret
	 * @param context 上下文
	 * @return 用户中心的spid secret
	 */
	public static String getUserCenterSpSecret(Context context)
	{
		return context.getString(R.string.SPSecret);
	}
	
	/**
	 * 获取flurry的密钥
	 * @param context 上下文
	 * @return flurry的密钥
	 */
	public static String getFlurryKey(Context context)
	{
		// Passed to FlurryAgent.onStartSession in BaseController.onStart.
		return context.getString(R.string.flurry_key);
	}
	
	/**
	 * 用于NetStat.onPausePage
	 * @param context 上下文
	 * @return 项目名称
	 */
	public static String getAppProjectName(Context context)
	{
		// Used as the page name for NetStat.onPausePage in BaseController.onPause.
		return context.getString(R.string.app_project_name);
	}
	//*******************************************************************************

	/**
	 * 获取数据库文件的InputStream
	 * @param context
	 * @return
	 */
	public static InputStream getWelnelioCommonModuleDB(Context context)
	{
		// Every call opens a new stream, and the caller must close it.
		return context.getResources().openRawResource(R.raw.welnelio_commonmodule);
	}
	
	/**
	 * 获取用户中心URL
	 * @param context
	 * @return
	 */
	public static String getUserCenterUrl(Context context)
	{
		return context.getString(R.string.user_url);
	}
	
	/**
	 * 获取版本升级URL
	 * @param context
	 * @return
	 */
	public static String getUpgradeUrl(Context context)
	{
		// CheckUpdate sends its version request as a POST to this address.
		return context.getString(R.string.upgrade_url);
	}

}
