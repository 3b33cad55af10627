/*
 * Lets a logged-in user change their password. The commit handler checks the three fields locally,
 * then a background task logs in again with the old password to get a ticket and sends the change
 * request with that ticket. Each local check stops at the first bad field, focuses it and shows a
 * toast. The progress dialog mPd is opened in the task's onPreExecute and closed in onPostExecute
 * or onDestroy. On success the saved password under LoginParams is blanked and a dialog closes the
 * screen.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.LoginResult;
import com.welnelio.shareModule.entities.PasswordRequest;
import com.welnelio.shareModule.entities.PasswordResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialog mPd;
	private EditText mEtPassword;
	private EditText mEtPasswordNew;
	private EditText mEtPasswordConfirm;
	/**
	 * Latest change request; a new click cancels the previous one before starting another.
	 */
	private SetPasswordTask mSetPasswordTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_password_edit);
		mEtPassword = (EditText)findViewById(R.id.EtPassword);
		mEtPasswordNew = (EditText)findViewById(R.id.EtPasswordNew);
		mEtPasswordConfirm = (EditText)findViewById(R.id.EtPasswordConfirm);
		Button btnCommit = (Button)findViewById(R.id.BtnCommit);
		btnCommit.setOnClickListener(this);
	}
	public void onClick(View v) {
		if(v.getId() == R.id.BtnCommit) {
			// Each field is trimmed before checking, so six spaces count as empty, and " abc12 "
			// trims to 5 characters and is rejected.
			String passwordOld = mEtPassword.getText().toString().trim();
			if(passwordOld.equals("")) {
				mEtPassword.requestFocus();
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
				return;
			} else if(passwordOld.length() < 6){
				mEtPassword.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			}
			String passwordNew = mEtPasswordNew.getText().toString().trim();
			if(passwordNew.equals("")) {
				mEtPasswordNew.requestFocus();
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				return;
			} else if(passwordNew.length() < 6){
				mEtPasswordNew.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			}
			String passwordConfirm = mEtPasswordConfirm.getText().toString().trim();
			if(passwordConfirm.equals("")) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
				return;
			} else if(passwordConfirm.length() < 6){
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			} else if(!passwordNew.equals(passwordConfirm)){
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "确认密码输入不一致", Toast.LENGTH_LONG).show();
				return;
			}
			
			// When offline, the handler gets a NETWORKUNAVAILABLE message and no request is built.
			if(!CommTools.isNetworkAvailable(PasswordEditActivity.this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}
			PasswordRequest req = new PasswordRequest();
			// The ticket is not set here; the task fills it in after its own login succeeds.
			req.setPwdType = "2";
			req.oldPassword = passwordOld;
			req.newPassword = passwordNew;
			
			if(mSetPasswordTask != null) {
				mSetPasswordTask.cancel(true);
			}
			mSetPasswordTask = new SetPasswordTask();
			mSetPasswordTask.execute(req);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a task that is still running means its onPostExecute does not run against a
		// destroyed activity; finished tasks are left alone.
		if(mSetPasswordTask != null && mSetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSetPasswordTask.cancel(true);
		}
		if(mPd != null) {
			mPd.dismiss();
		}
	}

	private class SetPasswordTask extends AsyncTask<PasswordRequest, Void, PasswordResult> {
		/**
		 * Set in doInBackground when login fails and read in onPostExecute; it stays empty when
		 * login returns null, which selects the generic failure toast.
		 */
		private String errMsg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// An exception while showing the dialog is swallowed, so mPd keeps whatever value
				// it had before.
				mPd = ProgressDialog.show(PasswordEditActivity.this, "请稍后", "密码修改中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}

		@Override
		protected PasswordResult doInBackground(PasswordRequest... params) {
			// The stored phone number is used as the login name for the re-login.
			UserInfo mUserInfo = LoginUtil.getUserInfo(PasswordEditActivity.this);
			PasswordRequest req = params[0];
			// log in with the old password first to obtain a ticket for the change request
			LoginResult l = LoginAccessor.login(PasswordEditActivity.this, mUserInfo.phone, req.oldPassword);
			if(l != null) {
				// Result "0" means the login succeeded; req is the same object as params[0], so
				// the copied ticket is sent by setPassword.
				if(l.result.equals("0")) {
					req.ticket = l.ticket;
					return LoginAccessor.setPassword(PasswordEditActivity.this, params[0]);
				} else {
					// Code 100007 gets a fixed message asking for the original password again; any
					// other code shows the server's description.
					if(l.result.equals("100007")) {
						errMsg = "原密码错误，请重新输入";
					} else {
						errMsg = l.description;
					}
				}
			}
			// Null comes back for a null login response or for any failed login code.
			return null;
		}

		@Override
		protected void onPostExecute(PasswordResult result) {
			super.onPostExecute(result);
			if(mPd != null) {
				mPd.dismiss();
			}
			if(result == null) {
				if(errMsg != null && !errMsg.equals("")) {
					Toast.makeText(PasswordEditActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// On success the "password" key in LoginParams is overwritten with an empty string,
			// and confirming the dialog finishes the activity.
			if(result.result.equals("0")){
				SharedPreferences sp = getSharedPreferences("LoginParams", MODE_PRIVATE);
				sp.edit().putString("password", "").commit();
				try {
					new AlertDialog.Builder(PasswordEditActivity.this).setTitle("提示")
					.setMessage("密码修改成功!")
					.setCancelable(true)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.show();
				} catch (Exception e) {}
			} else {
				// The server rejected the change: its description is shown, or a generic failure
				// toast when it is null or empty.
				if(result.description != null && !result.description.equals("")) {
					Toast.makeText(PasswordEditActivity.this, result.description, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
