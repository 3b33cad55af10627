/*
 * Second registration step: on entry it asks for an SMS code for the number passed as "PhoneNum",
 * and commit registers with that code and a random six-digit first password. The tasks then run as
 * a chain: a successful RegisterTask starts GetUserInfoTask with the returned muid. That task
 * saves the user info, marks the user logged in and shows the first password, and closing that
 * dialog opens UserEditActivity. The progress dialog mPd is shared, opened by RegisterTask and
 * left up through GetUserInfoTask on success. RESULT_OK from UserEditActivity is passed back to
 * the caller, and onDestroy cancels any unfinished task.
 */
package com.welnelio.passport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.RegisterRequest;
import com.welnelio.shareModule.entities.RegisterResult;
import com.welnelio.shareModule.entities.SmsCodeResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.security.SecureRandom;

// 注册
public class RegisterStep2Activity extends BaseActivity implements
		OnClickListener {

	/**
	 * Random first password made on commit; kept so showSuccessDialog can show it once
	 * registration and user-info loading succeed.
	 */
	private String mPhoneNum;
	private String mPassword;
	private EditText mEtSmsCode;
	private Button mBtnCommit;
	private Button mBtnSmsCode;
	private Button mBtnOK;
	private GetSmsCodeTask mGetSmsCodeTask;
	private ProgressDialog mPd;
	private TextView mTvNotice, mTvTitle;
	private View mLayoutSmsCode;
	private GetUserInfoTask mGetUserInfoTask;
	private RegisterTask mRegisterTask;
	/**
	 * Success dialog, kept so onDestroy can dismiss it with the activity.
	 */
	private AlertDialog ad;
	private final static int USER_EDIT = 1001;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_register_step2);

		mPhoneNum = getIntent().getStringExtra("PhoneNum");
		// Every request on this screen uses this number, so an absent or empty extra asks the
		// screen to finish.
		if (mPhoneNum == null || mPhoneNum.equals("")) {
			finish();
		}

		mEtSmsCode = (EditText) findViewById(R.id.txtSmsCode);
		mTvNotice = (TextView) findViewById(R.id.tvNotice);
		mBtnCommit = (Button) findViewById(R.id.btnCommit);
		mBtnSmsCode = (Button) findViewById(R.id.btnSmsCode);
		mLayoutSmsCode = findViewById(R.id.layoutSmsCode);
		mBtnOK = (Button) findViewById(R.id.btnOK);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);

		mBtnCommit.setOnClickListener(this);
		mBtnSmsCode.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);

		// A code is requested automatically on entry; btnSmsCode repeats the same request.
		mGetSmsCodeTask = new GetSmsCodeTask();
		mGetSmsCodeTask.execute(mPhoneNum);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCommit) {
			String smsCode = mEtSmsCode.getText().toString();
			if (smsCode.equals("")) {
				mEtSmsCode.requestFocus();
				Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_LONG).show();
				return;
			}

			if (CommTools.isNetworkAvailable(this) == false) {
				// 网络不可用
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}

			RegisterRequest req = new RegisterRequest();
			req.phone = mPhoneNum;
			req.checkMobileId = smsCode;
			// 初始密码为随机6位数字
			mPassword = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			req.password = mPassword;

			// Keeps at most one register request in flight if commit is tapped again.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(req);

			// Logged when the request starts, before any result is known.
			StatApi.onEvent(this, "UserRegister");
		} else if (v.getId() == R.id.btnSmsCode) {
			if (CommTools.isNetworkAvailable(this) == false) {
				// 网络不可用
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}

			// A resend cancels any code request still running so only the newest result updates
			// the notice.
			if (mGetSmsCodeTask != null) {
				mGetSmsCodeTask.cancel(true);
			}
			mGetSmsCodeTask = new GetSmsCodeTask();
			mGetSmsCodeTask.execute(mPhoneNum);
		} else if (v.getId() == R.id.btnOK) {
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterTask != null
				&& mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRegisterTask.cancel(true);
		}
		if (mGetUserInfoTask != null
				&& mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetUserInfoTask.cancel(true);
		}
		if (mGetSmsCodeTask != null
				&& mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetSmsCodeTask.cancel(true);
		}
		// Dismissing the success dialog stops it outliving the activity's window.
		if (ad != null) {
			ad.dismiss();
		}
	}

	// 注册成功提示
	public void showSuccessDialog() {
		// Both the OK button and cancelling (back or outside tap) call startResultActivity, so
		// either way the flow goes on to profile editing.
		ad = new AlertDialog.Builder(RegisterStep2Activity.this)
				.setTitle("注册成功")
				.setMessage("小贴士：用户登录初始化密码为" + mPassword)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startResultActivity();
							}
						}).create();

		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				startResultActivity();
			}
		});
		ad.show();
	}

	public void startResultActivity() {
		Intent intent = new Intent(this, UserEditActivity.class);
		// Passes on this screen's extras, which include the first screen's extras and PhoneNum,
		// and marks where the editor was opened from.
		intent.putExtras(this.getIntent());
		intent.putExtra("Source", "RegisterStep2Activity");
		startActivityForResult(intent, USER_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_EDIT:
			// Only RESULT_OK finishes; any other result brings the user back to this screen.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	private class GetSmsCodeTask extends AsyncTask<String, Void, SmsCodeResult> {

		protected void onPreExecute() {
			super.onPreExecute();

			// Placeholder notice while the request runs; onPostExecute replaces it.
			mTvNotice.setText("验证码正在获取中，短信可能有3至5分钟的延迟，请耐心等待");
		}

		protected SmsCodeResult doInBackground(String... params) {
			return LoginAccessor.getSmsCode(RegisterStep2Activity.this,
					params[0]);
		}

		protected void onPostExecute(SmsCodeResult result) {
			super.onPostExecute(result);
			// This task never shows mPd; it dismisses any progress dialog a RegisterTask left
			// showing.
			if (mPd != null) {
				mPd.dismiss();
			}
			// The server description is shown only when result, code and description are all
			// present; otherwise a generic retry notice.
			if (result != null && result.result != null
					&& result.description != null) {
				// Code "100004" turns the screen into a notice only: code input and commit are
				// hidden, and the OK button that finishes the screen is shown.
				if (result.result.equals("100004")) {
					mTvTitle.setText("提示");
					mLayoutSmsCode.setVisibility(View.GONE);
					mTvNotice
							.setText("该手机号码已被注册。\n\n如果您忘记密码，请点击登录页面上的忘记密码，即可立即找回密码。");
					mBtnOK.setVisibility(View.VISIBLE);
					mBtnCommit.setVisibility(View.GONE);
				} else {
					mTvNotice.setText(result.description);
				}
			} else {
				mTvNotice.setText("请稍后再试");
			}
		}
	}

	private class RegisterTask extends
			AsyncTask<RegisterRequest, Void, RegisterResult> {

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(RegisterStep2Activity.this, "请稍后",
						"注册中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		protected RegisterResult doInBackground(RegisterRequest... params) {
			return LoginAccessor.register(RegisterStep2Activity.this, params[0]);
		}

		protected void onPostExecute(RegisterResult result) {
			super.onPostExecute(result);

			// Only the failure path dismisses the progress dialog here; on success it stays up
			// until GetUserInfoTask finishes.
			if (result == null || result.result.equals("0") == false) {
				if (mPd != null) {
					mPd.dismiss();
				}

				// A server description is shown in a dialog; without one a generic toast appears.
				if (result != null && result.description != null) {
					new AlertDialog.Builder(RegisterStep2Activity.this)
							.setCancelable(true).setTitle("提示")
							.setMessage(result.description)
							.setPositiveButton("确定", null).show();
				} else {
					Toast.makeText(RegisterStep2Activity.this, "注册失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			if (mGetUserInfoTask != null) {
				mGetUserInfoTask.cancel(true);
			}
			mGetUserInfoTask = new GetUserInfoTask();
			// The muid from the register response is what GetUserInfoTask fetches the new account
			// with.
			mGetUserInfoTask.execute(result.muid);

			StatApi.onEvent(RegisterStep2Activity.this, "UserLogin");
		}
	}

	private class GetUserInfoTask extends AsyncTask<String, Void, UserInfo> {

		protected UserInfo doInBackground(String... params) {
			return LoginAccessor.getUserInfo(RegisterStep2Activity.this,
					params[0]);
		}

		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// The phone is filled in from the number entered here before saving; the order is save
			// info, set the stats muid, mark logged in, then show the password dialog.
			if (result != null && result.result.equals("0")) {
				result.phone = mPhoneNum;
				// 保存用户信息
				LoginUtil.setUserInfo(RegisterStep2Activity.this, result);
				StatApi.setMuid(result.muid);
				LoginUtil.setLogin(RegisterStep2Activity.this, true);

				// 显示注册成功的提示框
				showSuccessDialog();
			} else if (result != null && result.description != null
					&& !"".equals(result.description)) {
				Toast.makeText(RegisterStep2Activity.this, result.description,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterStep2Activity.this, "注册失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
