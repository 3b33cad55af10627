/*
 * Reports app usage records to a remote statistics service. Activity lifecycle hooks and onEvent
 * build ActionInfo records on background threads and pass them to stat, which adds device, SIM,
 * app version, manifest channel values and network details, serializes everything to JSON under
 * the "statlog" form field, and POSTs it. init starts NetTraffic and sends one traffic report
 * through statTF, which reads the stored totals, resets them and posts them; exit ends monitoring.
 * The static fields for the last page, the resume and pause times, and the launch flag are shared
 * by the resume and pause threads to derive the previous page, time on page and cold-start flag.
 * Each public entry point except setMuid and getValue does nothing when manifest meta-data
 * STAT_FLAG is false.
 */
package com.welnelio.statapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.PhoneUtil;

public class StatApi {

	private final static String statUrl = "https://statlog.example/service/stat/log.do?method=statlog";
	
	/** 上次激活的窗口*/
	private static String lastActivity = null;
	/** 窗口激活时间*/
	private static long resumeTimeStamp = 0;
	/** 窗口挂起时间*/
	private static long pauseTimeStamp = 0;
	/** 冷启动标识 0非冷启动*/
	private static String launchFlag = "1";
	/** 创建/启动/渠道标识*/
	private static String muid = "";
	
	/**
	 * Message code for the delayed pause of traffic monitoring that ActivityOnPause schedules.
	 */
	private static final int STOP_MONITOR = 0;
	
	/** 用户偏好设置*/
	private static final String PREFS_TS = "TS";
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that first loads StatApi,
	 * and that thread runs PauseMonitor.
	 */
	private static Handler handler=new Handler()
	{
	 public void handleMessage(Message msg)
	 {
		 switch(msg.what)
		 {
			 case STOP_MONITOR:
				 // msg.obj is the Context that ActivityOnPause stored in the message.
				 NetTraffic.PauseMonitor((Context)msg.obj);
				 break;
			 default:
				 break;
		 }
	 
	  super.handleMessage(msg);
	 }
	};
	
