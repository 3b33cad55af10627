/*
 * Static entry point of the statistics library. init reads identifiers, loads or creates the
 * stored BaseInfo, settles the upload mode and may start a batch upload; onResumePage/onPausePage,
 * onEvent, exit and onError then record pages, events, sessions and crashes. Each record goes to a
 * two-thread executor whose tasks upload it or save it in StatStorage. Every public method first
 * checks isDisabled, so nothing is reported until init has run with a nonzero appId, a context and
 * a readable subscriber ID. The static fields are shared with the task classes in this package.
 */
package com.mellerex.network.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mellerex.network.entity.BaseInfo;
import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.entity.PageRecord;
import com.mellerex.network.entity.SessionRecord;
import com.mellerex.network.util.DateFormatter;
import com.mellerex.network.util.NetworkInfoUtil;
import com.mellerex.network.storage.StatStorage;

/**
 * 网络统计分析类
 * 
 */
public class NetStat {
	/** 应用ID */
	public static short appId;

	/** 应用推广渠道 */
	public static int channel;

	/** 程序上下文 */
	static Context context;

	/** 运营商信息 */
	private static String subscriberId;

	/** 应用基础信息 */
	public static BaseInfo appInfo;

	/** 应用版本 */
	private static String appVersion;

	/** 上传策略：0 - 启动时上传，1 - 间隔上传，2 - 实时上传 */
	static int reportMode = 0;

	/** 默认的上传时间策略（秒） */
	static int defaultReportPolicy = 86400;

	/** 会话开始时间 */
	public static String sessionStartTime = "";

	/** 会话结束时间 */
	private static String lastExitTime = "";

	/** 页面开始时间 */
	private static String pageResumeTime;

	/** 工作线程池 */
	static ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * 截短字符串至30个字符
	 * 
	 * @param str
	 *            需要截短的字符串
	 * @return 截短后的字符串
	 */
	private static String truncate(String str) {
		// Null or empty input gives "", and longer strings keep their first 30 characters, so a
		// 45-character message is cut to 30.
		if (TextUtils.isEmpty(str))
			str = "";
		else if (str.length() > 30)
			str = str.substring(0, 30);

		return str;
	}

	/**
	 * 内部判断不需要统计的情况
	 * 
	 * @return true/false
	 */
	private static boolean isDisabled() {
		// True until init has set a nonzero appId and a context and the subscriber ID could be
		// read; also true when reportMode lies outside 0 to 2.
		return appId == 0 || context == null || reportMode < 0
				|| reportMode > 2 || TextUtils.isEmpty(subscriberId);
	}

