/*
 * Login screen that checks an 11-digit account and a password of at least 6 characters, signs in
 * on a background task, then fetches and stores the user's info before either starting a target
 * activity named in the launch intent or returning RESULT_OK. Saved credentials and the
 * remember-name, remember-password and auto-login checkboxes are kept in the "LoginParams"
 * preferences and restored on create. If all three are restored, sign-in starts at once. When
 * single sign-on is enabled, a stored token is checked first and, if valid, the flow goes straight
 * to fetching user info. LoginTask and SingleLoginTask both hand off to GetUserInfoTask, which
 * shares the progress dialog mPd and dismisses it. A skip mode uses another layout and lets back
 * or skip continue to the target without signing in.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.LoginResult;
import com.welnelio.shareModule.entities.PasswordRequest;
import com.welnelio.shareModule.entities.PasswordResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

/**
 * 登录页面
 **/
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for RegisterActivity; onActivityResult finishes this screen with RESULT_OK when
	 * registration also returns RESULT_OK.
	 */
	private static final int REGISTER_IN_LOGIN = 1001;
	
	private EditText mEtName;
	private EditText mEtPassword;
	private CheckBox mCheckName;
	private CheckBox mCheckPassword;
	private CheckBox mCheckAutoLogin;
	/**
	 * Shared progress dialog. It is shown by SingleLoginTask, LoginTask or GetPasswordTask before
	 * they run, and dismissed by whichever task ends the chain.
	 */
	private ProgressDialog mPd;
	private LoginTask mLoginTask;
	private GetUserInfoTask mGetUserInfoTask;
	private GetPasswordTask mGetPasswordTask;
    private SingleLoginTask mSingleLoginTask;//单点登录任务
    /**
     * Set only when both the package and class extras are present; otherwise a successful login
     * just sets RESULT_OK.
     */
    private ComponentName mTargetComponentName;
    private Bundle mTargetData;
    /**
     * Read from the loginSkip extra; picks the launch layout and sends back and skip presses to
     * launchForResult.
     */
    private boolean isSkip = false;
    
    /**
     * Keeps the checkboxes consistent: remembering the password implies remembering the name, and
     * auto-login implies both. Each setChecked that changes a box re-enters this listener, so
     * checking auto-login checks name and then password, and unchecking name also clears password
     * and auto-login.
     */
    private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId() == R.id.CheckName) {
				if(!isChecked) {
					mCheckPassword.setChecked(false);
					mCheckAutoLogin.setChecked(false);
				}
			}else if(buttonView.getId() == R.id.CheckPassword) {
				if(!isChecked) {
					mCheckAutoLogin.setChecked(false);
				} else {
					mCheckName.setChecked(true);
				}
			}else if(buttonView.getId() == R.id.CheckAutoLogin) {
				if(isChecked) {
					mCheckName.setChecked(true);
					mCheckPassword.setChecked(true);
				} 
			}
		}
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isSkip = intent.getBooleanExtra("com.welnelio.shareModule.comm.loginSkip", false);

        if (!isSkip) {
            setContentView(R.layout.comm_module_login);
        } else {
            setContentView(R.layout.comm_module_loginforlaunch);
        }

        String targetPackageName;
        String targetClassName;
        targetPackageName = intent.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
        targetClassName = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
        // A ComponentName is built only when both strings are non-null; with either missing,
        // mTargetComponentName stays null.
        if(!(targetPackageName == null || targetClassName == null)) {
            mTargetComponentName = new ComponentName(targetPackageName, targetClassName);
        }
        mTargetData = intent.getBundleExtra("com.welnelio.shareModule.comm.targetData");

        // Safe to start before the views are found: onPostExecute is posted to the main thread, so
        // it cannot run until onCreate has returned.
        if(LoginUtil.getSingleSharedPreferences(this)) {
        	// 开启单点登录先联网获取信息
        	mSingleLoginTask = new SingleLoginTask();
        	mSingleLoginTask.execute();
        }

        mEtName = (EditText) findViewById(R.id.EtName);
        mEtPassword = (EditText) findViewById(R.id.EtPassword);
        mCheckName = (CheckBox) findViewById(R.id.CheckName);
        mCheckPassword = (CheckBox) findViewById(R.id.CheckPassword);
        mCheckAutoLogin = (CheckBox) findViewById(R.id.CheckAutoLogin);
        // Listeners are attached before getLoginParams so that restored checks pass through the
        // same rules.
        mCheckName.setOnCheckedChangeListener(checkedListener );
        mCheckPassword.setOnCheckedChangeListener(checkedListener );
        mCheckAutoLogin.setOnCheckedChangeListener(checkedListener );

        Button btnLogin = (Button) findViewById(R.id.BtnLogin);
        btnLogin.setOnClickListener(this);
        TextView tvRegister = (TextView) findViewById(R.id.TvRegister);
		tvRegister.setOnClickListener(this);
		TextView tvGetPassword = (TextView) findViewById(R.id.TvGetPassword);
		tvGetPassword.setOnClickListener(this);
		// May call login() directly, starting LoginTask from within onCreate when auto-login is
		// saved.
		getLoginParams();

        if (isSkip) {
            TextView title = (TextView) findViewById(R.id.textView1);
            final TextView notice = (TextView) findViewById(R.id.TvNotice);
            TextView btnSkip = (TextView) findViewById(R.id.TvSkip);
            title.setText(R.string.app_project_name);
            // Reads 0 until launchForResult stores 1. The notice beside the password field is
            // shown only while that field has focus, and only before the first skip.
            final int loginNotice = getSharedPreferences("com.welnelio.shareModule.comm.loginNotice", Context.MODE_PRIVATE)
                    .getInt("com.welnelio.shareModule.comm.loginNotice", 0);
            mEtPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (loginNotice == 0) {
                        if (hasFocus) {
                            notice.setVisibility(View.VISIBLE);
                        } else {
                            notice.setVisibility(View.GONE);
                        }
                    }

                }
            });
            btnSkip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchForResult();
                }
            });
            title.setText(R.string.app_project_name);
            btnSkip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchForResult();
                }
            });
        }
    }
	
	/** 读取登录参数 */
	private void getLoginParams() {
		// Restores only plausible values: the name must be exactly 11 digits and the password at
		// least 6 characters. For example, the empty string that setLoginParams saves for a
		// forgotten name fails the pattern, so the field stays blank.
		SharedPreferences setting = getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
		String name = setting.getString("name", null);
		if (name!=null && name.matches("[0-9]{11}")) {
			mEtName.setText(name);
			mEtName.setSelection(name.length());
			mCheckName.setChecked(true);
		}
		String password = setting.getString("password", null);
		if (password!=null && password.length()>=6) {
			mEtPassword.setText(password);
			mEtPassword.setSelection(password.length());
			mCheckPassword.setChecked(true);
		}
		boolean bAutoLogin = setting.getBoolean("check", false);
		// Auto-login needs the stored flag plus both restored fields; a saved flag with a cleared
		// password does nothing.
		if(bAutoLogin && mCheckName.isChecked() && mCheckPassword.isChecked()) {
			mCheckAutoLogin.setChecked(true);
			login();
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view .getId()==R.id.BtnLogin) {
			login();
		} else if (view .getId()==R.id.TvRegister) {
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// Passes this screen's launch extras, including any target component, on to
			// registration.
			registerIntent.putExtras(getIntent());
			startActivityForResult(registerIntent, REGISTER_IN_LOGIN);
		} else if(view.getId()==R.id.TvGetPassword) {
			// invalidName shows its own toast and focuses the field, so nothing else is needed on
			// failure.
			if (!invalidName()) {
				if(!CommTools.isNetworkAvailable(this)) {
					Message msg = new Message();
					msg.what = Constant.NETWORKUNAVAILABLE;
					mHandler.sendMessage(msg);
				} else {
					// Any earlier password-reset request is cancelled so that only the latest one
					// reports back.
					if (mGetPasswordTask!=null) {
						mGetPasswordTask.cancel(true);
					}
					mGetPasswordTask = new GetPasswordTask();
					mGetPasswordTask.execute();
				}
			}
		}
	}
	
	/** 存储登录参数 */
	private void setLoginParams() {
		// Forgotten values are stored as empty strings rather than removed. The auto-login flag is
		// stored true only when its box is checked and both fields are non-empty.
		SharedPreferences setting = getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
		String name = mEtName.getText().toString();
		if (mCheckName.isChecked() && !"".equals(name)) {
			setting.edit().putString("name", name).commit();
		} else {
			setting.edit().putString("name", "").commit();
		}
		String password = mEtPassword.getText().toString();
		if (mCheckPassword.isChecked() && !"".equals(password)) {
			setting.edit().putString("password", password).commit();
		} else {
			setting.edit().putString("password", "").commit();
		}
		if(mCheckAutoLogin.isChecked() && !"".equals(name) && !"".equals(password)) {
			setting.edit().putBoolean("check", true).commit();
		} else {
			setting.edit().putBoolean("check", false).commit();
		}
	}
	
	private void login() {
		// Validation runs in order: a bad name stops the check before the password is looked at,
		// so at most one toast is shown.
		if (!invalidName() && !invalidPassword()) {
			if(!CommTools.isNetworkAvailable(this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				// Cancelling the previous task means its onPostExecute will not run, so only the
				// newest attempt can finish the screen.
				if (mLoginTask!=null) {
					mLoginTask.cancel(true);
				}
				mLoginTask = new LoginTask();
				mLoginTask.execute();
				StatApi.onEvent(this, "UserLogin");
			}
		}
	}
	
	/**
	 * Returns true when the name is unusable. An empty name and a name that is not exactly 11
	 * digits each get their own message.
	 */
	private boolean invalidName() {
		boolean invalid = true;
		String name = mEtName.getText().toString();
		if (name==null || name.equals("")) {
			mEtName.requestFocus();
			Toast.makeText(this, "请填写登录账号", Toast.LENGTH_LONG).show();
		} else if (!name.matches("[0-9]{11}")) {
			mEtName.requestFocus();
			Toast.makeText(this, "请填写正确的登录账号", Toast.LENGTH_LONG).show();
		} else {
			invalid = false;
		}
		return invalid;
	}

	private boolean invalidPassword() {
		boolean invalid = true; 
		String password = mEtPassword.getText().toString();
		if(password.equals("")) {
			mEtPassword.requestFocus();
			Toast.makeText(this, "请填写登录密码", Toast.LENGTH_LONG).show();
		} else if(password.length()<6) {
			mEtPassword.requestFocus();
			Toast.makeText(this, "登录密码 不少于6位", Toast.LENGTH_LONG).show();
		} else {
			invalid = false;
		}
		return invalid;
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling running tasks stops their onPostExecute from touching this destroyed
    	// activity's views and dialog.
    	if(mLoginTask!=null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mLoginTask.cancel(true);
    	}
    	if(mGetUserInfoTask!=null && mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mGetUserInfoTask.cancel(true);
    	}
    	if (mGetPasswordTask!=null && mGetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mGetPasswordTask.cancel(true);
    	}
    	//单点登录
    	if (mSingleLoginTask!=null && mSingleLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mSingleLoginTask.cancel(true);
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REGISTER_IN_LOGIN:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 单点登录相关
	 * */
	public static void SingleLogin(Context context) throws Exception {
		if (LoginUtil.getSingleSharedPreferences(context)) {
			String tokenid = LoginUtil.getTokenId(context);
			LoginResult lr = LoginAccessor.checkTokenId(context, tokenid);
			if (lr!=null && lr.result.equals("0")) {
				UserInfo ui = LoginAccessor.getUserInfo(context, lr.muid);
				String phone = LoginAccessor.getPhoneFromMuid(context, lr.muid);
				if (ui!=null && ui.result.equals("0")) {
                	// The phone looked up from the muid replaces the one in the user info before
                	// it is saved.
                	ui.phone = phone;
					LoginUtil.setUserInfo(context, ui);
					LoginUtil.setLogin(context, true);
				}
			}
		}
	}
	
	/**
	 * 单点登录相关的AsyncTask
	 * */
	private class SingleLoginTask extends AsyncTask<Void, Void, LoginResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Showing the dialog is wrapped so that a failure to show it does not stop the
				// task.
				mPd = ProgressDialog.show(LoginActivity.this,"请稍后", "获取大厅登录信息中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}
		
		@Override
		protected LoginResult doInBackground(Void... params) {
			String tokenid = LoginUtil.getTokenId(LoginActivity.this);
			return LoginAccessor.checkTokenId(LoginActivity.this, tokenid);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// On a valid token the dialog stays up and GetUserInfoTask takes over, dismissing it
			// later; otherwise the dialog closes and the login form stays usable.
			if (result!=null && result.result.equals("0")) {
				if (mGetUserInfoTask!=null) {
					mGetUserInfoTask.cancel(true);
				}
				mGetUserInfoTask = new GetUserInfoTask();
				mGetUserInfoTask.execute(new String[]{result.muid});
			} else {
				if (mPd != null) {
					mPd.dismiss();
				}
			}
		}

	}
	
	private class LoginTask extends AsyncTask<Void, Void, LoginResult> {

		/**
		 * Captured when the task is created on the main thread, so the background call uses the
		 * text as it was when login() ran.
		 */
		String name = mEtName.getText().toString();
		String password = mEtPassword.getText().toString();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mPd != null) {
					mPd.dismiss();
				}
				mPd = ProgressDialog.show(LoginActivity.this,"请稍后", "登录中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}
		
		@Override
		protected LoginResult doInBackground(Void... params) {
			return LoginAccessor.login(LoginActivity.this, name, password);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// On success the parameters are saved first. With single sign-on enabled, the hall
			// login is given the new token, and then user info is fetched while the dialog stays
			// open.
			if (result!=null && result.result.equals("0")) {
				setLoginParams();
				if (mGetUserInfoTask!=null) {
					mGetUserInfoTask.cancel(true);
				}
				if(LoginUtil.getSingleSharedPreferences(LoginActivity.this)) {
					LoginUtil.hallLogin(LoginActivity.this, result.tokenid);
				}
				mGetUserInfoTask = new GetUserInfoTask();
				mGetUserInfoTask.execute(new String[]{result.muid});
			} else {
				if (mPd != null) {
					mPd.dismiss();
				}
				// A non-empty server description is shown in preference to the generic failure
				// text.
				if (result!=null && result.description!=null && !"".equals(result.description)) {
					Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class GetUserInfoTask extends AsyncTask<String, Void, UserInfo> {
		/**
		 * Defaults to the typed account. With single sign-on enabled it is replaced by the phone
		 * looked up from the muid, and kept as typed if that lookup throws.
		 */
		String phone = mEtName.getText().toString();
		@Override
		protected UserInfo doInBackground(String... params) {
			if (LoginUtil.getSingleSharedPreferences(LoginActivity.this)) {
				try {
					phone = LoginAccessor.getPhoneFromMuid(LoginActivity.this, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return LoginAccessor.getUserInfo(LoginActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// On result "0" it stores the user info, sets the statistics muid and marks the user
			// logged in. It then either starts the target with the saved extras or returns
			// RESULT_OK, and finishes in both cases.
			if (result!=null && result.result.equals("0")) {
				result.phone = phone;
				LoginUtil.setUserInfo(LoginActivity.this, result);
				StatApi.setMuid(result.muid);
				LoginUtil.setLogin(LoginActivity.this, true);
				if(mTargetComponentName != null) {
					Intent intent = new Intent();
					intent.setComponent(mTargetComponentName);
					if(mTargetData != null) {
						intent.putExtras(mTargetData);
					}
					startActivity(intent);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			} else if (result!=null) {
				Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private class GetPasswordTask extends AsyncTask<Void, Void, PasswordResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(LoginActivity.this,"请稍后", "数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {}
		}

		@Override
		protected PasswordResult doInBackground(Void... params) {
			PasswordRequest request = new PasswordRequest();
			// Asks the server to reset the password for the typed account.
			request.setPwdType = "1";
			request.phone = mEtName.getText().toString();
			return LoginAccessor.setPassword(LoginActivity.this, request);
		}
		
		@Override
		protected void onPostExecute(PasswordResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// After a successful reset the old saved password and auto-login flag are cleared in
			// the preferences. The boxes are unchecked too, and the listener cascade keeps the
			// name box as it was.
			if (result!=null && result.result.equals("0")) {
				SharedPreferences setting = getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
				setting.edit().putString("password", "")
					.putBoolean("check", false).commit();
				mCheckPassword.setChecked(false);
				mCheckAutoLogin.setChecked(false);
				try {
					new AlertDialog.Builder(LoginActivity.this).setTitle("提示")
							.setMessage(result.description)
							.setCancelable(true)
							.setPositiveButton("确定", null)
							.show();
				} catch (Exception e) {}
			} else if (result!=null && result.description!=null) {
				Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// In skip mode back goes to launchForResult. Otherwise the break inside the if is skipped,
		// and control falls through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (isSkip) {
				launchForResult();
				handled = true;
				break;
			}
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Gives the same skip-mode behaviour for back presses that reach onBackPressed.
		if (isSkip) {
			launchForResult();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Stores 1 under the loginNotice key so the password notice is not shown again. It then starts
	 * the target activity, if one was given, without logging in, and finishes without setting a
	 * result.
	 */
	public void launchForResult() {
		getSharedPreferences("com.welnelio.shareModule.comm.loginNotice", Context.MODE_PRIVATE).edit()
				.putInt("com.welnelio.shareModule.comm.loginNotice", 1).commit();

		if (mTargetComponentName != null) {
			Intent intent = new Intent();
			intent.setComponent(mTargetComponentName);
			if (mTargetData != null) {
				intent.putExtras(mTargetData);
			}
			startActivity(intent);
		}


		finish();
	}
}
