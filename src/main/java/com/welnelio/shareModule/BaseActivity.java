/*
 * Routes every lifecycle callback to a BaseController built for this activity, so subclasses share
 * its dialogs, menu, handler and preferences. Dialog creation and menu clicks ask the controller
 * first and fall back to the platform only when it returns null or false. A show-dialog flag is
 * kept in step with the controller: it is set false after pause and true on resume and when an
 * activity result arrives.
 */
package com.welnelio.shareModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.welnelio.shareModule.comm.BaseController;

public class BaseActivity extends Activity {

	/**
	 * Must stay declared above mController, because field initializers run in order and the
	 * controller is constructed with this value.
	 */
	protected boolean mShowDialog = true;
	protected Activity mContext = this;

	protected BaseController mController = new BaseController(this, mShowDialog);
	/**
	 * Inner-class instance, so it is bound to this activity's controller.
	 */
	protected BaseController.BaseHandler mHandler = mController.new BaseHandler();

	protected DialogInterface.OnClickListener mFinishActivityListener = mController.mFinishActivityListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Android delivers results just before onResume, so the flag is turned back on before the
		// controller resumes.
		setShowDialog(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		result = mController.onCreateDialog(id);
		if (result == null) {
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
		// Runs after the controller's onPause, leaving the controller with false while the
		// activity is in the background.
		setShowDialog(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setShowDialog(true);
		mController.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mController.onStop();
	}

	protected SharedPreferences getPreference() {
		return mController.getPreference();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The controller may change or replace the menu before the platform handles it.
		menu = mController.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		result = mController.onOptionsItemSelected(item);
		if (!result)
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.onDestroy();
	}

	public boolean isShowDialog() {
		return mShowDialog;
	}

	private void setShowDialog(Boolean showDialog) {
		// Setting only the local field would leave the controller's copy stale.
		mShowDialog = showDialog;
		// 重要接口需要同步到Controller中
		mController.setShowDialog(showDialog);
	}

}