	/**
	 * 窗口onResume时调用的语句 
	 * @param context
	 */
	public static void ActivityOnResume(final Context context){
		if(isStatOn(context)){
			
			// Cancelling the pending stop means that switching activities within 20 seconds keeps
			// the traffic timer running; ResumeMonitor then does nothing because its timer still
			// exists.
			handler.removeMessages(STOP_MONITOR);
			//恢复运行时开始监听流量变化
			NetTraffic.ResumeMonitor(context);
			
			// Without a network no record is sent, and neither the resume time nor the last page
			// is updated.
			if(Tools.isNetworkAvailable(context)){
				new Thread(new Runnable(){
					@Override
					public void run() {
						ActionInfo actInfo = new ActionInfo();
						// 动作内容：class.getSimpleName()
						actInfo.actionContent=context.getClass().getSimpleName();
						// 动作类型
						actInfo.actionType=ActionInfo.ACTION_TYPE_ENTER;
						
						// The root activity of the top task is compared with the current class's
						// simple name; substring(1) drops the leading dot of a short class name,
						// so ".MainActivity" becomes "MainActivity".
						ActivityManager am= (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						//运行任务
						String baseActivity = am.getRunningTasks(1).get(0).baseActivity
								.getShortClassName().substring(1);
						
						// Set before the gap check and read later by ActivityOnPause to compute
						// time on page.
						resumeTimeStamp = new Date().getTime();
						// pauseTimeStamp stays 0 until the first pause, so the first resume keeps
						// launchFlag at its initial "1". Example: a gap of 300 ms keeps the
						// previous page, while a gap of 5000 ms on a non-root page sends a null
						// previous page.
						if(pauseTimeStamp>0){
							//与上一窗口切换间隔(毫秒)
							long gap = new Date().getTime() - pauseTimeStamp;
							
							//间隔超过20秒 或者 (间隔大于0.4秒 & 当前窗口是任务根窗口) = 冷启动
							//间隔大于0.4秒且不超过20秒 & 当前窗口不是任务根窗口 = 非冷启动，清空上一窗口
							//其余 = 非冷启动
							if(gap > 20000
									|| (gap > 400 && actInfo.actionContent.equals(baseActivity))){
								launchFlag = "1";
								lastActivity = null;
							}else if(gap > 400){
								launchFlag = "0";
								lastActivity = null;
							}else	launchFlag = "0";											
						}
						//之前激活的窗口
						actInfo.statPrevious = lastActivity;
						//当前激活的窗口
						lastActivity = actInfo.actionContent;
						
						// stat does network I/O, so it runs on this background thread.
						stat(context, actInfo);
					}
				}).start();
			}
		}
	}
	
	/**
	 * 窗口onPause时调用的语句 
	 * @param context
	 */
	public static void ActivityOnPause(final Context context){
		if(isStatOn(context)){
			if(Tools.isNetworkAvailable(context)){
				new Thread(new Runnable(){
					@Override
					public void run() {
						ActionInfo actInfo = new ActionInfo();
						// 动作内容：class.getSimpleName()
						actInfo.actionContent=context.getClass().getSimpleName();
						// 动作类型
						actInfo.actionType=ActionInfo.ACTION_TYPE_EXIT;
						
						//停留时间(秒)
						if(resumeTimeStamp>0){
							// Duration is in whole seconds, so 12500 ms becomes "12"; with no
							// earlier resume statDuration stays null.
							actInfo.statDuration = resumeTimeStamp>0?""+
									(new Date().getTime() - resumeTimeStamp)/1000:null;
						}
						// The next resume subtracts this from the current time to get the gap
						// between pages.
						pauseTimeStamp = new Date().getTime();
						
						// The paused page becomes the previous page reported by the next resume
						// unless the gap rules clear it.
						lastActivity = actInfo.actionContent;
						stat(context, actInfo);
					}
				}).start();
			}

			//20秒后暂停流量监听
			Message msg =new Message();
			// The stop is scheduled 20 seconds ahead whether or not a record was sent; a resume
			// before then removes it.
			msg.what=STOP_MONITOR;
			msg.obj=context;
			handler.sendMessageDelayed(msg,20000);
		}
	}
	
	/**
	 * 点击事件 
	 * @param context
	 */
	public static void onEvent(final Context context,final String event){
		if(isStatOn(context)){
			if(Tools.isNetworkAvailable(context)){
				new Thread(new Runnable(){
					@Override
					public void run() {
						ActionInfo actInfo = new ActionInfo();
						// Event records carry no previous page or duration, so those fields stay
						// null.
						actInfo.actionContent=event;
						actInfo.actionType=ActionInfo.ACTION_TYPE_EVENT;
						stat(context, actInfo);
					}
				}).start();
			}
		}
	}
	
	/**
	 * Builds and posts one record, returning the response body or null when the response is empty
	 * or any exception occurs; the callers shown ignore the result.
	 */
	private static String stat(final Context context, ActionInfo actInfo) {
		String agent = "0";
		String productId=null;
	    try {
	    	//渠道标识参数
            Bundle md = context.getPackageManager()
            		.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            		.metaData;
            // With no meta-data, agent stays "0" and productId stays null; getInt returns 0 for a
            // missing key, which also becomes "0".
            if (md != null) {
            	//getInt：必须为数值类型/getString：必须为字符串类型
    			agent = String.valueOf(md.getInt("STAT_AGENT"));
    			productId = md.getString("STAT_PRODUCT_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

        Map<String, String> map = new HashMap<String, String>();
        map.put("statPlatform", "0");
        map.put("statUserId", PhoneUtil.getImsi(context));
        map.put("statClassid", productId);
        map.put("statPhonetype", PhoneUtil.getModel());
        map.put("statDeviceId", PhoneUtil.getEsn(context));
        map.put("muid", muid);
    	String version="";
    	PackageManager packageManager =context.getPackageManager();
    	try {
    		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		// Concatenating with "" turns a null versionName into the string "null".
    		version=packageInfo.versionName+"";
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        map.put("statVersion", version);
        
          
        map.put("osVersion", PhoneUtil.getOsRelease());
              
        map.put("statAgent", agent);
        map.put("statNetType", PhoneUtil.getNetworkType(context));
        map.put("statISP", PhoneUtil.getNetworkOperator(context));
        map.put("actionContent", actInfo.actionContent);
        map.put("actionType", actInfo.actionType);
        // org.json removes a key when put is given a null value, so null fields such as
        // statPrevious or statDuration are left out of the JSON.
        map.put("statPrevious", actInfo.statPrevious);
        map.put("statDuration", actInfo.statDuration);
        
        // launchFlag is sent only with enter records.
        if(ActionInfo.ACTION_TYPE_ENTER.equals(actInfo.actionType)){
        	map.put("launchFlag", launchFlag);
        }
        
        HashMap<String,String> params = new HashMap<String,String>();
        // The whole map travels as a single JSON string inside one form field.
        params.put("statlog", getJSON(map).toString());
        try {
        	String jsonstr = "";
        	jsonstr = MyHttpHelper.doRequestForString(statUrl, HttpHelper.HTTP_POST, params);
        	if(jsonstr != null && !"".equals(jsonstr)){
    			return jsonstr;
        	}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
        return null;
	}
	
	/**
	 * Each put has its own catch, so one failing entry does not drop the others.
	 */
	private static JSONObject getJSON(Map<String, String> map) {
		JSONObject holder = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				holder.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return holder;
	}
	
	/**
	 * 判断是否开启统计
	 * @param context
	 * @return
	 */
	private static boolean isStatOn(Context context){
		// Statistics default to on: only a STAT_FLAG meta-data value of false turns them off, and
		// a failed package lookup leaves them on.
		boolean isStat = true;
		try {
			//取统计开关参数
			Bundle md = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData;
			if (md != null) {
				isStat = md.getBoolean("STAT_FLAG", true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isStat;
	}
	/**
	 * Stored statically and sent with every later record; it stays empty until set.
	 */
	public static void setMuid(String muid){
		StatApi.muid=muid;
	}
	
	/**
	 * 程序首次统计 
	 * @param context
	 */
	public static void init(final Context context){
		// The isMonitor check lets init run only once until exit clears the flag. StartMonitor's
		// first sample sets only baselines, so the report carries totals persisted earlier.
		if(isStatOn(context) && !NetTraffic.isMonitor()){
			NetTraffic.StartMonitor(context);
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					statTF(context);
				}
			}).start();
		}
	}
	
	/**
	 * 程序退出统计 
	 * @param context
	 */
	public static void exit(final Context context){
		// Stops the timer and adds a final sample to the stored totals, which the next init
		// reports.
		if(isStatOn(context)){
			NetTraffic.EndMonitor(context);
		}
	}
	
	/**
	 * Sends the same device fields as stat plus the stored traffic totals and consumeTime, which
	 * defaults to "1" when no value is stored.
	 */
	private static String statTF(Context context) {
		String agent = "0";
		String productId=null;
	    try {
	    	//渠道标识参数
            Bundle md = context.getPackageManager()
            		.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            		.metaData;
            if (md != null) {
            	//getInt：必须为数值类型/getString：必须为字符串类型
    			agent = String.valueOf(md.getInt("STAT_AGENT"));
    			productId = md.getString("STAT_PRODUCT_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

        Map<String, String> map = new HashMap<String, String>();
        map.put("statPlatform", "0");
        map.put("statUserId", PhoneUtil.getImsi(context));
        map.put("statClassid", productId);
        map.put("statPhonetype", PhoneUtil.getModel());
        map.put("statDeviceId", PhoneUtil.getEsn(context));
        map.put("muid", muid);
    	String version="";
    	PackageManager packageManager =context.getPackageManager();
    	try {
    		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		version=packageInfo.versionName+"";
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        map.put("statVersion", version);
        
          
        map.put("osVersion", PhoneUtil.getOsRelease());
              
        map.put("statAgent", agent);
        map.put("statNetType", PhoneUtil.getNetworkType(context));
        map.put("statISP", PhoneUtil.getNetworkOperator(context));
        
        SharedPreferences settings = context.getSharedPreferences(PREFS_TS, Context.MODE_PRIVATE);
        map.put("consumeDownBytes", 
        		String.valueOf(settings.getString("gprsDown","0.00")));
        map.put("consumeUpBytes", 
        		String.valueOf(settings.getString("gprsUp","0.00")));
        map.put("consumeDownBytesWifi", 
        		String.valueOf(settings.getString("wifiDown","0.00")));
        map.put("consumeUpBytesWifi", 
        		String.valueOf(settings.getString("wifiUp","0.00")));
        map.put("consumeTime", String.valueOf(settings.getString("consumeTime", "1")));
        
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("statlog", getJSON(map).toString());
        try {
        	String jsonstr = "";
        	//发送前将累计流量重置为默认值
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putString("gprsDown", "0.00");
        	editor.putString("gprsUp", "0.00");
        	editor.putString("wifiDown", "0.00"); 
        	editor.putString("wifiUp", "0.00");
        	editor.putString("consumeTime", "1");
        	editor.commit(); 
        	jsonstr = MyHttpHelper.doRequestForString(statUrl, HttpHelper.HTTP_POST, params);
        	if(jsonstr != null && !"".equals(jsonstr)){
    			return jsonstr;
        	}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
        return null;
	}
	
	/**
	 * Maps null, "", "null" and "NULL" to "" and trims anything else; the comparison happens
	 * before trimming, so " null " becomes "null".
	 */
	public static String getValue(String str) {
		if (str != null) {
			if ("".equals(str) || "null".equals(str) || "NULL".equals(str)) {
				return "";
			} else {
				return str.trim();
			}
		} else {
			return "";
		}
	}
}
