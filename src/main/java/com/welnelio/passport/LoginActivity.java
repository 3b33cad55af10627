/*
 * Runs the login screen: it checks that the account is exactly 11 digits and the password is at
 * least six characters, signs in on a background task, then fetches the user profile before
 * finishing. The chain is login → LoginTask → GetUserInfoTask, which stores the profile and token
 * and then either starts a target component or returns RESULT_OK to the caller. Remembered name,
 * password and auto-login choices live in the "LoginParams" preferences and are restored at start,
 * which can start a login at once. A reset dialog runs GetPasswordTask, and a skip mode lets the
 * user leave without signing in through launchForResult.
 */
package com.welnelio.passport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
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
 * Each running task is held in a field so that a new run can cancel the old one and onDestroy can
 * cancel any unfinished work.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Request code for the registration screen; onActivityResult reacts to no other code.
     */
    private static final int REGISTER_IN_LOGIN = 1001;
    private GetUserInfoTask mGetUserInfoTask;
    private LoginTask mLoginTask;
    private GetPasswordTask mGetPasswordTask;
    /**
     * Shared by LoginTask, GetUserInfoTask and GetPasswordTask. LoginTask leaves it open on
     * success so the dialog stays up through the profile fetch, and GetUserInfoTask then dismisses
     * it.
     */
    private ProgressDialog mPd;
    private EditText mEtName;
    private EditText mEtPassword;
    private CheckBox mCheckName;
    private CheckBox mCheckPassword;
    private CheckBox mCheckAutoLogin;
    /**
     * Token from a successful login, kept here until GetUserInfoTask passes it to
     * LoginUtil.setLogin.
     */
    private String mMcipToken;
    /**
     * Static dialog used only by initAddressDBTask; it is set back to null after dismissal so a
     * later run starts from a clean reference.
     */
    private static ProgressDialog progress = null;
    private initAddressDBTask initDBTask;
    
    /**
     * Set only when both the package and class extras are present; it decides whether a successful
     * login starts this component or returns a result to the caller.
     */
    private ComponentName mTargetComponentName;
    /**
     * Opaque payload that is forwarded unchanged, under the same extra key, to the target
     * component or the result intent.
     */
    private String mData;
    
    private boolean isSkip = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.comm_module_login);
        
        // Skip mode comes from the launching intent; the skip row is visible only in that mode.
        isSkip = intent.getBooleanExtra("com.welnelio.shareModule.comm.loginSkip", false);
        if (!isSkip) {
            findViewById(R.id.comm_module_skip_login_lay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.comm_module_skip_login_lay).setVisibility(View.VISIBLE);
        }
        
        String packageName = intent.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
        String className = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
        if (packageName != null && className != null) {
            mTargetComponentName = new ComponentName(packageName, className);
        }
        
        mData = intent.getStringExtra("com.welnelio.shareModule.comm.targetData");
        
        mEtName = (EditText) this.findViewById(R.id.EtName);
        mEtPassword = (EditText) this.findViewById(R.id.EtPassword);
        mCheckName = (CheckBox) this.findViewById(R.id.CheckName);
        mCheckPassword = (CheckBox) this.findViewById(R.id.CheckPassword);
        mCheckAutoLogin = (CheckBox) this.findViewById(R.id.CheckAutoLogin);
        // One listener serves all three boxes, so the dependency rules in checkedListener apply no
        // matter which box changes.
        mCheckName.setOnCheckedChangeListener(checkedListener);
        mCheckPassword.setOnCheckedChangeListener(checkedListener);
        mCheckAutoLogin.setOnCheckedChangeListener(checkedListener);
        
        Button btnLogin = (Button) findViewById(R.id.BtnLogin);
        btnLogin.setOnClickListener(this);
        
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        
        TextView tvGetPassword = (TextView) findViewById(R.id.TvGetPassword);
        tvGetPassword.setOnClickListener(this);
        
        // Runs after the listeners are attached, so restored check states cascade through
        // checkedListener. If auto-login is saved, login starts here, before the database task
        // below is executed.
        getLoginParams();
        
        
        if (isSkip) {
            final TextView title = (TextView) findViewById(R.id.textView1);
            final TextView notice = (TextView) findViewById(R.id.TvNotice);
            final TextView btnSkip = (TextView) findViewById(R.id.TvSkip);
            title.setText(R.string.app_project_name);
            
            // Read once at creation: the value stays 0 until launchForResult writes 1. Until then
            // the notice appears while the password field has focus and hides when focus leaves.
            final int noticeState = getSharedPreferences("com.welnelio.shareModule.comm.loginNotice", Context.MODE_PRIVATE)
                    .getInt("com.welnelio.shareModule.comm.loginNotice", 0);
            mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                public void onFocusChange(View v, boolean hasFocus) {
                    if (noticeState == 0) {
                        if (hasFocus) {
                            notice.setVisibility(View.VISIBLE);
                        } else {
                            notice.setVisibility(View.GONE);
                        }
                    }
                }
            });
            btnSkip.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    launchForResult();
                }
            });
            title.setText(R.string.app_project_name);
            btnSkip.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    launchForResult();
                }
            });
        }
        
        // The common-module database is set up on every creation, with its own blocking progress
        // dialog.
        initDBTask = new initAddressDBTask();
        initDBTask.execute();
    }
    
    /**
     * Restores only values that would pass validation: a name of exactly 11 digits and a password
     * of six or more characters. The empty strings that setLoginParams writes fail both tests, so
     * those boxes stay unchecked. Checking the password box also checks the name box through
     * checkedListener, even when no name was restored.
     */
    private void getLoginParams() {
        SharedPreferences setting = getSharedPreferences("LoginParams",
                Context.MODE_PRIVATE);
        
        String name = setting.getString("name", null);
        if (name != null && name.matches("[0-9]{11}")) {
            mEtName.setText(name);
            mEtName.setSelection(name.length());
            mCheckName.setChecked(true);
        }
        
        String password = setting.getString("password", null);
        if (password != null && password.length() >= 6) {
            mEtPassword.setText(password);
            mEtPassword.setSelection(password.length());
            mCheckPassword.setChecked(true);
        }
        
        boolean bAutoLogin = setting.getBoolean("check", false);
        // Auto-login requires all three conditions; for example, a saved check flag with a
        // five-character password leaves the password box unchecked, so no login starts.
        if (bAutoLogin && mCheckName.isChecked() && mCheckPassword.isChecked()) {
            mCheckAutoLogin.setChecked(true);
            
            login();
        }
    }
    
    public void onClick(View view) {
        
        if (view.getId() == R.id.BtnLogin) {
        
            login();
        } else if (view.getId() == R.id.btnRegister) {
            
            // When this screen was opened from RegisterActivity, finishing returns the user to
            // that screen instead of stacking a second registration screen.
            if ((getIntent() != null) && (getIntent().getStringExtra("Source") != null)
                    && (getIntent().getStringExtra("Source").equals("RegisterActivity"))) {
                finish();
            } else {
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                // Passes on every extra, including the target component and data, so the
                // registration flow receives the same routing.
                registerIntent.putExtras(getIntent());
                startActivityForResult(registerIntent, REGISTER_IN_LOGIN);
            }
        } else if (view.getId() == R.id.TvGetPassword) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout layout1 = (LinearLayout) inflater.inflate(
                    R.layout.comm_module_password_reset, null);
            final EditText txtPhoneNum = (EditText) layout1.findViewById(R.id.txtPhoneNum);
            txtPhoneNum.setText(mEtName.getText());
            txtPhoneNum.setSelection(txtPhoneNum.getText().length());
            
            new AlertDialog.Builder(this).setTitle("提示").setView(layout1)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int whichButton) {
                            
                            final String phoneNum = txtPhoneNum.getText().toString().trim();
                            // Copies the typed number into the main name field before validation,
                            // so a failing check focuses a field that shows the same text.
                            mEtName.setText(phoneNum);
                            mEtName.setSelection(mEtName.getText().length());
                            
                            // invalidName already showed its own toast, so nothing more is needed
                            // in this branch.
                            if (invalidName(phoneNum)) {
                                
                            } else if (!CommTools.isNetworkAvailable(LoginActivity.this)) {
                                // The network problem is not toasted here; it is handed to the
                                // inherited mHandler with what set to Constant.NETWORKUNAVAILABLE.
                                Message msg = new Message();
                                msg.what = Constant.NETWORKUNAVAILABLE;
                                mHandler.sendMessage(msg);
                            } else {
                                // Cancels any earlier reset request so only the latest number's
                                // result is shown.
                                if (mGetPasswordTask != null)
                                    mGetPasswordTask.cancel(true);
                                mGetPasswordTask = new GetPasswordTask();
                                mGetPasswordTask.execute(phoneNum);
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }
    
    /**
     * Called only after a successful login. Unchecked or empty values are overwritten with empty
     * strings instead of being removed, and each key is committed separately. The check flag
     * becomes true only when the box is ticked and both name and password are non-empty.
     */
    private void setLoginParams() {
        SharedPreferences setting = getSharedPreferences("LoginParams",
                Context.MODE_PRIVATE);
        
        String name = mEtName.getText().toString();
        if (mCheckName.isChecked() && !"".equals(name))
            setting.edit().putString("name", name).commit();
        else
            setting.edit().putString("name", "").commit();
        
        String password = mEtPassword.getText().toString();
        if (mCheckPassword.isChecked() && !"".equals(password))
            setting.edit().putString("password", password).commit();
        else
            setting.edit().putString("password", "").commit();
        
        if (mCheckAutoLogin.isChecked() && !"".equals(name) && !"".equals(password))
            setting.edit().putBoolean("check", true).commit();
        else
            setting.edit().putBoolean("check", false).commit();
    }
    
    /**
     * Keeps the boxes consistent: auto-login needs the password, and the password needs the name.
     * Each setChecked on another box re-enters this listener, but CompoundButton does not notify
     * when the state is unchanged, so the cascade stops. For example, ticking auto-login ticks the
     * name box and then the password box, whose callback finds the name already ticked.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            if (view.getId() == R.id.CheckName) {
                if (!isChecked) {
                    mCheckPassword.setChecked(false);
                    mCheckAutoLogin.setChecked(false);
                }
            } else if (view.getId() == R.id.CheckPassword) {
                if (!isChecked) {
                    mCheckAutoLogin.setChecked(false);
                } else {
                    mCheckName.setChecked(true);
                }
            } else if (view.getId() == R.id.CheckAutoLogin) {
                if (isChecked) {
                    mCheckName.setChecked(true);
                    mCheckPassword.setChecked(true);
                }
            }
        }
    };
    
    /**
     * Because of ||, the password is checked only when the name is valid, so at most one
     * validation toast appears. Both checks come before the network check.
     */
    private void login() {
        if (invalidName(mEtName.getText().toString())
                || invalidPassword()) {
            
        } else if (!CommTools.isNetworkAvailable(this)) {
            Message msg = new Message();
            msg.what = Constant.NETWORKUNAVAILABLE;
            mHandler.sendMessage(msg);
        } else {
            if (mLoginTask != null)
                mLoginTask.cancel(true);
            mLoginTask = new LoginTask();
            mLoginTask.execute();
            // The statistics event is recorded when the request starts, whatever its outcome.
            StatApi.onEvent(LoginActivity.this, "UserLogin");
        }
    }
    
    /**
     * Returns true when the name is rejected, and also focuses the field and shows a toast.
     * matches() must cover the whole string, so "1380013800" (10 digits) or "138-0013-8000" fails,
     * while "13800138000" passes.
     */
    private boolean invalidName(String name) {
        boolean invalid = true;
        if (name == null || name.equals("")) {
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
    
    /**
     * The text is not trimmed, so spaces count toward the six-character minimum.
     */
    private boolean invalidPassword() {
        boolean invalid = true;
        String password = mEtPassword.getText().toString();
        if (password.equals("")) {
            mEtPassword.requestFocus();
            Toast.makeText(this, "请填写登录密码", Toast.LENGTH_LONG).show();
        } else if (password.length() < 6) {
            mEtPassword.requestFocus();
            Toast.makeText(this, "登录密码 不少于6位", Toast.LENGTH_LONG).show();
        } else {
            invalid = false;
        }
        return invalid;
    }
    
    /**
     * cancel(true) makes AsyncTask skip onPostExecute, so no callback touches dialogs or finishes
     * the activity after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED)
            mLoginTask.cancel(true);
        if (mGetUserInfoTask != null && mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED)
            mGetUserInfoTask.cancel(true);
        if (mGetPasswordTask != null && mGetPasswordTask.getStatus() != AsyncTask.Status.FINISHED)
            mGetPasswordTask.cancel(true);
        if (initDBTask != null && initDBTask.getStatus() != AsyncTask.Status.FINISHED)
            initDBTask.cancel(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration ends this screen with RESULT_OK as well; any other result code
        // leaves the login screen open.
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
     * The name and password fields are read when the task is constructed on the UI thread, so
     * later edits do not change what is sent.
     */
    private class LoginTask extends AsyncTask<Void, Void, LoginResult> {
        
        String name = mEtName.getText().toString();
        String password = mEtPassword.getText().toString();
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure while showing the dialog is swallowed, and the login request still runs.
            try {
                mPd = ProgressDialog.show(LoginActivity.this, "请稍后", "登录中...");
                // Cancelling the dialog only closes it; the task keeps running and still delivers
                // its result.
                mPd.setCancelable(true);
            } catch (Exception e) {
            }
        }
        
        @Override
        protected LoginResult doInBackground(Void... params) {
            return LoginAccessor.login(LoginActivity.this, name, password);
        }
        
        @Override
        protected void onPostExecute(LoginResult result) {
            super.onPostExecute(result);
            // The string "0" marks success. Any other value, or a null result, dismisses the
            // dialog and shows the server description, or a generic failure message when the
            // description is null or empty.
            if (result != null && result.result.equals("0")) {
                mMcipToken = result.tokenid;
                // Credentials are saved only after the server accepts them, so a failed attempt
                // never overwrites the remembered values.
                setLoginParams();
                if (mGetUserInfoTask != null)
                    mGetUserInfoTask.cancel(true);
                mGetUserInfoTask = new GetUserInfoTask();
                // The muid from the login result becomes args[0] of the profile request.
                mGetUserInfoTask.execute(result.muid);
            } else {
                if (mPd != null)
                    mPd.dismiss();
                if (result != null && result.description != null && !"".equals(result.description)) {
                    Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        
    }
    
    private class GetUserInfoTask extends AsyncTask<String, Void, UserInfo> {
        
        /**
         * Captured at construction and written into the profile after it arrives, because the
         * stored profile needs the phone the user logged in with.
         */
        String phone = mEtName.getText().toString();
        
        @Override
        protected UserInfo doInBackground(String... args) {
            return LoginAccessor.getUserInfo(LoginActivity.this, args[0]);
        }
        
        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if (mPd != null)
                mPd.dismiss();
            if (result != null && result.result.equals("0")) {
                result.phone = phone;
                // The profile is stored first, then the statistics user id is set, and finally the
                // logged-in flag is stored together with the token from LoginTask.
                LoginUtil.setUserInfo(LoginActivity.this, result);
                StatApi.setMuid(result.muid);
                LoginUtil.setLogin(LoginActivity.this, true, mMcipToken);
                
                /**
                 * 进行应用后续跳转
                 */
                if (mTargetComponentName != null) {
                    Intent intent = new Intent();
                    intent.setComponent(mTargetComponentName);
                    if (mData != null) {
                        intent.putExtra("com.welnelio.shareModule.comm.targetData", mData);
                    }
                    // The target is started as a new activity, and this screen then finishes
                    // without setting a result.
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    if (mData != null) {
                        intent.putExtra("com.welnelio.shareModule.comm.targetData", mData);
                    }
                    // With no target, the caller receives RESULT_OK and the forwarded data.
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if (result != null) {
                // On a failed profile fetch the screen stays open, and the server description is
                // shown as it stands.
                Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Requests a password reset for a phone number. On success it clears the remembered password
     * and auto-login, so the next start cannot log in automatically with the old password.
     */
    private class GetPasswordTask extends AsyncTask<String, Void, PasswordResult> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mPd = ProgressDialog.show(LoginActivity.this, "请稍后", "数据处理中...");
                mPd.setCancelable(true);
            } catch (Exception e) {
            }
        }
        
        @Override
        protected PasswordResult doInBackground(String... args) {
            PasswordRequest request = new PasswordRequest();
            // The request is sent with setPwdType set to "1", and args[0] is the trimmed number
            // from the reset dialog.
            request.setPwdType = "1";
            request.phone = args[0];
            return LoginAccessor.setPassword(LoginActivity.this, request);
        }
        
        @Override
        protected void onPostExecute(PasswordResult result) {
            super.onPostExecute(result);
            if (mPd != null)
                mPd.dismiss();
            if (result != null && result.result.equals("0")) {
                SharedPreferences setting = getSharedPreferences("LoginParams",
                        Context.MODE_PRIVATE);
                // Clears the password and check flag in one commit and keeps the remembered name.
                setting.edit().putString("password", "").putBoolean("check", false).commit();
                // Unchecking the password box also unchecks auto-login through checkedListener, so
                // the next line only confirms that state.
                mCheckPassword.setChecked(false);
                mCheckAutoLogin.setChecked(false);
                try {
                    // The server's description is shown in a dialog that the user must dismiss,
                    // and any failure to show it is ignored.
                    new AlertDialog.Builder(LoginActivity.this).setTitle("提示")
                            .setMessage(result.description).setCancelable(true)
                            .setPositiveButton("确定", null).show();
                } catch (Exception e) {
                }
            } else if (result != null && result.description != null) {
                Toast.makeText(LoginActivity.this, result.description, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /*
     * 初始化基础数据库
     */
    class initAddressDBTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate but cancelable, and cancelling it cancels the database
            // task through the listener below.
            progress = ProgressDialog.show(LoginActivity.this, "提示", "正在加载数据...",
                    true);
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                public void onCancel(DialogInterface dialog) {
                    // Cancelling an already finished task has no effect, so the status check only
                    // skips needless calls.
                    if (initAddressDBTask.this.getStatus() != AsyncTask.Status.FINISHED) {
                        initAddressDBTask.this.cancel(true);
                    }
                }
            });
            
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the task produces no result, and only the dialog state
            // changes afterwards.
            CommTools.initCommonModuleDataBase(LoginActivity.this);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The null check covers a dialog that was never created.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }
    }
    
    /**
     * In skip mode the back key leaves through launchForResult and is consumed by returning true.
     * Every other key keeps its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && isSkip) {
            launchForResult();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    public void onBackPressed() {
        // Covers back navigation that arrives here without passing through onKeyDown, so skip mode
        // exits the same way on both paths.
        if (isSkip) {
            launchForResult();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Writes 1 to the notice preference, so later creations no longer show the password notice. It
     * starts the target when one was given, and it always finishes without calling setResult,
     * which leaves the caller with the default RESULT_CANCELED.
     */
    public void launchForResult() {
        getSharedPreferences("com.welnelio.shareModule.comm.loginNotice", Context.MODE_PRIVATE).edit()
                .putInt("com.welnelio.shareModule.comm.loginNotice", 1).commit();
        if (mTargetComponentName != null) {
            Intent intent = new Intent();
            intent.setComponent(mTargetComponentName);
            if (mData != null) {
                intent.putExtra("com.welnelio.shareModule.comm.targetData", mData);
            }
            startActivity(intent);
        }
        finish();
    }
}