	/**
	 * 退出
	 */
	public static void exit() {
		if (isDisabled()) {
			return;
		}

		lastExitTime = DateFormatter.formatDate(new Date());

		List sessions = new ArrayList();
		SessionRecord session = new SessionRecord();
		session.startTime = sessionStartTime;
		session.endTime = lastExitTime;
		session.accessType = NetworkInfoUtil.getNetworkType(context);
		sessions.add(session);
		// Sessions are uploaded at once in every reportMode; PageRecordUploader stores the record
		// only when the reply is not a success.
		executor.execute(new PageRecordUploader(sessions, session));

		try {
			// The one-second sleep holds the caller back while the executor starts the session
			// task; the task may still be running when exit returns.
			Thread.sleep(1000);
		} catch (InterruptedException exc) {
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            程序上下文
	 * @param appId
	 *            应用ID
	 * @param channel
	 *            应用推广渠道
	 */
	public static void init(Context context, short appId, int channel) {
		// Delegates with reportMode 0 and reportPolicy 0.
		init(context, appId, channel, 0, 0);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            程序上下文
	 * @param appId
	 *            应用ID
	 * @param channel
	 *            应用推广渠道
	 * @param reportMode
	 *            上传策略：0 - 启动时上传，1 - 间隔上传，2 - 实时上传
	 */
	public static void init(Context context, short appId, int channel,
			int reportMode) {
		init(context, appId, channel, reportMode, 0);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            程序上下文
	 * @param appId
	 *            应用ID
	 * @param channel
	 *            应用推广渠道
	 * @param reportMode
	 *            上传策略：0 - 启动时上传，1 - 间隔上传，2 - 实时上传
	 * @param reportPolicy
	 *            间隔上传时间（秒）
	 */
	public static void init(Context context, short appId, int channel,
			int reportMode, int reportPolicy) {
		// 先获取IMSI
		if (context != null)
			subscriberId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();

		// These are assigned before the isDisabled check, so even an init that ends disabled
		// overwrites appId, channel and context.
		NetStat.appId = appId;
		NetStat.channel = channel;
		NetStat.context = context;

		if (isDisabled()) {
			return;
		}

		try {
			appVersion = NetworkInfoUtil.getAppVersion(context);

			// 从存储取出基本信息
			appInfo = StatStorage.getInstance(context).getBaseInfo();

			// 尚未保存基本信息时结果为空
			if (appInfo == null) {
				// No stored BaseInfo yet: it is built from device data and saved once.
				appInfo = new BaseInfo();
				appInfo.appId = appId;
				appInfo.subscriberId = subscriberId;

				// 获取设备IMEI
				String deviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				appInfo.imei = deviceId == null ? "" : deviceId;

				String model = Build.MODEL;
				// The emulator's model name is replaced by a fixed model string.
				if ("sdk".equals(model)) // 模拟器特殊处理
					model = "XT800";

				appInfo.clientType = model == null ? "" : model;
				appInfo.osVersion = "android" + Build.VERSION.RELEASE;
				appInfo.appVersion = appVersion;
				// 获取分辨率信息
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				// Stored as height*width, e.g. "800*480".
				appInfo.pixel = wm.getDefaultDisplay().getHeight() + "*"
						+ wm.getDefaultDisplay().getWidth();
				// Initial quota is 2 * 1024 * 1024 = 2097152 bytes; a success reply in
				// ReportFlushTask can replace it.
				appInfo.flowLimit = 2 * 1024 * 1024;

				// Only interval mode stores a period in seconds, falling back to
				// defaultReportPolicy (86400) when the argument is 0 or negative; lastReportTime
				// is set to now, so the first interval upload waits one full period.
				if (reportMode == 1) {
					if (reportPolicy > 0)
						appInfo.reportPolicy = reportPolicy;
					else
						appInfo.reportPolicy = defaultReportPolicy;

					appInfo.lastReportTime = System.currentTimeMillis();
				}

				StatStorage.getInstance(context).saveBaseInfo(appInfo);
			} else {
				// IMSI或APP版本发生了变化
				if (!subscriberId.equals(appInfo.subscriberId)
						|| !appVersion.equals(appInfo.appVersion)) {
					// 更新基础信息中的IMSI和版本
					try {
						// Only the copy gets the new values and is saved; appInfo in memory keeps
						// the old ones for the rest of this run.
						BaseInfo newInfo = appInfo.copy();
						if (newInfo != null) {
							newInfo.subscriberId = subscriberId;
							newInfo.appVersion = appVersion;
							StatStorage.getInstance(NetStat.context)
									.updateBaseInfo(newInfo);
						}
					} catch (Exception e) {
					}

					// When the subscriber ID or app version has changed, stored records are
					// cleared instead of being kept for upload.
					executor.execute(new CacheFlushTask());
				} else if (appInfo.reportPolicy > 0)
					reportMode = 1;
			}

			// A stored positive reportPolicy, such as one set from a server reply, has already
			// switched the local reportMode to 1 above, overriding the argument; the result is
			// published here for the tasks.
			NetStat.reportMode = reportMode;

			sessionStartTime = DateFormatter.formatDate(new Date());

			// 间隔上传且未到上传时间则不上传
			if (reportMode == 1
					&& System.currentTimeMillis() - appInfo.lastReportTime < appInfo.reportPolicy * 1000) {
				// Example: reportPolicy 86400 gives 86400000 ms, so if less than a day has passed
				// since lastReportTime no batch upload is started.
				return;
			}

			// 检测网络连接情况
			ConnectivityManager cm = (ConnectivityManager) NetStat.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			// The batch upload is scheduled only when there is an active, connected network.
			if (info != null && info.isConnected()) {
				executor.execute(new ReportFlushTask());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 处理未捕获异常
	 * 
	 * @param context
	 *            程序上下文
	 */
	public static void onError(Context context) {
		if (isDisabled()) {
			return;
		}
		// Installs CrashReporter as the process-wide default handler; it keeps the handler that
		// was there before and passes exceptions on to it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(context));
	}

	/**
	 * 事件统计
	 * 
	 * @param eventId
	 *            事件ID
	 * @param subEvent
	 *            子事件内容
	 * @param otherMsg
	 *            其他信息
	 */
	public static void onEvent(String eventId, String subEvent, String otherMsg) {
		if (isDisabled()) {
			return;
		}

		List events = new ArrayList();
		EventRecord event = new EventRecord();
		event.createTime = DateFormatter.formatDate(new Date());
		event.eventId = eventId;
		// Only subEvent and otherMsg are cut to 30 characters; eventId is kept as given.
		event.subEvent = truncate(subEvent);
		event.otherMsg = truncate(otherMsg);
		events.add(event);
		executor.execute(new EventUploader(events, event));
	}

	/**
	 * 切出页面
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public static void onPausePage(String pageName) {
		// A pause without an earlier resume is ignored, and because pageResumeTime is cleared
		// below, a second pause in a row does nothing.
		if (isDisabled() || pageResumeTime == null) {
			return;
		}

		List pages = new ArrayList();
		PageRecord page = new PageRecord();
		page.pageName = pageName;
		page.resumeTime = pageResumeTime;
		page.pauseTime = DateFormatter.formatDate(new Date());
		pages.add(page);
		pageResumeTime = null;
		executor.execute(new PageUploader(pages, page));
	}

	/**
	 * 切入页面
	 */
	public static void onResumePage() {
		if (isDisabled()) {
			return;
		}
		// Only the latest resume time is kept; calling this twice overwrites the first time.
		pageResumeTime = DateFormatter.formatDate(new Date());
	}

}
