/*
 * Shows a swipeable set of three help images with a page-sign image under them. When opened as the
 * launch step, it runs a one-pass background load of startup data into the application object.
 * Close and Start then lead to the login screen if that load completed, and to LauncherWait if it
 * didn't. isRun, isFinish and mCallBoard are shared between the UI thread and the loader thread.
 * With isLauncher false it acts as a plain help viewer that any exit simply closes.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.highrail.util.ImageLoader;
import com.welnelio.highrail.util.ImageUtils;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.highrail.view.viewflow.CircleFlowIndicator;
import com.welnelio.highrail.view.viewflow.ImageAdapter;
import com.welnelio.highrail.view.viewflow.ViewFlow;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.statapi.StatApi;

public class HelpViewFlowActivity extends HighRailBaseActivity {

	private ViewFlow viewFlow;
	private ImageView helpSign;

	/**
	 * Indexed by page position in parallel with ids, so both arrays and the adapter's page count
	 * must stay the same length (three).
	 */
	private static final int[] signs = { R.drawable.help_sign_1,
			R.drawable.help_sign_2, R.drawable.help_sign_3 };

	private static final int[] ids = { R.drawable.help_1, R.drawable.help_2,
			R.drawable.help_3 };

	public TextView btnClose;
	public TextView btnStart;

	/**
	 * Comes from the "isLauncher" intent extra and defaults to true when the extra is absent.
	 */
	private boolean isLauncher = true;
	/**
	 * Volatile because the UI thread clears it while the loader thread reads it.
	 */
	private volatile boolean isRun = true;

	private CallBoard mCallBoard = null;

	private static AlertDialog exitDialog;
	
	/**
	 * Set only by the loader thread after a pass with no exception, and read on the UI thread in
	 * launchActivity.
	 */
	private volatile boolean isFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_layout);
		hiddenToolBar();
		isLauncher = getIntent().getBooleanExtra("isLauncher", true);
		initView();
		TrainUtil.setFirstHelp(this);
		if(isLauncher){
			new Thread() {
				@Override
                public void run() {
					// The body runs at most once, because isRun is cleared at the end of each
					// pass; if an exit path clears it before the thread reaches this check,
					// nothing is loaded.
					while(isRun){
						try {
							TrainUtil.initApp(HelpViewFlowActivity.this);
							mCallBoard = TrainAccessor
									.getCallBoard(HelpViewFlowActivity.this);
							// A null result skips image loading, but null is still stored in the
							// application.
							if (null != mCallBoard) {
								ImageLoader iLoader = new ImageLoader(
										HelpViewFlowActivity.this);
								// The bitmap is requested at the display width so the image fills
								// the screen across.
								Bitmap bm = iLoader
										.getBitmap(
												mCallBoard,
												ImageUtils
														.getDisplayWidth(HelpViewFlowActivity.this));
								final Drawable drawable = iLoader
										.getDrawableFromBitmap(bm);
								mCallBoard.setImg(drawable);
							}
							((CTApplication) getApplication())
									.setmCallBoard(mCallBoard);
							isFinish = true;
						} catch (Exception e) {
							isFinish = false;
						}

						isRun = false;

					}
				}
			}.start();
		}
	}

	public void initView() {
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, ids));
		viewFlow.init(this);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		
		helpSign = (ImageView) findViewById(R.id.viewflowindic2);
		btnClose = (TextView) findViewById(R.id.circle_layout_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				launchActivity();
			}
		});
		btnStart = (TextView) findViewById(R.id.circle_layout_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				launchActivity();
			}
		});

	}

	public void launchActivity() {
		// Only stops further passes; a load already in progress keeps running.
		isRun = false;
		if(isLauncher){
			// For example, tapping Start while the loader is still fetching finds isFinish false
			// and opens LauncherWait with fromHelp set.
			if (isFinish) {
				Intent loginIntent = new Intent(HelpViewFlowActivity.this,
						LoginActivity.class);
				loginIntent.putExtra(
						"com.welnelio.shareModule.comm.loginSkip", true);
				loginIntent.putExtra(
						"com.welnelio.shareModule.comm.targerPackageName",
						getPackageName());
				loginIntent
						.putExtra(
								"com.welnelio.shareModule.comm.targetClassName",
								LauncherActivity.class.getName());
				startActivity(loginIntent);
				finish();
			} else {
				Intent i = new Intent(HelpViewFlowActivity.this,
						LauncherWait.class);
				i.putExtra("fromHelp", true);
				startActivity(i);
			}
		}
		// Runs on every path, so the help screen closes whether or not it was the launch step.
		finish();
	}

	/**
	 * position must be 0–2 to index signs; with three pages, Start replaces Close only at position
	 * 2 in launcher mode, while non-launcher mode shows Close on every page.
	 */
	public void changeBackGround(int position) {
		helpSign.setBackgroundResource(signs[position]);
		if(position<viewFlow.mAdapter.getCount()-1||!isLauncher){
			btnClose.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);
		}else{
			btnClose.setVisibility(View.GONE);
			btnStart.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// In launcher mode, leaving means quitting the app, so a confirmation dialog is shown
		// first.
		if(isLauncher){
			showExitDialog();
		}else{
			isRun = false;
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isLauncher){
				showExitDialog();
			}else{
				isRun = false;
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The dialog is held in a static field, so one left open is dismissed on resume and on
		// stop rather than shown again when the screen returns.
		if (null != exitDialog && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (null != exitDialog && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
		// Rebuilds the layout and views for the new configuration; the loader thread and its flags
		// are left untouched.
		setContentView(R.layout.circle_layout);
		hiddenToolBar();
		initView();
	}
	
	public void showExitDialog() {
		// Each call replaces the static exitDialog with a new dialog.
		exitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.alert_dialog_tip)
				.setMessage("您确定要退出" + getResources().getString(R.string.app_name) + "吗？")
				.setCancelable(true)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// Cleared before exiting so the loader starts no further pass.
								isRun = false;
								
								StatApi.exit(HelpViewFlowActivity.this);
								
								LauncherActivity.exitApplication(HelpViewFlowActivity.this);
							}
						})
				.setNegativeButton(R.string.alert_dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();

		exitDialog.show();
	}

}
