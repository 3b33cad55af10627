/*
 * Static helpers shared across screens: converters between identity-card labels and two integer
 * schemes, Android lookups for preferences, version, app name, pixel size and network state, a
 * phone-number check, a once-per-version copy of the bundled common database, and closing of the
 * activities tracked by CTApplication. The methods keep no state of their own. The database copy
 * records its progress in SharedPreferences, and the activity helpers rely on the application's
 * activity list.
 */
package com.welnelio.shareModule.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.welnelio.shareModule.utils.LoginUtil;

/**
 * 公共工具类
 */
public class CommTools {

	/**
	 * The index in this array matches getCardPosition, not getCardType: for example, 护照 sits at
	 * position 2 but has type code 3.
	 */
	public static String[] cardTypes = { "身份证", "军人证", "护照", "其他" };

	/**
	 * Maps a label to the code that getCardName reverses; the code 1 is never produced, and
	 * unknown labels fall back to 4, like 其他. A null label throws NullPointerException.
	 */
	public static int getCardType(String str) {
		int i = 4;
		if (str.equals("身份证")) {
			i = 0;
		} else if (str.equals("军人证")) {
			i = 2;
		} else if (str.equals("护照")) {
			i = 3;
		} else if (str.equals("其他")) {
			i = 4;
		}
		return i;
	}

	/**
	 * Inverse of getCardType: 0, 2, 3 and 4 give labels, while 1 and any other number give the
	 * empty string.
	 */
	public static String getCardName(int id) {
		String s = "";
		if (id == 0) {
			s = "身份证";
		} else if (id == 1) {
		} else if (id == 2) {
			s = "军人证";
		} else if (id == 3) {
			s = "护照";
		} else if (id == 4) {
			s = "其他";
		}
		return s;
	}

	/**
	 * Returns the label's index in cardTypes, or -1 for a label not in it.
	 */
	public static int getCardPosition(String str) {
		int id = -1;
		if (str.equals("身份证")) {
			id = 0;
		} else if (str.equals("军人证")) {
			id = 1;
		} else if (str.equals("护照")) {
			id = 2;
		} else if (str.equals("其他")) {
			id = 3;
		}
		return id;
	}

	public static JSONObject getJSONObject(HashMap<String, Object> map) {
		return new JSONObject(map);
	}

	public static SharedPreferences getPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A 14-digit year-to-second stamp in the device's default time zone.
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getVersionName(Context context) {
		return LoginUtil.getVersionName(context);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 1.5 dip at
		// density 3 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network at all and when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isValidPhoneNum(String phone) {
		// matches tests the whole string, so only 11 digits starting with 1 pass.
		return phone != null && phone.matches("1[0-9]{10}");
	}

	/**
	 * 拷贝公共模块数据库(省市区)，每个版本一次
	 */
	public static synchronized void initCommonModuleDataBase(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.INIT_DB_VERSION, Context.MODE_PRIVATE);
		String version = sp.getString(Constant.INIT_DB_VERSION, "");
		String mCurrentVersionName = getVersionName(context);
		// The stored value is the version name of the last completed copy; when they are equal the
		// copy is skipped, so it runs once per version.
		if (version.equals(mCurrentVersionName)) {
			return;
		}
		try {
			File db = context.getDatabasePath(Constant.DATABASE);
			// Creates the databases folder first, because FileOutputStream fails if the parent
			// directory is missing.
			db.getParentFile().mkdirs();
			InputStream in = ResourceAccessor.getWelnelioCommonModuleDB(context);
			FileOutputStream out = new FileOutputStream(db);
			byte[] buffer = new byte[18 * 1000];
			int count = 0;
			try {
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// Recorded only after the whole copy succeeds, so a copy that fails is retried on the
			// next call.
			sp.edit().putString(Constant.INIT_DB_VERSION, mCurrentVersionName).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exitApp(Context context) {
		finishAllActivity(context, true);
	}

	/**
	 * 关闭程序的所有界面
	 * @param includeSelf 是否也关闭context本身
	 */
	public static void finishAllActivity(Context context, boolean includeSelf) {
		// The application object must be a CTApplication, or this cast throws ClassCastException.
		CTApplication application = (CTApplication) context.getApplicationContext();
		// To keep the caller open, it is taken off the list before the others are finished and
		// added back afterwards.
		if (!includeSelf && context instanceof Activity) {
			application.removeActivityFromList((Activity) context);
		}
		application.finishAllActivity();
		if (includeSelf && context instanceof Activity) {
			((Activity) context).finish();
		} else if (context instanceof Activity) {
			application.addActivityToList((Activity) context);
		}
	}
}
