/*
 * Shows a swipeable series of help images and, when opened as the launcher screen, runs the
 * subclass's initialisation work on a background thread at the same time. Subclasses supply the
 * images through setHelpData after onCreate. Pages come either from the built-in item layout or
 * from getCustomAdapterView. Close, Start, back and the exit dialog are the ways out.
 * launchActivity waits for the thread, calls TreadIsFinish or TreadIsInterregnum depending on
 * whether the work completed, and then finishes. The volatile flags carry state between the worker
 * and the UI thread.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.shareModule.utils.SettingUtil;
import com.welnelio.shareModule.view.viewflow.ImageAdapter;
import com.welnelio.shareModule.view.viewflow.ViewFlow;

public abstract class HelpViewFlowActivity extends BaseActivity{
	public ViewFlow viewFlow;
	private volatile boolean isRun = true; // 判断当前线程是否是启动的状态
	private volatile boolean isFinish = false; // 判断数据初始化是否正常完成
	private Thread initThread;
	public boolean isLauncher = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comm_module_circle_layout);

		// Defaults to launcher mode when the extra is absent, and only in that mode is the worker
		// thread started.
		isLauncher = this.getIntent().getBooleanExtra("com.welnelio.shareModule.comm.isLauncher", true);
		SettingUtil.setFirstHelp(HelpViewFlowActivity.this);

		if (isLauncher) {
			initThread = new Thread() {
				@Override
				public void run() {
					// The body runs at most once because isRun is cleared after the first pass. If
					// launchActivity clears isRun before the loop is entered, the work never runs
					// and isFinish stays false.
					while (isRun) {
						try {
							// 数据初始化工作
							theTreadRun();
							isFinish = true;
						} catch (Exception e) {
							isFinish = false;
						}
						isRun = false;
					}
				}
			};
			initThread.start();
		}
	}
	
	private String appName = "";
	
	public void setHelpData(String appName, int[] helpImageArray, int[] helpSignArray){
		setHelpData(appName, 0, helpImageArray, helpSignArray);
	}
	
	/**
	 * Must be called after onCreate, since initView looks up the ViewFlow in the layout set there.
	 * A layoutId of 0 selects the built-in page layout.
	 */
	public void setHelpData(String appName, int layoutId, int[] helpImageArray, int[] helpSignArray){
		this.appName = appName;
		signs = helpSignArray;
		ids = helpImageArray;
		this.layoutId = layoutId;
		initView();
	}
	
	/**
	 * Until setHelpData runs these arrays are empty, so the adapter has no pages.
	 */
	private int[] signs = new int[]{};
	private int[] ids = new int[]{};
	public void initView(){

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, ids));
	}

	/**
	 * Joins the worker on the calling thread, so the screen waits until initialisation ends.
	 * Outside launcher mode no thread exists and the activity simply finishes.
	 */
	public void launchActivity() {
		isRun = false;
		if (isLauncher) {
			try {
				// 等待数据初始化结束
				initThread.join();
			} catch (InterruptedException e) {
			}
			if (isFinish) {
				TreadIsFinish();
			} else {
				// 数据初始化出现异常
				TreadIsInterregnum();
			}
		}
		this.finish();
	}
	
	// 线程正常
	public abstract void TreadIsFinish();

	// 线程 出现异常
	public abstract void TreadIsInterregnum();

	// 自己的方法
	public abstract void theTreadRun();

	public abstract void theApplicationExit();
	
	/**
	 * Moves forward unless the current page is already the last one; with 4 images, index 3 stays
	 * put.
	 */
	public void moveToNextView(int currentIndex){
		if(currentIndex < ids.length-1){
			viewFlow.snapToScreen(currentIndex + 1);
		}
	}
	
	public void moveToPreView(int currentIndex){
		
		if(currentIndex > 0){
			if(currentIndex == ids.length -1){
				//初始化的时候为最后一张，要回退到前面2张才可以
				viewFlow.snapToScreen(currentIndex - 2);
			}else{
				viewFlow.snapToScreen(currentIndex - 1);
			}
		}
	}
	
	
	private int layoutId = 0;
	
	/**
	 * With the built-in layout, the page background comes from ids[position]. When signs is
	 * non-empty, the indicator comes from signs[position], so signs must then be at least as long
	 * as ids.
	 */
	public View getAdapterView(int position, View convertView, ViewGroup parent){
		View view = null;
		if(layoutId == 0){
			LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = mInflater.inflate(R.layout.comm_module_help_image_item, null);
			view.setBackgroundResource(ids[position]);
			
			ImageView helpSign = (ImageView) view.findViewById(R.id.viewflowindic2);
			if(signs != null && signs.length > 0){
				helpSign.setBackgroundResource(signs[position]);
			}
			
			TextView btnClose = (TextView) view.findViewById(R.id.circle_layout_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchActivity();
				}
			});
			
			TextView btnStart = (TextView) view.findViewById(R.id.circle_layout_start);
			 btnStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchActivity();
				}
			});
			 
			// In launcher mode the last page shows Start instead of Close; both buttons lead to
			// launchActivity.
			if(position >= ids.length -1 && isLauncher){
				btnClose.setVisibility(View.GONE);
				btnStart.setVisibility(View.VISIBLE);
			}else{
				btnClose.setVisibility(View.VISIBLE);
				btnStart.setVisibility(View.GONE);
			}
		}else{
			view = getCustomAdapterView(layoutId, position, convertView, parent);
		}
		
		return view;
	}
	
	public abstract View getCustomAdapterView(int layoutId, int position, View convertView, ViewGroup parent);
	
	/**
	 * Outside launcher mode the activity finishes without calling either completion callback.
	 */
	public void onBackPressed() {
		if(isLauncher){
			showExitDialog();
		}else{
			isRun = false;
            this.finish();
		}
	}
	
	/**
	 * Returns true for the back key so it is consumed after the same handling as onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isLauncher){
				showExitDialog();
			}else{
				isRun = false;
                this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static AlertDialog ad1;

	/**
	 * Any exit dialog still showing is dismissed when the screen resumes or stops.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (ad1 != null && ad1.isShowing()) {
			ad1.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (ad1 != null && ad1.isShowing()) {
			ad1.dismiss();
		}
	}
	
	/**
	 * After a configuration change the layout is reinflated and the adapter is rebuilt from the
	 * stored ids.
	 */
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		this.setContentView(R.layout.comm_module_circle_layout);
		initView();
	}
	
    /**
     * Confirming clears isRun and hands control to theApplicationExit; cancelling only closes the
     * dialog.
     */
    public void showExitDialog(){
    	ad1 = new AlertDialog.Builder(this)
    		.setTitle("提示")
    		.setMessage("您确定要退出" + appName + "吗？")
    		.setCancelable(true)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				isRun = false;
                    theApplicationExit();
    	        }
    		})
    		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    	            dialog.cancel();
    	        }
    		}).create();
    	ad1.show();
    }
}
