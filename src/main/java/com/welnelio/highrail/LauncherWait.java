/*
 * Shows a waiting screen with the app version while a background task fetches a call board, loads
 * its image at display width, stores it on the application object and runs single login; when the
 * task ends, it opens the login screen set to skip on to the launcher activity. On first run it
 * opens the help screen instead. A back press opens an exit dialog that holds off the hand-off:
 * isInto and isRunning let whichever comes last, the task's end or the dialog's dismissal, start
 * the next screen.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.ImageLoader;
import com.welnelio.highrail.util.ImageUtils;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.statapi.StatApi;
import com.mellerex.network.stat.NetStat;

/************************************************************
 * 中转默认界面
 ***********************************************************/

public class LauncherWait extends HighRailBaseActivity {
	/**
	 * False while the exit dialog is open, so the task's end does not leave the screen under the
	 * dialog.
	 */
	private boolean isInto = true;
	/**
	 * Starts true, so dismissing the dialog before the task has run cannot start the next screen
	 * early.
	 */
	private boolean isRunning = true;

	private TextView versionText = null;
	private String mCurrentVersionName;
	private CallBoard mCallBoard = null;
	private GetInfoTask mGetInfoTask;
	
	private static AlertDialog exitDialog;
	
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// 如果不是从帮助界面进入,则统计.
		if (!getIntent().getBooleanExtra("fromHelp", false)) {
			TrainUtil.initStartModel(this);
			StatApi.init(this);
			// Stat接口
            NetStat.init(this, (short) 6,
                    0);
		} 
		CheckUpdate.setAppIconFlag(this, Constants.ICON_FLAG);
		// On first run only the help screen is started; the layout, views and info task are never
		// set up here.
		if (TrainUtil.isFirstHelp(this)) {// 判断是否是第一次运行
			Intent intent = new Intent(this, HelpViewFlowActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.launcher_waiting);
			hiddenToolBar();
			TrainUtil.initApp(this);
			initView();
			mGetInfoTask = new GetInfoTask();
			mGetInfoTask.execute();
		}
	}
	
	/**
	 * 初始化布局
	 */
	public void initView(){
		mCurrentVersionName = TrainUtil.getVersionName(this);
		versionText = (TextView)this.findViewById(R.id.TvAppVersion);
		versionText.setText(mCurrentVersionName);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflates the layout and rebinds the version text; the running task is left alone and
		// still navigates when done.
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.launcher_waiting);
		hiddenToolBar();
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here fires the dismiss listener, so if the task has already finished this
		// also starts the next screen.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so a destroyed screen does not start the next
		// activity.
		if (mGetInfoTask != null && mGetInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetInfoTask.cancel(true);
		}
	}

	private class GetInfoTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			isRunning = true;
			try {
				mCallBoard = TrainAccessor
						.getCallBoard(LauncherWait.this);
				// The image is only loaded when a call board came back; a null board is still
				// stored on the application below.
				if (mCallBoard != null) {
					ImageLoader loader = new ImageLoader(LauncherWait.this);
					Bitmap bitmap = loader.getBitmap(mCallBoard,
							ImageUtils.getDisplayWidth(LauncherWait.this));
					Drawable d = loader.getDrawableFromBitmap(bitmap);
					mCallBoard.setImg(d);
				}
				((CTApplication) getApplication())
						.setmCallBoard(mCallBoard);
				LoginActivity.SingleLogin(LauncherWait.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			isRunning = false;
			// If the exit dialog is showing, navigation waits for its dismiss listener instead.
			if (isInto) {
				customStartActivity();
			}
		}

	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed here and opens the exit dialog; every other key keeps its default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void customStartActivity() {
		Intent intent = new Intent(LauncherWait.this,
				LoginActivity.class);
		// Asks the login screen to skip login and forward to LauncherActivity in this package;
		// this screen then finishes.
		intent.putExtra("com.welnelio.shareModule.comm.loginSkip", true);
		intent.putExtra("com.welnelio.shareModule.comm.targerPackageName", getPackageName());
		intent.putExtra("com.welnelio.shareModule.comm.targetClassName", LauncherActivity.class.getName());
		startActivity(intent);
		finish();

	}

	/**
	 * 创建退出对话框
	 */
	public void showExitDialog() {
		// Blocks the task's onPostExecute from navigating while the dialog is up.
		isInto = false;
		// 退出
		exitDialog = new AlertDialog.Builder(LauncherWait.this)
				.setTitle(R.string.alert_dialog_tip)
				.setMessage(
						"您确定要退出"
								+ getResources().getString(R.string.app_name)
								+ "吗？")
				.setCancelable(true)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								StatApi.exit(LauncherWait.this);
								LauncherActivity.exitApplication(LauncherWait.this);
							}
						})
				.setNegativeButton(R.string.alert_dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isInto = true;
				// If the task is still running, only isInto is restored and onPostExecute will
				// navigate later.
				if (!isRunning) {
					// 如果后台程序已经运行结束，则跳转到主界面，否则仅仅恢复isInto状态
					customStartActivity();
				}
			}
		});
		exitDialog.show();
	}

	

}
