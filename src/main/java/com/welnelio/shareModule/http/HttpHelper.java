/*
 * Sends a form request over HttpURLConnection and returns the body either as an HttpEntity around
 * the live response stream or, through doRequestForString, as a UTF-8 string. Parameters become
 * key=value pairs joined by '&' in the map's iteration order. For POST they are URL-encoded and
 * written as the body; for GET they are appended to the URL unencoded. Both timeouts are 30
 * seconds.
 */
package com.welnelio.shareModule.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;

import android.content.Context;

/**
 * HTTP请求：0为POST(表单, UTF-8)，1为GET(参数原样拼接在URL后)
 */
public class HttpHelper {
	public static final int HTTP_POST = 0;
	public static final int HTTP_GET = 1;
	private static final int TIMEOUT = 30000;

	/**
	 * A non-200 response gives the empty string here, while network failures still throw
	 * IOException.
	 */
	public static String doRequestForString(Context context, String url, int requestType,
			HashMap<String, String> params) throws IOException {
		HttpEntity entity = doRequestForEntity(context, url, requestType, params);
		if (entity == null) {
			return "";
		}
		return EntityUtils.toString(entity, "UTF-8");
	}

	public static HttpEntity doRequestForEntity(Context context, String url, int requestType,
			HashMap<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty one, for example key=.
				String value = e.getValue() == null ? "" : e.getValue();
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(e.getKey()).append('=');
				// With POST, a space in a value becomes '+'; with GET, the value goes into the URL
				// unchanged.
				query.append(requestType == HTTP_GET ? value : URLEncoder.encode(value, "UTF-8"));
			}
		}
		if (requestType == HTTP_GET && query.length() > 0) {
			// Joins with '&' when the URL already carries a query, otherwise starts one with '?'.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// A requestType that is neither constant sends a plain GET with no parameters, because the
		// query is attached only for HTTP_GET or HTTP_POST.
		if (requestType == HTTP_POST) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(query.toString().getBytes("UTF-8"));
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			} finally {
				out.close();
			}
		}
		// Any status other than 200, other 2xx codes included, disconnects and yields null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// The entity wraps the open response stream; the caller must read or close it, and the
		// length is -1 when the server gives none.
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(conn.getInputStream());
		entity.setContentLength(conn.getContentLength());
		entity.setContentType(conn.getContentType());
		return entity;
	}
}
