/*
 * Wraps the shared connectivity check and shows one common no-network alert in three ways: closing
 * the activity on OK, staying on the screen, or cancelling a running AsyncTask first.
 */
package com.welnelio.highrail.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.welnelio.highrail.R;
import com.welnelio.shareModule.comm.CommTools;

/**
 * 网络检查及无网络提示
 */
public class NetIOUtils {

	public static boolean isNetworkAvailable(Context context) {
		return CommTools.isNetworkAvailable(context);
	}

	/** 无网络时提示，确定后关闭当前界面 */
	public static void showNoNetDialog(final Activity activity) {
		if (isNetworkAvailable(activity)) {
			return;
		}
		showDialog(activity, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
	}

	/** 提示无网络，确定后留在当前界面 */
	public static void showNoNetDialog2(Activity activity) {
		// Shows the alert without checking connectivity, unlike the other two entry points.
		showDialog(activity, null);
	}

	/** 无网络时取消任务并提示，返回true；有网络时返回false */
	public static boolean showNoNetDialogForTask(Activity activity, AsyncTask<?, ?, ?> task) {
		if (isNetworkAvailable(activity)) {
			return false;
		}
		if (task != null) {
			// cancel(true) may interrupt the task's running thread; the dialog appears whether or
			// not a task was given.
			task.cancel(true);
		}
		showDialog(activity, null);
		return true;
	}

	private static void showDialog(Activity activity, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(activity).setTitle(R.string.alert_dialog_tip)
				.setMessage(R.string.unavailablenetwork)
				.setPositiveButton(R.string.alert_dialog_button_ok, onOk).show();
	}
}
