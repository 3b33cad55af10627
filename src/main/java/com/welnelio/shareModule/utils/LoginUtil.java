/*
 * Holds the login flag, a token and the current user in static fields backed by the private
 * LoginInfo preferences. setLogin writes the flag and notifies the single registered callback. On
 * logout it also clears the stored user, and the auto-login check flag when asked. The user is
 * stored as Java serialization encoded in Base64, and getUserInfo decodes it only while no user is
 * cached in memory. Other helpers map sex labels to codes, read the app version, and pass a token
 * to and from an external hall app through its preferences and an intent action.
 */
package com.welnelio.shareModule.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.security.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LoginUtil {
	/**
	 * Cache of the stored flag. isLogin re-reads preferences only while this is false, so a true
	 * value stays until setLogin changes it.
	 */
	private static boolean isLogin = false;
	private static LoginCallback loginCallback= null;
	private static UserInfo userInfo = null;
	/**
	 * Held only in memory and never written to preferences, so it starts as an empty string again
	 * in a new process.
	 */
	private static String ticket = "";
	
	public static interface LoginCallback{
		public void onLogin(boolean isLogin);
	}
	
	public static boolean isLogin(Context context) {
		if (!isLogin) {
			isLogin = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getBoolean("loginStatus", false);
		}
		return isLogin;
	}

	/**
	 * Logging out through this overload also resets the auto-login check flag.
	 */
	public static void setLogin(Context context, boolean isLogin) {
		setLogin(context, isLogin, true);
	}
	
	public static void setLogin(Context context, boolean isLogin,
			boolean isLoginAuto) {
		// Memory and preferences are updated before the callback runs, so a callback that calls
		// isLogin sees the new value.
		LoginUtil.isLogin = isLogin;
		SharedPreferences spLoginInfo = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spLoginInfo.edit();
		editor.putBoolean("loginStatus", isLogin);
		editor.commit();
		if (loginCallback != null) {
			loginCallback.onLogin(isLogin);
		}
		if (!isLogin) {
			SharedPreferences spLoginParams = context.getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
			if (isLoginAuto) {
				spLoginParams.edit().putBoolean("check", false).commit();
			}
			// Stores a serialized null rather than removing the key; getUserInfo later decodes it
			// back to null.
			setUserInfo(context, null);
		}
	}
	
	public static void setLogin(Context context, boolean isLogin, String mcipToken) {
		setLogin(context, isLogin, mcipToken, true);
	}

	public static void setLogin(Context context, boolean isLogin, String mcipToken,
			boolean isLoginAuto) {
		// The token is written before setLogin runs, so the callback can already read it through
		// getMcipToken.
		context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit().putString("mcipToken", mcipToken).commit();
		setLogin(context, isLogin, isLoginAuto);
	}

	public static String getMcipToken(Context context) {
		return context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("mcipToken", "");
	}

	public static void setUserInfo(Context context,UserInfo userInfo) {
		LoginUtil.userInfo = userInfo;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // On an IOException the trace is printed and the bytes written so far are still
            // encoded and stored.
            oos.writeObject(userInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String userInfoBase64  = new String(Base64.encode(baos.toByteArray(), android.util.Base64.NO_WRAP));
		SharedPreferences spLoginInfo = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spLoginInfo.edit();
		editor.putString("userInfo", userInfoBase64);
		editor.commit();
	}
	
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences spLoginInfo = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		String userInfoBase64 = spLoginInfo.getString("userInfo", null);
		// Decoding happens only when nothing is cached, so later calls return the same object; a
		// failed decode prints the trace and returns null.
		if (userInfo == null && userInfoBase64 != null) {
			byte[] base64Bytes = Base64.decode(userInfoBase64.getBytes(), android.util.Base64.NO_WRAP);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  //字节数组输入流，从内存中读取数据
	        ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				userInfo = (UserInfo) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}
	
	public static String getTicket() {
		return ticket;
	}

	public static void setTicket(String ticketNo) {
		ticket = ticketNo;
	}

	public static String exportType = "json";
	/**
	 * 性别（0为女,1为男 2为保密）
	 */
	public static String getSexId(String sex) {
		// For example, "男" gives "1". Any other non-null label, such as "", gives "2".
		return sex.equals("女") ? "0" : (sex.equals("男") ? "1" : "2");
	}
	/**
	 * 性别（0为女,1为男 2为保密）
	 */
	public static String getSex(String sexId) {
		// For example, "1" gives 男. Any code other than "0" or "1" gives 保密.
		return sexId.equals("0") ? "女" : (sexId.equals("1") ? "男" : "保密");
	}
	/**
	 * 用户中心的spId
	 * @param context
	 * @return
	 */
	public static String getSpid(Context context) {
		return ResourceAccessor.getUserCenterSpId(context);
	}
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context mContext) {
		String version = "";
		try {
			PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// Stays an empty string if the package lookup fails.
			version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	public static String getTokenId(Context mContext) {
		Context context = null;
		String tokenid = "";
		try {
			context = mContext.createPackageContext(
					"com.welnelio.hall", Context.CONTEXT_IGNORE_SECURITY);
			tokenid = context.getSharedPreferences("welnelio_token", Context.MODE_WORLD_READABLE).getString("welnelio_tokenid", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The second package is tried only when the first package's context could not be created.
		// A present package with no stored token still yields an empty string.
		if(context == null){
			try {
				context = mContext.createPackageContext(
						"com.mellerex.android", Context.CONTEXT_IGNORE_SECURITY);
				tokenid = context.getSharedPreferences("welnelio_token", Context.MODE_WORLD_READABLE).getString("welnelio_tokenid", "");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Logs only whether a token was found, never its value.
		Log.d("************************get hall TokenId", "".equals(tokenid) ? "empty" : "present");
		return tokenid;
	}
	
	public static void hallLoginOut(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.welnelio.hall.TOKEN");
		intent.putExtra("welnelio_tokenid", "");
		context.startActivity(intent);		
	}
	public static void hallLogin(Context context,String tokenid) {
		Intent intent = new Intent();
		intent.setAction("com.welnelio.hall.TOKEN");
		// the token goes to the hall app only (the one getTokenId reads)
		intent.setPackage("com.welnelio.hall");
		// If no activity in the hall package handles the action, the intent is retargeted at the
		// second package, in the same order getTokenId uses.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setPackage("com.mellerex.android");
		}
		intent.putExtra("welnelio_tokenid", tokenid);
		intent.putExtra("welnelio_sessionid", "token");
		context.startActivity(intent);		
	}
	
	public static boolean getSingleSharedPreferences(Context context) {
		// Uses the preference store from CommTools, not LoginInfo; false when unset.
		return CommTools.getPreference(context).getBoolean("com.welnelio.shareModule.single", false); 
	}
	
	public static void setSingleSharedPreferences(Context context,boolean f) {
		CommTools.getPreference(context).edit().putBoolean("com.welnelio.shareModule.single", f).commit(); 
	}
	
	public LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public static void setLoginCallback(LoginCallback loginCallback) {
		// Only one callback is held. A new one replaces the old, and null stops notifications.
		LoginUtil.loginCallback = loginCallback;
	}

	public static final int RESET_PASSWORD = 1;
	
	public static final int UPDATE_PASSWORD= 2;
}
