/*
 * Wraps the shared HttpHelper for the stat package with no Context, turning any exception into a
 * printed stack trace and a null result.
 */
package com.welnelio.statapi;

import java.util.HashMap;

import com.welnelio.shareModule.http.HttpHelper;

/**
 * 统计接口的HTTP请求：0为POST，1为GET；失败时返回null
 */
class MyHttpHelper {
	static String doRequestForString(String url, int requestType, HashMap<String, String> params) {
		try {
			return HttpHelper.doRequestForString(null, url, requestType, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
