/*
 * Registers a phone number with an SMS code, then logs the user in. The SMS button checks for 11
 * digits and runs GetSmsCodeTask; commit checks the phone and code, makes a random six-digit
 * initial password and runs RegisterTask. A successful registration chains into GetUserInfoTask
 * with the returned muid, which stores the user info, sets the login flag and shows the password
 * in a dialog. Closing that dialog forwards to an optional target activity named in the intent
 * extras, sets RESULT_OK and finishes. RegisterTask opens the shared progress dialog mPd, and
 * GetUserInfoTask closes it on the success path.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.RegisterRequest;
import com.welnelio.shareModule.entities.RegisterResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.security.SecureRandom;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialog mPd;
	private RegisterTask mRegisterTask;
	private EditText mEtPhone;
	private EditText mEtSmsCode;
	private GetUserInfoTask mGetUserInfoTask;
	private GetSmsCodeTask mGetSmsCodeTask;
	/**
	 * Built only when both the package and class extras are present; when null,
	 * startResultActivity just sets RESULT_OK and launches nothing.
	 */
	private ComponentName mTargetComponentName;
	/**
	 * Extras copied onto the forwarded intent; may be null.
	 */
	private Bundle mTargetData;
	private AlertDialog ad;
	/**
	 * Generated on commit, sent in the request and shown later in the success dialog.
	 */
	private String mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_register);
		Intent intent = getIntent();
		String pn = intent.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
		String cn = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
		if(pn != null && cn != null) {
			mTargetComponentName = new ComponentName(pn, cn);
		}
		mTargetData = intent.getBundleExtra("com.welnelio.shareModule.comm.targetData");
		mEtPhone = (EditText)findViewById(R.id.EtPhone);
		mEtSmsCode = (EditText)findViewById(R.id.EtSmsCode);
        Button btnLogin = (Button)findViewById(R.id.BtnCommit);
        btnLogin.setOnClickListener(this);
        Button btnSmsCode = (Button)findViewById(R.id.BtnSmsCode);
        btnSmsCode.setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.BtnCommit) {
			String phone = mEtPhone.getText().toString();
			// Commit validates with CommTools.isValidPhoneNum, while the SMS button uses its own
			// 11-digit pattern.
			if(!CommTools.isValidPhoneNum(phone)) {
				mEtPhone.requestFocus();
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			
			String checkCode = mEtSmsCode.getText().toString();
			if(checkCode.equals("")) {
				mEtSmsCode.requestFocus();
				Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_LONG).show();
				return;
			}
			if(!CommTools.isNetworkAvailable(RegisterActivity.this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}
			
			RegisterRequest req = new RegisterRequest();
			req.phone = phone;
			req.checkMobileId = checkCode;
			// initial password: six random digits, shown when the registration succeeds
			mPassword = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			req.password = mPassword;
			
			if(mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(req);
			
			// The UserRegister event is recorded when the request starts, not when it succeeds.
			StatApi.onEvent(this, "UserRegister");
		} else if(v.getId() == R.id.BtnSmsCode){
			String phone = mEtPhone.getText().toString();
			// The whole string must be exactly 11 ASCII digits, so spaces or a leading + are
			// rejected.
			if(!phone.matches("[0-9]{11}")) {
				mEtPhone.requestFocus();
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if(!CommTools.isNetworkAvailable(RegisterActivity.this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}
			if(mGetSmsCodeTask != null) {
				mGetSmsCodeTask.cancel(true);
			}
			mGetSmsCodeTask = new GetSmsCodeTask();
			mGetSmsCodeTask.execute(mEtPhone.getText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task still running is cancelled so its onPostExecute does not run after the
		// activity is gone.
		if(mRegisterTask != null && mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRegisterTask.cancel(true);
		}
		if(mGetUserInfoTask != null && mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetUserInfoTask.cancel(true);
		}
		if(mGetSmsCodeTask != null && mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetSmsCodeTask.cancel(true);
		}
	}

	private class RegisterTask extends AsyncTask<RegisterRequest, Void, RegisterResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(RegisterActivity.this, "请稍后", "注册中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}

		@Override
		protected com.welnelio.shareModule.entities.RegisterResult doInBackground(
				RegisterRequest... params) {
			return LoginAccessor.register(RegisterActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(
				com.welnelio.shareModule.entities.RegisterResult result) {
			super.onPostExecute(result);
			// Failure means no response or any result other than "0"; the dialog is closed here
			// because the success path leaves it open for GetUserInfoTask.
			if(result == null || !result.result.equals("0")){
				if(mPd != null) {
					mPd.dismiss();
				}
				
				// A server description is shown in a dialog; without one, a generic toast appears.
				if(result != null && result.description != null) {
					new AlertDialog.Builder(RegisterActivity.this)
					.setCancelable(true)
					.setTitle("提示")
					.setMessage(result.description)
					.setPositiveButton("确定", null)
					.show();
				} else {
					Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			
			if(mGetUserInfoTask != null) {
				mGetUserInfoTask.cancel(true);
			}
			mGetUserInfoTask = new GetUserInfoTask();
			// The muid from the registration result keys the user-info lookup, and the UserLogin
			// event is recorded as soon as that lookup starts.
			mGetUserInfoTask.execute(result.muid);
			
			StatApi.onEvent(RegisterActivity.this, "UserLogin");
		}
	}
	
	/**
	 * Has no onPreExecute: it runs under the progress dialog that RegisterTask opened and closes
	 * it in onPostExecute.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Void, UserInfo> {
		@Override
		protected com.welnelio.shareModule.entities.UserInfo doInBackground(
				String... params) {
			return LoginAccessor.getUserInfo(RegisterActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(
				com.welnelio.shareModule.entities.UserInfo result) {
			super.onPostExecute(result);
			if(mPd != null) {
				mPd.dismiss();
			}
			// On success the phone number typed in the field is stored with the user info, the
			// stat API gets the muid, and the login flag is set before the password dialog
			// appears.
			if(result != null && result.result.equals("0")) {
				result.phone = mEtPhone.getText().toString();
				LoginUtil.setUserInfo(RegisterActivity.this, result);
				StatApi.setMuid(result.muid);
				LoginUtil.setLogin(RegisterActivity.this, true);
				
				showSuccessDialog();
			} else if(result != null && result.description != null && !"".equals(result.description)) {
				Toast.makeText(RegisterActivity.this, result.description, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class GetSmsCodeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(RegisterActivity.this, "请稍后", "短信验证码获取中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the description text of the SMS response is passed on, and it is what the user
			// sees.
			return LoginAccessor.getSmsCode(RegisterActivity.this, params[0]).description;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(mPd != null) {
				mPd.dismiss();
			}
			// Any non-empty description is shown in a dialog whatever the outcome; empty or null
			// gives a retry toast.
			if(result != null && !result.equals("")) {
				new AlertDialog.Builder(RegisterActivity.this)
					.setCancelable(true)
					.setTitle("提示")
					.setMessage(result)
					.setPositiveButton("确定", null)
					.show();
			} else {
				Toast.makeText(RegisterActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The OK button, the cancel listener and the dismiss listener all call startResultActivity,
	 * and a single close can fire more than one of them, for example a button press followed by a
	 * dismiss.
	 */
	public void showSuccessDialog() {
		ad = new AlertDialog.Builder(this)
				.setTitle("注册成功")
				.setMessage("小贴士：用户登录初始化密码为" + mPassword + ",您可要进入用户中心进行密码的修改")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startResultActivity();
						
					}
				})
				.create();
		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				startResultActivity();
			}
		});
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				startResultActivity();
				
			}
		});
		ad.show();
	}
	
	public void startResultActivity() {
		// button/cancel and dismiss both land here; only act once
		if(isFinishing()) {
			return;
		}
		if(mTargetComponentName != null) {
			Intent intent = new Intent();
			intent.setComponent(mTargetComponentName);
			if(mTargetData != null) {
				intent.putExtras(mTargetData);
			}
			startActivity(intent);
			// RESULT_OK is set after the target is launched; the caller gets RESULT_OK on both
			// branches.
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_OK);
		}
		// After this call isFinishing() is true, so a second callback from the dialog returns at
		// the guard above.
		finish();
	}
}
