/*
 * Lets a logged-in user change their password. onClick checks the three fields and the network,
 * then builds a PasswordRequest that SetPasswordTask sends off the UI thread. The task first logs
 * in again with the saved phone and the old password to get a ticket, then calls setPassword with
 * that ticket attached. onPostExecute closes the shared progress dialog and reports any error by
 * toast. On success it clears the saved password in the "LoginParams" preferences and closes the
 * screen once the user confirms, while onDestroy cancels an unfinished task and dismisses the
 * dialog.
 */
package com.welnelio.passport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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

// 修改密码
public class PasswordEditActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Current password, new password and its repeat; read only when the commit button is tapped.
     */
    private EditText mEtPassword;
    private EditText mEtPasswordNew;
    private EditText mEtPasswordConfirm;

    /**
     * Kept so a second tap can cancel the earlier request and onDestroy can stop one still
     * running.
     */
    private SetPasswordTask mSetPasswordTask;
    /**
     * Created in SetPasswordTask.onPreExecute and dismissed by onPostExecute or onDestroy,
     * whichever comes first.
     */
    private ProgressDialog mPd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_module_password_edit);
        mEtPassword = (EditText) findViewById(R.id.EtPassword);
        mEtPasswordNew = (EditText) findViewById(R.id.EtPasswordNew);
        mEtPasswordConfirm = (EditText) findViewById(R.id.EtPasswordConfirm);
        Button mBtnCommit = (Button) findViewById(R.id.BtnCommit);
        // Only the commit button gets this listener, so onClick only handles R.id.BtnCommit.
        mBtnCommit.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.BtnCommit) {
            // Checks run in field order and stop at the first failure, focusing that field; each
            // field must be non-empty and at least 6 characters, so "12345" fails with the same
            // length toast for any of the three fields.
            String password = mEtPassword.getText().toString();
            if (password.equals("")) {
                mEtPassword.requestFocus();
                Toast.makeText(this, "请输入原密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (password.length() < 6) {
                mEtPassword.requestFocus();
                Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
                return;
            }
            String passwordNew = mEtPasswordNew.getText().toString();
            if (passwordNew.equals("")) {
                mEtPasswordNew.requestFocus();
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (passwordNew.length() < 6) {
                mEtPasswordNew.requestFocus();
                Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
                return;
            }

            String passwordConfirm = mEtPasswordConfirm.getText().toString();
            if (passwordConfirm.equals("")) {
                mEtPasswordConfirm.requestFocus();
                Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (passwordConfirm.length() < 6) {
                mEtPasswordConfirm.requestFocus();
                Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
                return;
            }

            // Only new and confirm are compared here; the old password is checked by the server
            // inside the task.
            if (!passwordNew.equals(passwordConfirm)) {
                mEtPasswordConfirm.requestFocus();
                Toast.makeText(this, "确认密码输入不一致", Toast.LENGTH_LONG).show();
                return;
            }

            // Without a network the NETWORKUNAVAILABLE message goes to the handler inherited from
            // BaseActivity, and no request is built.
            if (CommTools.isNetworkAvailable(this) == false) {
                // 网络不可用
                Message msg = new Message();
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
                return;
            }

            PasswordRequest req = new PasswordRequest();
            // Every change made from this screen sends the fixed type value "2".
            req.setPwdType = "2";
            req.oldPassword = password;
            req.newPassword = passwordNew;

            // Cancelling before starting again keeps at most one request from this screen in
            // flight; cancel(true) may interrupt the running background thread.
            if (mSetPasswordTask != null) {
                mSetPasswordTask.cancel(true);
            }
            mSetPasswordTask = new SetPasswordTask();
            mSetPasswordTask.execute(req);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast or dialog
        // is raised against the destroyed activity.
        if (mSetPasswordTask != null
                && mSetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSetPasswordTask.cancel(true);
        }
        if (mPd != null) {
            mPd.dismiss();
        }
    }

    private class SetPasswordTask extends
            AsyncTask<PasswordRequest, Void, PasswordResult> {
        /**
         * Set only when the login call returns a non-success code; it stays empty when login
         * returns null, and onPostExecute then shows the generic failure text.
         */
        private String errMsg = "";

        protected void onPreExecute() {
            super.onPreExecute();
            // If the window can't show the dialog the exception is swallowed and mPd keeps its
            // earlier value; cancelable means back hides the dialog but does not stop the task.
            try {
                mPd = ProgressDialog.show(PasswordEditActivity.this, "请稍后",
                        "密码修改中...");
                mPd.setCancelable(true);
            } catch (Exception e) {
            }
        }

        protected PasswordResult doInBackground(PasswordRequest... params) {
            PasswordRequest request = params[0];
            // 先验证原密码
            UserInfo userInfo = LoginUtil.getUserInfo(PasswordEditActivity.this);
            // The old password is checked by a fresh login with the phone from the saved UserInfo;
            // the ticket from that login authorizes the password change.
            LoginResult result = LoginAccessor.login(PasswordEditActivity.this,
                    userInfo.phone, request.oldPassword);
            if (result != null) {
                if (result.result.equals("0")) {
                    // request and params[0] are the same object, so the ticket set here is what
                    // setPassword sends.
                    request.ticket = result.ticket;
                    return LoginAccessor.setPassword(PasswordEditActivity.this,
                            params[0]);
                } else if (result.result.equals("100007")) {
                    errMsg = "原密码错误，请重新输入";
                } else {
                    errMsg = result.description;
                }
            }
            // Null covers both a missing login response and a rejected login; onPostExecute can
            // tell them apart only through errMsg.
            return null;
        }

        protected void onPostExecute(PasswordResult result) {
            super.onPostExecute(result);
            if (mPd != null) {
                mPd.dismiss();
            }
            if (result == null) {
                if (errMsg == null || errMsg.equals("")) {
                    Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PasswordEditActivity.this, errMsg,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (result.result.equals("0")) {
                // 密码修改成功 清除本地密码
                SharedPreferences settings = getSharedPreferences(
                        "LoginParams", Context.MODE_PRIVATE);
                // Blanks the remembered password so the old value under "LoginParams" is not used
                // again; commit() writes at once on the UI thread.
                settings.edit().putString("password", "").commit();
                try {
                    // The screen closes only through the positive button; cancelling the dialog
                    // leaves it open, and a failure to show it is swallowed.
                    new AlertDialog.Builder(PasswordEditActivity.this).setTitle(
                            "提示").setMessage("密码修改成功!").setCancelable(true)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    }).show();
                } catch (Exception e) {
                }
            } else {
                // A non-"0" setPassword result shows the server description when it is non-empty,
                // otherwise the generic retry message.
                if (result.description != null
                        && result.description.equals("") == false) {
                    Toast.makeText(PasswordEditActivity.this,
                            result.description, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
