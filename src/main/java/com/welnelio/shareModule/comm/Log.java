/*
 * Wraps android.util.Log so v and d print only when the ApplicationInfo passed to
 * setApplicationInfo has FLAG_DEBUGGABLE set; until that call, nothing is logged.
 */
package com.welnelio.shareModule.comm;

import android.content.pm.ApplicationInfo;

/**
 * 日志打印类，在release版本不再输出log
 */
public class Log {
	
	private static ApplicationInfo appInfo;
	
	
	public static void v(String tag, String log) {
		if(isDebug())
			android.util.Log.v(tag, log);
	}

	public static void d(String tag, String log) {
		if(isDebug())
			android.util.Log.d(tag, log);
	}
	
	private static boolean isDebug(){
		if(appInfo != null){
			int flag = appInfo.flags;
			if((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置内容应用信息，在Activity的onCrate方法中调用
	 * @param applicationInfo ApplicationInfo
	 */
	public static void setApplicationInfo(ApplicationInfo applicationInfo)
	{
		appInfo = applicationInfo;
	}
}
