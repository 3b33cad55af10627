/*
 * Lets a logged-in user edit their profile: real name, nickname, sex, certificate type and number,
 * and email. The form is prefilled from the info stored through LoginUtil. The Source extra picks
 * one of two modes: arriving from the register step-2 screen shows a dismiss button and reads an
 * optional target component and bundle, while the other mode hides that button. On commit the
 * fields are checked in order, then a ChangeUserInfoTask sends a new UserInfo in the background,
 * and on a "0" result the stored info is updated. Dismiss, back and the success dialog all leave
 * through startResultActivity.
 */
package com.welnelio.passport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.ChangeUserResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.CheckCetiType;
import com.welnelio.shareModule.utils.IDTextWatcher;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserEditActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTvTitle;
	private Button mBtnDismiss;

	private EditText mEditName;
	private EditText mEditCardNo;
	private EditText mEditMail;
	private Button mBtnCommit;
	private TextView mTvCardType;
	private ViewGroup mViewCardType;
	private EditText mTxtNickName;
	private TextView mTvUserName;
	private RadioGroup mRadioSex;
	
	/**
	 * Attached to the card number field only while the type at index 0 (the one checked with
	 * isIdCard) is chosen; setView and the card-type dialog add or remove it.
	 */
	private IDTextWatcher mIdCardTextWatcher = null;

	private String[] cardTypeArray = null;
	/**
	 * Position of the chosen card type in cardTypeArray; -1 means none, which blocks commit and
	 * opens the chooser with nothing checked.
	 */
	private int iCardTypeIndex = -1;

	/**
	 * Loaded in setView; commit reads its muid, and on success the task writes the edited fields
	 * back into it before saving.
	 */
	private UserInfo mUserInfo;

	private ProgressDialog mPd;

	/**
	 * Set only in register mode and only when both package and class extras are present; otherwise
	 * startResultActivity falls back to setResult.
	 */
	private ComponentName mTargetComponentName;
	private Bundle mTargetData;

	private final int SOURCE_REGISTER_STEP2 = 0; // 来自于注册步骤2的点击事件
	private final int SOURCE_USER_INFO = 1; // 来自于用户信息页面

	/**
	 * Set once in onCreate: a missing Source extra, or any value other than
	 * "RegisterStep2Activity", gives the user-info mode.
	 */
	private int mStartFrom;// 0 来自于注册步骤2的点击事件，1 来自于用户信息页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.comm_module_user_edit);
		Intent intent = getIntent();
		if (intent.getStringExtra("Source") != null
				&& intent.getStringExtra("Source").equals("RegisterStep2Activity")) {
			mStartFrom = SOURCE_REGISTER_STEP2;
		} else {
			mStartFrom = SOURCE_USER_INFO;
		}
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnDismiss = (Button) findViewById(R.id.btnDismiss);
		mEditName = (EditText) findViewById(R.id.EtName);
		mRadioSex = (RadioGroup) findViewById(R.id.RadioSex);
		mBtnDismiss = (Button) findViewById(R.id.btnDismiss);

		// Labels for the card-type chooser; iCardTypeIndex indexes this array.
		cardTypeArray = CommTools.cardTypes;

		mTvCardType = (TextView) findViewById(R.id.TvCardType);
		mEditCardNo = (EditText) findViewById(R.id.EtCardNo);
		// 给输入身份证号码添加检测器
		mIdCardTextWatcher = new IDTextWatcher(this, mEditCardNo);
		
		mEditMail = (EditText) findViewById(R.id.EtMail);
		mBtnCommit = (Button) findViewById(R.id.BtnCommit);

		mViewCardType = (ViewGroup) findViewById(R.id.LayoutCardType);

		mTxtNickName = (EditText) findViewById(R.id.txtNickName);

		mTvUserName = (TextView) findViewById(R.id.tvUserName);

		// Register mode reads the return target and shows the dismiss button; user-info mode hides
		// it.
		if (mStartFrom == SOURCE_REGISTER_STEP2) {
			String pkg = intent
					.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
			String clz = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
			if (pkg != null && clz != null) {
				mTargetComponentName = new ComponentName(pkg, clz);
			}
			mTargetData = intent.getBundleExtra("com.welnelio.shareModule.comm.targetData");

			mTvTitle.setText("完善资料");
			mBtnDismiss.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setText("编辑我的资料");
			mBtnDismiss.setVisibility(View.GONE);
		}

		mBtnCommit.setOnClickListener(this);
		mBtnDismiss.setOnClickListener(this);
		mViewCardType.setOnClickListener(this);
		
		// Runs after every view is found, since it fills them.
		setView();
	}

	private void setView() {
		// Fields are filled only when a user is logged in and stored info exists; otherwise the
		// form stays empty and iCardTypeIndex stays -1.
		if (LoginUtil.isLogin(this)) {
			if (LoginUtil.getUserInfo(this) != null) {
				mUserInfo = LoginUtil.getUserInfo(this);

				mTvUserName.setText(mUserInfo.phone);

				mEditName.setText(mUserInfo.realname);
				// Moves the cursor to the end of the loaded text.
				mEditName.setSelection(mUserInfo.realname.length());
				mTxtNickName.setText(mUserInfo.nickname);
				mTxtNickName.setSelection(mUserInfo.nickname.length());
				RadioButton mRadio0 = (RadioButton) findViewById(R.id.radio0);
				RadioButton mRadio1 = (RadioButton) findViewById(R.id.radio1);
				RadioButton mRadio2 = (RadioButton) findViewById(R.id.radio2);
				// Sex codes "0" and "1" check radio0 and radio1, and any other non-null value
				// checks radio2; null leaves the group as laid out.
				if (mUserInfo.sex != null) {
					if (mUserInfo.sex.equals("0")) {
						mRadio0.setChecked(true);
					} else if (mUserInfo.sex.equals("1")) {
						mRadio1.setChecked(true);
					} else {
						mRadio2.setChecked(true);
					}
				}

				if (mUserInfo.certificatetype != null
						&& !mUserInfo.certificatetype.equals("")) {
					// The stored type is a numeric code: it becomes a display name, and that name
					// is mapped back to a position so the index matches the chooser list.
					mTvCardType.setText(CommTools.getCardName(Integer
							.valueOf(mUserInfo.certificatetype)));

					iCardTypeIndex = CommTools.getCardPosition(mTvCardType.getText().toString());
					if (iCardTypeIndex == 0) {
						// 添加身份证检测器
						mEditCardNo.addTextChangedListener(mIdCardTextWatcher);
					} else {
						// 否则，则直接释放
						mEditCardNo.removeTextChangedListener(mIdCardTextWatcher);
					}
				}

				// The watcher is attached before this setText, so for type index 0 the loaded
				// number also goes through it.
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
		// Dismiss leaves without sending anything.
		if (v.getId() == R.id.btnDismiss) {
			startResultActivity();
		} else if (v.getId() == R.id.BtnCommit) {
			// Checks run in the order name, card type, card number, then network; the first
			// failure focuses its field, shows a toast and returns before any request.
			String name = mEditName.getText().toString();
			if (name != null && !name.equals("")) {
				// Accepts either 2 to 10 characters from the 一–龥 range, or 2 to 30 Latin
				// characters that start and end with a letter and may hold spaces or slashes
				// inside; "Li Ming" passes, while "Li " fails on its trailing space.
				if (!name.matches("(^[一-龥]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,28}[a-zA-Z]$)")) {
					mEditName.requestFocus();
					Toast.makeText(this, "姓名应为2-10个字符", Toast.LENGTH_LONG)
							.show();
					return;
				}
			} else {
				mEditName.requestFocus();
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			
			if(iCardTypeIndex == -1){
				mTvCardType.requestFocus();
				Toast.makeText(this, "请选择证件类型", Toast.LENGTH_LONG).show();
				return;
			}

			String cardNo = mEditCardNo.getText().toString();
			if ("".equals(cardNo)) {
				mEditCardNo.requestFocus();
				Toast.makeText(this, "请填写证件号码", Toast.LENGTH_LONG).show();
				return;
			} else if(iCardTypeIndex == 0 && !CheckCetiType.isIdCard(cardNo)){
				mEditCardNo.requestFocus();
				Toast.makeText(this, "请填写正确的身份证号", Toast.LENGTH_LONG).show();
				return;
			}

			// With no network, NETWORKUNAVAILABLE is posted to the inherited mHandler and nothing
			// is sent.
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}
			
			// A fresh object is built instead of editing mUserInfo, so the cached info changes
			// only after the server accepts.
			UserInfo newInfo = new UserInfo();

			newInfo.muid = mUserInfo.muid;
			newInfo.realname = name;
			newInfo.nickname = mTxtNickName.getText().toString();
			final String cardName = mTvCardType.getText().toString();
			// The type code comes from the label on screen, so it follows the last dialog choice
			// or the loaded value.
			newInfo.certificatetype = String.valueOf(CommTools
					.getCardType(cardName));
			newInfo.certificatecode = mEditCardNo.getText().toString();
			newInfo.email = mEditMail.getText().toString();
			String sex = "";
			RadioButton mRadio0 = (RadioButton) findViewById(R.id.radio0);
			RadioButton mRadio1 = (RadioButton) findViewById(R.id.radio1);
			RadioButton mRadio2 = (RadioButton) findViewById(R.id.radio2);
			// Sex is taken from the checked button's label and turned into a code by getSexId;
			// with nothing checked an empty string is passed.
			int checkId = mRadioSex.getCheckedRadioButtonId();
			if (checkId == mRadio0.getId()) {
				sex = mRadio0.getText().toString();
			} else if (checkId == mRadio1.getId()) {
				sex = mRadio1.getText().toString();
			} else if (checkId == mRadio2.getId()) {
				sex = mRadio2.getText().toString();
			}
			newInfo.sex = LoginUtil.getSexId(sex);

			// Cancels any earlier request, so only the latest submit delivers a result through
			// onPostExecute.
			if (mChangeUserInfoTask != null) {
				mChangeUserInfoTask.cancel(true);
			}
			mChangeUserInfoTask = new ChangeUserInfoTask();
			mChangeUserInfoTask.execute(newInfo);
		} else if (v.getId() == R.id.LayoutCardType) {
			// The chooser opens at the current index. Picking a new type clears the card number
			// and swaps the watcher; picking the same type only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("选择证件类型")
					.setSingleChoiceItems(cardTypeArray, iCardTypeIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (iCardTypeIndex != whichButton) {
										iCardTypeIndex = whichButton;
										mTvCardType
												.setText(cardTypeArray[iCardTypeIndex]);
										mEditCardNo.setText("");
										mEditCardNo.requestFocus();
										
										if (iCardTypeIndex == 0) {
											// 添加身份证检测器
											mEditCardNo.addTextChangedListener(mIdCardTextWatcher);
										} else {
											// 否则，则直接释放
											mEditCardNo.removeTextChangedListener(mIdCardTextWatcher);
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
		// Cancels an unfinished request so its onPostExecute does not run after the activity is
		// destroyed.
		if (mChangeUserInfoTask != null
				&& mChangeUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mChangeUserInfoTask.cancel(true);
		}
	}

	private class ChangeUserInfoTask extends
			AsyncTask<UserInfo, Void, ChangeUserResult> {

		/**
		 * Kept from doInBackground so that onPostExecute can copy the submitted values into
		 * mUserInfo.
		 */
		private UserInfo newInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Failures showing the dialog are swallowed, so the request still runs.
			try {
				mPd = ProgressDialog.show(UserEditActivity.this, "请稍后", "资料修改中...");
				// Cancelling only closes the dialog; the task keeps running.
				mPd.setCancelable(true);
			} catch (Exception e) {

			}
		}

		@Override
		protected ChangeUserResult doInBackground(UserInfo... params) {
			newInfo = params[0];
			// Runs off the main thread; a null result is reported as a failure in onPostExecute.
			return LoginAccessor.changeUserInfo(UserEditActivity.this, newInfo);
		}

		@Override
		protected void onPostExecute(ChangeUserResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			if (result == null) {
				Toast.makeText(UserEditActivity.this, "资料修改失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// Only a result code of "0" counts as success; any other or missing code shows the
				// server description, or a generic message when that is empty.
				if (result.result == null || !result.result.equals("0")) {
					if (result.description != null
							&& !result.description.equals("")) {
						Toast.makeText(UserEditActivity.this,
								result.description, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserEditActivity.this, "资料修改失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Copies the edited fields into the cached info and saves it, so screens
					// reading LoginUtil see the change; phone and muid are left as they were.
					mUserInfo.realname = newInfo.realname;
					mUserInfo.certificatecode = newInfo.certificatecode;
					mUserInfo.certificatetype = newInfo.certificatetype;
					mUserInfo.sex = newInfo.sex;
					mUserInfo.email = newInfo.email;
					mUserInfo.nickname = newInfo.nickname;
					LoginUtil.setUserInfo(UserEditActivity.this, mUserInfo);

					try {
						// On success the screen closes only when the user taps the positive
						// button.
						new AlertDialog.Builder(UserEditActivity.this)
								.setTitle("提示")
								.setMessage("资料修改成功!")
								.setCancelable(true)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												startResultActivity();
											}
										}).show();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	private ChangeUserInfoTask mChangeUserInfoTask;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startResultActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the stored target with its extras, or else sets RESULT_OK; both paths then finish.
	 */
	public void startResultActivity() {
		if (mTargetComponentName != null) {
			Intent intent = new Intent();
			intent.setComponent(mTargetComponentName);
			if (mTargetData != null) {
				intent.putExtras(mTargetData);
			}
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
}
