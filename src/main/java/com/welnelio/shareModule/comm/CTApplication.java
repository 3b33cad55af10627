/*
 * Keeps a list of the activities that callers register, so finishAllActivity can close all of them
 * at once.
 */
package com.welnelio.shareModule.comm;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * 公共模块的Application，记录打开的界面以便退出程序
 */
public class CTApplication extends Application {
	private final List<Activity> activityList = new ArrayList<Activity>();

	public void addActivityToList(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivityFromList(Activity activity) {
		activityList.remove(activity);
	}

	public void finishAllActivity() {
		// Looping over a copy keeps the iteration valid even if finishing an activity removes it
		// from the list.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
