/*
 * Periodically resolves the device's last known position into a country, province, city and
 * address, and stores them in the LIM preferences, where GetLocationInfo reads them back. A Timer
 * runs Monitor on its own thread every cycle. The first successful lookup sets bSuccess, cancels
 * the timer and blocks any later start or resume. The static timer and flag are shared state
 * guarded by the class lock.
 */
package com.welnelio.statapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welnelio.shareModule.http.HttpHelper;

public class LocationInfoMonitor {

	private static final String PREFS_LIM = "LIM";
	private static final String LIM_DEFAULT = "";
	private static final String LIM_COUNTRY = "country";
	private static final String LIM_PROVINCE = "province";
	private static final String LIM_CITY = "city";
	private static final String LIM_ADDRESS = "address";

	private static Timer LocationTimer;
	/**
	 * Period between lookups in milliseconds; 300000 ms is five minutes.
	 */
	private static int cycleTime = 300000;
	/**
	 * Set only after a result is stored and never cleared, so monitoring runs only until one
	 * lookup succeeds.
	 */
	private static boolean bSuccess = false;

	/**
	 * 启动LocationInfoMonitor库，并定时获取地址信息。
	 * 
	 * @param context
	 *            当前Context引用
	 */
	public static synchronized void StartMonitor(final Context context) {
		if (context != null) {
			// Skips scheduling when a timer already runs or a lookup has succeeded, so repeated
			// calls do not stack timers.
			if (LocationTimer == null && bSuccess == false) {
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Monitor(context);
					}
				};
				LocationTimer = new Timer();
				// Zero delay runs the first lookup at once on the timer thread, and later lookups
				// follow every cycleTime.
				LocationTimer.schedule(task, 0, cycleTime);
			}
		}
	}

	/**
	 * 手动重启Monitor状态，定时获取地址信息。
	 * 
	 * @param context
	 */
	public static synchronized void ResumeMonitor(final Context context) {
		if (context != null) {
			if (LocationTimer == null && bSuccess == false) {
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Monitor(context);
					}
				};
				LocationTimer = new Timer();
				LocationTimer.schedule(task, 0, cycleTime);
			}
		}
	}

	/**
	 * 手动暂停Monitor状态。
	 * 
	 * @param context
	 */
	public static synchronized void PauseMonitor(Context context) {
		if (LocationTimer != null) {
			// A cancelled Timer cannot be reused, so the field is cleared and a resume builds a
			// new one.
			LocationTimer.cancel();
			LocationTimer = null;
		}
	}

	/**
	 * 结束LocationInfoMonitor库。
	 */
	public static synchronized void EndMonitor() {
		if (LocationTimer != null) {
			LocationTimer.cancel();
			LocationTimer = null;
		}
	}

	/**
	 * 获取当前手机所在地址
	 * 
	 * @param context
	 * @return 地址信息
	 */
	public static LocationInfo GetLocationInfo(Context context) {
		// Before any successful lookup, every field comes back as the empty default.
		SharedPreferences settings = context.getSharedPreferences(PREFS_LIM, Context.MODE_PRIVATE);

		LocationInfo lastLocation = new LocationInfo();
		lastLocation.country = settings.getString(LIM_COUNTRY, LIM_DEFAULT);
		lastLocation.province = settings.getString(LIM_PROVINCE, LIM_DEFAULT);
		lastLocation.city = settings.getString(LIM_CITY, LIM_DEFAULT);
		lastLocation.address = settings.getString(LIM_ADDRESS, LIM_DEFAULT);

		return lastLocation;
	}

	/**
	 * 获取Location信息
	 * 
	 * @param context
	 * @return 位置信息类
	 */
	private static LocationInfo getLastKnownLocation(Context context) {
		Location location = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Falls back to the network provider when GPS has no cached fix; with neither, the method
		// returns null.
		if (location == null) {
			location = ((LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		LocationInfo locInfo = null;
		if (location != null) {
			locInfo = getAddress(location.getLatitude(), location.getLongitude());
		}
		return locInfo;
	}

	/**
	 * 连接google获取地址信息
	 * 
	 * @param context
	 */
	private static void Monitor(final Context context) {
		LocationInfo li = getLastKnownLocation(context);
		if (li != null) {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_LIM, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LIM_COUNTRY, li.country);
			editor.putString(LIM_PROVINCE, li.province);
			editor.putString(LIM_CITY, li.city);
			editor.putString(LIM_ADDRESS, li.address);
			editor.commit();
			// Monitor runs on the timer thread, so it takes the same class lock as the
			// synchronized control methods before touching the shared timer and flag.
			synchronized (LocationInfoMonitor.class) {
				bSuccess = true;

				if (LocationTimer != null) {
					LocationTimer.cancel();
					LocationTimer = null;
				}
			}
		}
	}

	/**
	 * 根据经纬度获取地址信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @return 地址信息类
	 */
	private static LocationInfo getAddress(double latitude, double longitude){
		String urlPath = "http://ditu.google.cn/maps/geo?";
		HashMap<String, String> reqParam = new HashMap<String, String>();
		// 编码格式
		reqParam.put("output", "json");
		// 提供的Key
		reqParam.put("key", "abc");
		// 提供要反解析的点位经纬度坐标
		reqParam.put("q", latitude + "," + longitude);

		// The q parameter carries the coordinates as latitude,longitude, for example 39.9,116.4,
		// and the reply text goes to the JSON parser.
		String responseData = MyHttpHelper.doRequestForString(urlPath,
				HttpHelper.HTTP_GET, reqParam);

		LocationInfo li = null;
		try {
			// A reply that is not valid JSON is logged and yields null, so Monitor stores nothing
			// and tries again next cycle.
			JSONObject jo = new JSONObject(responseData);
			li = parseAddress(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return li;
	}

	/**
	 * 解析拼装地址信息
	 * 
	 * @param json
	 * @return LocationInfo
	 */
	private static LocationInfo parseAddress(JSONObject json) {
		if (null == json || json.equals(""))
			return null;

		LocationInfo li = new LocationInfo();
		try {
			// Reads Placemark[0], then goes down through AddressDetails, Country,
			// AdministrativeArea and Locality. If the array is empty or any of these keys is
			// absent, the whole result is null.
			JSONArray jarray = json.getJSONArray("Placemark");
			JSONObject iarray = (JSONObject) jarray.get(0);
			li.address = iarray.getString("address");

			JSONObject Details = iarray.getJSONObject("AddressDetails");
			JSONObject jCountry = Details.getJSONObject("Country");
			li.country = jCountry.getString("CountryName");

			JSONObject jAdAreaNam = jCountry
					.getJSONObject("AdministrativeArea");
			li.province = jAdAreaNam.getString("AdministrativeAreaName");

			JSONObject jLocality = jAdAreaNam.getJSONObject("Locality");
			li.city = jLocality.getString("LocalityName");

			return li;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Package-private holder for the four address strings stored under the LIM keys.
	 */
	static class LocationInfo {
		String country;// 国家
		String province;// 省份
		String city;// 市区名称
		String address;// 详细地址
	}
}
