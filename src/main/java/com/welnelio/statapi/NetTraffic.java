/*
 * Accumulates mobile and Wi-Fi byte counts read from the kernel's per-interface table under /proc
 * into the "TS" SharedPreferences. Each sample takes receive and transmit counters for the named
 * interfaces, subtracts the previous sample kept in static fields, and adds the difference to
 * stored running totals, along with seconds elapsed since StartMonitor. StartMonitor sets the
 * running flag and start time, ResumeMonitor resets the baselines and starts a Timer that samples
 * every cycleTime ms, and PauseMonitor and EndMonitor cancel the timer and take one last sample.
 * All state is static and shared by every caller, and sampling is synchronized so timer and caller
 * threads do not interleave.
 */
package com.welnelio.statapi;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NetTraffic {
	/** 网络接口流量文件路径0 */
	private final static String DEV_FILE0 = "/proc/self/net/dev";
	/** 网络接口流量文件路径1 */
	private final static String DEV_FILE1 = "/proc/net/dev";
	
	/**
	 * Interface names are matched by substring against each line; the first two feed the mobile
	 * counters and the last two the Wi-Fi counters, and a later matching line of the same kind
	 * overwrites the earlier one.
	 */
	private final static String GPRSLINE0 = "rmnet0";
	private final static String GPRSLINE1 = "ppp0";
	private final static String WIFILINE0 = "tiwlan0";
	private final static String WIFILINE1 = "eth0";

	/**
	 * An Init value of -1 means no baseline yet: the next sample only records the counter and adds
	 * nothing to the totals.
	 */
	private static long netTrafficGPRSDownInit = -1;
	private static long netTrafficGPRSDownLast = 0;
	private static long netTrafficGPRSUpInit = -1;
	private static long netTrafficGPRSUpLast = 0;
	private static long netTrafficWifiDownInit = -1;
	private static long netTrafficWifiDownLast = 0;
	private static long netTrafficWifiUpInit = -1;
	private static long netTrafficWifiUpLast = 0;

	/**
	 * Non-null only while periodic sampling runs; ResumeMonitor checks it so repeated resumes
	 * never start a second timer.
	 */
	private static Timer netTrafficTimer;

	/**
	 * Set by StartMonitor and cleared by EndMonitor; StatApi.init reads it through isMonitor to
	 * start monitoring only once per session.
	 */
	private static boolean bMonitorRun = false;
	
	/**
	 * Sampling period in milliseconds for the Timer.
	 */
	private static int cycleTime = 3000;

	private static final String PREFS_TS = "TS";
	
	/**
	 * consumeTime is measured in seconds from this moment, which StartMonitor sets.
	 */
	private static long initTimeStamp = 0;

	/**
	 * 开启流量监控（统计累计流量）
	 */
	public static void StartMonitor(final Context context) {
		setMonitor(true);
		initTimeStamp = new Date().getTime();
		if (context != null) {
			GetNetTraffic(context);
		}
	}

	/**
	 * 开启流量监控（统计前台流量）
	 */
	public static void ResumeMonitor(final Context context) {
		// initData runs before the first tick, so the first sample (delay 0) only sets a baseline
		// and traffic that happened while paused is not counted.
		if (netTrafficTimer == null) {
			initData();
			TimerTask netTrafficTask = new TimerTask() {
				public void run() {
					GetNetTraffic(context);
				}
			};
			netTrafficTimer = new Timer();
			netTrafficTimer.schedule(netTrafficTask, 0, cycleTime);
		}
	}

	/**
	 * 暂停流量监控（统计前台流量）
	 */
	public static void PauseMonitor(final Context context) {
		if (netTrafficTimer != null) {
			// Cancelling before the final sample stops the timer from adding to the totals after
			// the pause; the final sample still adds traffic since the last tick.
			netTrafficTimer.cancel();
			netTrafficTimer = null;
		}
		GetNetTraffic(context);
	}

	/**
	 * 结束流量监控（统计后台流量）
	 * @param context
	 */
	public static void EndMonitor(final Context context){
		// Clearing the flag lets a later StatApi.init start monitoring again.
		setMonitor(false);
		if (netTrafficTimer != null) {
			netTrafficTimer.cancel();
			netTrafficTimer = null;
		}
		GetNetTraffic(context);
	}
	
	/**
	 * 获取流量
	 * @param context
	 */
	private static synchronized void GetNetTraffic(Context context) {
		// A null context skips sampling entirely and leaves the baselines unchanged.
		if (context != null) {
			FileReader fstream;
			try {
				// The per-process table is tried first and the system-wide one second; if neither
				// opens, the baselines are reset and nothing is stored.
				fstream = new FileReader(DEV_FILE0);
			} catch (FileNotFoundException e1) {
				try {
					fstream = new FileReader(DEV_FILE1);
				} catch (FileNotFoundException e2) {
					initData();
					return;
				}
			}
			BufferedReader in = new BufferedReader(fstream, 500);
			String line;
			// Counters default to "0", so an interface absent from the table parses to 0 below.
			String gprsDown = "0";
			String gprsUp = "0";
			String wifiDown = "0";
			String wifiUp = "0";
			try {
				while ((line = in.readLine()) != null) {
					// Splitting at ":" leaves the interface name in segs[0] and the counter
					// columns in segs[1].
					String[] segs = line.trim().split(":");
					if (line.contains(GPRSLINE0)) {
						int k = 0;
						// split(" ") yields empty strings between runs of spaces, which isEmpty
						// skips; k counts only real columns. Column 0 is received bytes and column
						// 8 is transmitted bytes, so "rmnet0: 1200 10 0 0 0 0 0 0 800 9 ..." gives
						// down 1200 and up 800.
						String[] netdata = segs[1].trim().split(" ");
						for (int i = 0; i < netdata.length; i++) {
							if (!Tools.isEmpty(netdata[i])) {
								if (k == 0) {
									gprsDown = netdata[i];
								} else if (k == 8) {
									gprsUp = netdata[i];
								}
								k++;
							}
						}
					} else if (line.contains(GPRSLINE1)) {
						int k = 0;
						String[] netdata = segs[1].trim().split(" ");
						for (int i = 0; i < netdata.length; i++) {
							if (!Tools.isEmpty(netdata[i])) {
								if (k == 0) {
									gprsDown = netdata[i];
								} else if (k == 8) {
									gprsUp = netdata[i];
								}
								k++;
							}
						}
					} else if (line.contains(WIFILINE0)) {
						int k = 0;
						String[] netdata = segs[1].trim().split(" ");
						for (int i = 0; i < netdata.length; i++) {
							if (!Tools.isEmpty(netdata[i])) {
								if (k == 0) {
									wifiDown = netdata[i];
								} else if (k == 8) {
									wifiUp = netdata[i];
								}
								k++;
							}
						}
					} else if (line.contains(WIFILINE1)) {
						int k = 0;
						String[] netdata = segs[1].trim().split(" ");
						for (int i = 0; i < netdata.length; i++) {
							if (!Tools.isEmpty(netdata[i])) {
								if (k == 0) {
									wifiDown = netdata[i];
								} else if (k == 8) {
									wifiUp = netdata[i];
								}
								k++;
							}
						}
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}

			// Deltas default to 0, so a baseline-only sample adds nothing to the stored totals.
			double dnetTrafficGPRSDown = 0;
			double dnetTrafficGPRSUp = 0;
			double dnetTrafficWifiDown = 0;
			double dnetTrafficWifiUp = 0;
			// GPRS下行 单位byte
			if (netTrafficGPRSDownInit == -1) {
				netTrafficGPRSDownInit = Long.parseLong(gprsDown);
				netTrafficGPRSDownLast = netTrafficGPRSDownInit;
			} else {
				long tempData = Long.parseLong(gprsDown);
				// Example: last 5000, now 5600 adds 600; if the counter drops to 300, below last,
				// the whole 300 is taken as the delta.
				if (tempData >= netTrafficGPRSDownLast) {
					dnetTrafficGPRSDown = tempData - netTrafficGPRSDownLast;
				} else { // 有些机器流量取的数值会溢出！
					dnetTrafficGPRSDown = tempData;
				}
				// Last is updated in both branches, so the next delta is measured from this
				// sample.
				netTrafficGPRSDownLast = tempData;
			}
			// GPRS上行 单位byte
			if (netTrafficGPRSUpInit == -1) {
				netTrafficGPRSUpInit = Long.parseLong(gprsUp);
				netTrafficGPRSUpLast = netTrafficGPRSUpInit;
			} else {
				long tempData = Long.parseLong(gprsUp);
				if (tempData >= netTrafficGPRSUpLast) {
					dnetTrafficGPRSUp = tempData - netTrafficGPRSUpLast;
				} else { // 有些机器流量取的数值会溢出！
					dnetTrafficGPRSUp = tempData;
				}
				netTrafficGPRSUpLast = tempData;
			}
			// WIFI下行 单位byte
			if (netTrafficWifiDownInit == -1) {
				netTrafficWifiDownInit = Long.parseLong(wifiDown);
				netTrafficWifiDownLast = netTrafficWifiDownInit;
			} else {
				long tempData = Long.parseLong(wifiDown);
				if (tempData >= netTrafficWifiDownLast) {
					dnetTrafficWifiDown = tempData - netTrafficWifiDownLast;
				} else { // 有些机器流量取的数值会溢出！
					dnetTrafficWifiDown = tempData;
				}
				netTrafficWifiDownLast = tempData;
			}
			// WIFI上行 单位byte
			if (netTrafficWifiUpInit == -1) {
				netTrafficWifiUpInit = Long.parseLong(wifiUp);
				netTrafficWifiUpLast = netTrafficWifiUpInit;
			} else {
				long tempData = Long.parseLong(wifiUp);
				if (tempData >= netTrafficWifiUpLast) {
					dnetTrafficWifiUp = tempData - netTrafficWifiUpLast;
				} else { // 有些机器流量取的数值会溢出！
					dnetTrafficWifiUp = tempData;
				}
				netTrafficWifiUpLast = tempData;
			}

			// Totals are stored as decimal strings with "0.00" as the default; StatApi.statTF
			// reads these same keys and resets them after reporting.
			SharedPreferences settings = context.getSharedPreferences(PREFS_TS, Context.MODE_PRIVATE);
			double ori_gprsDown = Double
					.parseDouble(settings.getString("gprsDown", "0.00"));
			double ori_gprsUp = Double.parseDouble(settings.getString(
					"gprsUp", "0.00"));
			double ori_wifiDown = Double.parseDouble(settings.getString(
					"wifiDown", "0.00"));
			double ori_wifiUp = Double.parseDouble(settings.getString("wifiUp",
					"0.00"));

			SharedPreferences.Editor editor = settings.edit();
			editor
					.putString("gprsDown", String.valueOf(ori_gprsDown
							+ dnetTrafficGPRSDown));
			editor
					.putString("gprsUp", String.valueOf(ori_gprsUp
							+ dnetTrafficGPRSUp));
			editor.putString("wifiDown", String.valueOf(ori_wifiDown
					+ dnetTrafficWifiDown));
			editor.putString("wifiUp", String.valueOf(ori_wifiUp
					+ dnetTrafficWifiUp));
			// Whole seconds since StartMonitor; for example, 65400 ms gives 65.
			Long tempTime = (new Date().getTime() - initTimeStamp)/1000;
			//至少大于1秒,防止被除时数值为0
			if(tempTime>1)
				editor.putString("consumeTime", String.valueOf(tempTime));
			// commit writes synchronously before the method returns.
			editor.commit();
		}
	}

	public static boolean isMonitor() {
		return bMonitorRun;
	}

	private static void setMonitor(boolean bRun) {
		bMonitorRun = bRun;
	}
	
	/**
	 * Resets only the in-memory baselines; the totals stored in preferences are untouched.
	 */
	private static void initData() {
		netTrafficGPRSDownInit = -1;
		netTrafficGPRSDownLast = 0;
		netTrafficGPRSUpInit = -1;
		netTrafficGPRSUpLast = 0;
		netTrafficWifiDownInit = -1;
		netTrafficWifiDownLast = 0;
		netTrafficWifiUpInit = -1;
		netTrafficWifiUpLast = 0;
	}

}
