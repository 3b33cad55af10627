/*
 * Lets a logged-in user edit their stored profile and send the change to the server. onCreate
 * binds the form, and setView fills it from the user info kept by LoginUtil. The card-type picker
 * updates iCardTypeIndex and attaches the ID-card text watcher only for index 0. On submit the
 * fields are validated in order, and a UserInfo is built and passed to ChangeUserInfoTask, which
 * calls LoginAccessor off the UI thread. Only a result code of "0" copies the new values into
 * mUserInfo and saves them locally; any other outcome shows a toast and keeps the form open.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.ChangeUserResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.CheckCetiType;
import com.welnelio.shareModule.utils.IDTextWatcher;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the latest update task; a new submit cancels the previous one, and onDestroy cancels
	 * one that is still running.
	 */
	private ChangeUserInfoTask mChangeUserInfoTask;
	/**
	 * Set by setView only when a user is logged in; submit reads its muid, and a successful update
	 * writes into it.
	 */
	private UserInfo mUserInfo;
	private EditText mEditName, mEditCardNo, mEditMail;
	private TextView mTvCardType;
	private RadioGroup mRadioSex;
	private ProgressDialog mPd;
	private IDTextWatcher mIdCardTextWatcher = null;// 身份证号输入监听
	private String[] cardTypeArray = null;
	/**
	 * -1 means no type has been picked and blocks submit; the value is a position in
	 * cardTypeArray.
	 */
	private int iCardTypeIndex = -1;// 存取证件类型的序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_user_edit);
		mEditName = (EditText) findViewById(R.id.EtName);
		mRadioSex = (RadioGroup) findViewById(R.id.RadioSex);
		cardTypeArray = CommTools.cardTypes;
		mTvCardType = (TextView) findViewById(R.id.TvCardType);
		mEditCardNo = (EditText) findViewById(R.id.EtCardNo);
		mIdCardTextWatcher = new IDTextWatcher(this, mEditCardNo);
		ViewGroup mLayoutCardType = (ViewGroup) findViewById(R.id.LayoutCardType);
		mLayoutCardType.setOnClickListener(this);
		mEditMail = (EditText) findViewById(R.id.EtMail);
		Button btnCommit = (Button) findViewById(R.id.BtnCommit);
		btnCommit.setOnClickListener(this);
		setView();
	}

	private void setView() {
		if (LoginUtil.isLogin(this)) {
			if (LoginUtil.getUserInfo(this) != null) {
				mUserInfo = LoginUtil.getUserInfo(this);
				mEditName.setText(mUserInfo.realname);
				mEditName.setSelection(mUserInfo.realname.length());// 光标在最后
				RadioButton m0 = (RadioButton) findViewById(R.id.radio0);
				RadioButton m1 = (RadioButton) findViewById(R.id.radio1);
				RadioButton m2 = (RadioButton) findViewById(R.id.radio2);
				// Sex "0" checks radio0, "1" checks radio1 and any other value checks radio2; a
				// null sex leaves the group unchecked.
				if (mUserInfo.sex != null) {
					if (mUserInfo.sex.equals("0")) {
						m0.setChecked(true);
					} else if (mUserInfo.sex.equals("1")) {
						m1.setChecked(true);
					} else {
						m2.setChecked(true);
					}

				}

				if (mUserInfo.certificatetype != null
						&& !mUserInfo.certificatetype.equals("")) {
					// certificatetype holds a numeric code: it becomes a label and then a picker
					// position, and position 0 turns on the ID-card watcher.
					mTvCardType.setText(CommTools.getCardName(Integer
							.valueOf(mUserInfo.certificatetype)));
					iCardTypeIndex = CommTools.getCardPosition(mTvCardType
							.getText().toString());
					if (iCardTypeIndex == 0) {
						mEditCardNo.addTextChangedListener(mIdCardTextWatcher);
					} else {
						mEditCardNo
								.removeTextChangedListener(mIdCardTextWatcher);
					}
				}
				if (mUserInfo.certificatecode != null
						&& !mUserInfo.certificatecode.equals("")) {
					mEditCardNo.setText(mUserInfo.certificatecode);
				}

				if (mUserInfo.email != null) {
					mEditMail.setText(mUserInfo.email);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run in this order, and the first failure focuses its field, shows a toast and
		// stops: name empty, name pattern, card type, card number empty, ID-card format, network.
		if (v.getId() == R.id.BtnCommit) {
			// 姓名
			String strRealName = mEditName.getText().toString();// 姓名
			if (strRealName == null || strRealName.equals("")) {
				mEditName.requestFocus();
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// 姓名验证（中文2-10个，或英文2-30个）
			if (!strRealName
					.matches("(^[\u4e00-\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,28}[a-zA-Z]$)")) {
				// Accepts 2–10 characters from the CJK range, or a Latin name that starts and ends
				// with a letter with letters, spaces or slashes between; for example "Li Lei"
				// passes, while "A" and "Li " fail.
				mEditName.requestFocus();
				Toast.makeText(this, "姓名应为2-10个中文字符或2-30个英文字符",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 证件类型
			if (iCardTypeIndex == -1) {
				mTvCardType.requestFocus();
				Toast.makeText(this, "请选择证件类型", Toast.LENGTH_LONG).show();
				return;
			}

			// 证件号码
			String strCardNo = mEditCardNo.getText().toString();
			if ("".equals(strCardNo)) {
				mEditCardNo.requestFocus();
				Toast.makeText(this, "请填写证件号码", Toast.LENGTH_LONG).show();
				return;
			}
			if (iCardTypeIndex == 0) {

				// Only the identity-card type gets a format check; other types accept any
				// non-empty text.
				if (!CheckCetiType.isIdCard(strCardNo)) {
					mEditCardNo.requestFocus();
					Toast.makeText(this, "请填写正确的身份证号", Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			if(!CommTools.isNetworkAvailable(this)){
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}
			UserInfo uInfo = new UserInfo();
			uInfo.muid = mUserInfo.muid;
			uInfo.realname = strRealName;
			// The type code is derived again from the label on screen through
			// CommTools.getCardType.
			uInfo.certificatetype = String.valueOf(CommTools
					.getCardType(mTvCardType.getText().toString()));// 证件类型
			uInfo.certificatecode = mEditCardNo.getText().toString();// 证件号码
			uInfo.email = mEditMail.getText().toString();

			// 性别
			String strSex = "";
			RadioButton m0 = (RadioButton) findViewById(R.id.radio0);
			RadioButton m1 = (RadioButton) findViewById(R.id.radio1);
			RadioButton m2 = (RadioButton) findViewById(R.id.radio2);
			// The checked button's text is mapped back to a code by LoginUtil.getSexId; with no
			// button checked, the empty string is passed.
			int iID = mRadioSex.getCheckedRadioButtonId();
			if (iID == m0.getId()) {
				strSex = m0.getText().toString();
			} else if (iID == m1.getId()) {
				strSex = m1.getText().toString();
			} else if (iID == m2.getId()) {
				strSex = m2.getText().toString();
			}
			uInfo.sex = LoginUtil.getSexId(strSex);

			// Cancelling first means the older task's onPostExecute is not called, so only the
			// latest submit reports back.
			if (mChangeUserInfoTask != null) {
				mChangeUserInfoTask.cancel(true);
			}
			mChangeUserInfoTask = new ChangeUserInfoTask();
			mChangeUserInfoTask.execute(uInfo);

		} else if (v.getId() == R.id.LayoutCardType) {
			// 证件类型选择对话框
			new AlertDialog.Builder(this)
					.setTitle("选择证件类型")
					.setSingleChoiceItems(cardTypeArray, iCardTypeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Picking the current type only closes the dialog; picking a
									// different type clears and focuses the number field and
									// switches the ID-card watcher on or off.
									if (iCardTypeIndex != whichButton) {
										// iCargTypeIndex为0是身份证，这时才需要对其监听
										iCardTypeIndex = whichButton;
										mTvCardType
												.setText(cardTypeArray[iCardTypeIndex]);
										mEditCardNo.setText("");// 清空证件号码
										mEditCardNo.requestFocus();
										if (iCardTypeIndex == 0) {
											mEditCardNo
													.addTextChangedListener(mIdCardTextWatcher);
										} else {
											mEditCardNo
													.removeTextChangedListener(mIdCardTextWatcher);
										}
									}
									dialog.dismiss();
								}
							}).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An unfinished task is cancelled, so AsyncTask skips its onPostExecute after the screen
		// is gone.
		if (mChangeUserInfoTask != null) {
			if (mChangeUserInfoTask.getStatus() != AsyncTask.Status.FINISHED)
				mChangeUserInfoTask.cancel(true);
		}
	}

	private class ChangeUserInfoTask extends
			AsyncTask<UserInfo, Void, ChangeUserResult> {
		private UserInfo newInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A failure to show the dialog is swallowed, so the request still runs; because the
			// dialog is cancelable, dismissing it does not stop the request.
			try {
				mPd = ProgressDialog.show(UserEditActivity.this, "请稍后",
						"资料修改中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected ChangeUserResult doInBackground(UserInfo... params) {
			// newInfo is kept so that onPostExecute copies exactly the values that were sent.
			newInfo = params[0];
			return LoginAccessor.changeUserInfo(UserEditActivity.this, newInfo);
		}

		@Override
		protected void onPostExecute(ChangeUserResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// null means no usable response, "0" means success, and any other result shows the
			// server description when it has text.
			if (result == null) {
				Toast.makeText(UserEditActivity.this, "资料修改失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			// 修改成功
			else if (result.result != null && result.result.equals("0")) {
				mUserInfo.realname = newInfo.realname;
				mUserInfo.certificatecode = newInfo.certificatecode;
				mUserInfo.certificatetype = newInfo.certificatetype;
				mUserInfo.sex = newInfo.sex;
				mUserInfo.email = newInfo.email;
				// The updated profile is saved through LoginUtil, and the OK button of the
				// following dialog closes this screen.
				LoginUtil.setUserInfo(UserEditActivity.this, mUserInfo);
				try {
					new AlertDialog.Builder(UserEditActivity.this).setTitle("提示")
							.setMessage("资料修改成功!").setCancelable(true)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							}).show();
				} catch (Exception e) {

				}
			}
			// 其他错误
			else if (result.description == null || result.description.equals("")) {
				Toast.makeText(UserEditActivity.this, "资料修改失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserEditActivity.this, result.description,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
