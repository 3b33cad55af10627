/*
 * Collects a feedback message, an optional name and an 11-digit phone number, checks them in
 * onClick, and posts them to the feedback URL on a background task. onCreate connects the content
 * field to textWatcher, which caps it at FD_CONTENT_LENGTH characters, and connects the submit
 * button to onClick. FeedbackTask builds the request parameters in doInBackground and shows
 * success or failure in onPostExecute, where a success dialog closes the screen. Entering exactly
 * *#*#mobiletest#*#* as the content shows build details instead of submitting. Most dialogs and
 * toasts appear only when the inherited mShowDialog flag is set.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.PhoneUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mFdName;
	private EditText mFdPhone;
	private EditText mFdContent;
	private TextView mTvDesc;
	private final int FD_CONTENT_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_user_feedback);

		mFdName = (EditText) findViewById(R.id.EditName);
		mFdPhone = (EditText) findViewById(R.id.EditPhone);
		mFdContent = (EditText) findViewById(R.id.EditContent);
		mTvDesc = (TextView) findViewById(R.id.tvDesc);
		Button submit = (Button) findViewById(R.id.BtnSubmit);
		String desc = "欢迎您提出宝贵的意见与建议，您留下的每个字都将用来改善我们的产品，十分感谢您的支持！";
		mTvDesc.setText(desc);

		mFdContent.addTextChangedListener(textWatcher);
		submit.setOnClickListener(this);

		TextView tvBottom = (TextView) findViewById(R.id.tvServicePhone);
		// Numbers in the hotline text become tappable links unless Constant.isUnsupportPhone()
		// returns true.
		if (!Constant.isUnsupportPhone()) {
			tvBottom.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		}
		tvBottom.setText("投诉热线：" + getString(R.string.support_phone));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSubmit:
			// Whitespace-only content counts as empty: "   " trims to "" and raises the alert even
			// when mShowDialog is off.
			if ((mFdContent.getText().length() <= 0 && mShowDialog)
					|| mFdContent.getText().toString().trim().equals("")) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("内容不可为空")
						.setPositiveButton(android.R.string.ok, null).show();

			} else {
				Log.d("***", "***" + mFdContent.getText());
				// Hidden test code: shows the install channel and version code
				if (mFdContent.getText().toString()
						.equals("*#*#mobiletest#*#*")) {
					String msg = "下载渠道：";
					try {
						Bundle md = getPackageManager().getApplicationInfo(
								getPackageName(),
								PackageManager.GET_META_DATA).metaData;
						if (md != null) {
							// Bundle.getInt returns 0 when STAT_AGENT is absent, so a missing key
							// gets the same label as the value 0; any value other than 0 or 1 adds
							// no label.
							String agent = String.valueOf(md.getInt("STAT_AGENT"));
							if (agent.equals("0"))
								msg += "预装";
							else if (agent.equals("1"))
								msg += "下载";
						}
						int versionCode = getPackageManager().getPackageInfo(
								getPackageName(), 0).versionCode;
						msg += "\n\n" + "VersionCode：" + versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (mShowDialog)
						new AlertDialog.Builder(this).setTitle("提示")
								.setMessage(msg)
								.setPositiveButton(android.R.string.ok, null)
								.show();
				} else if (!mFdPhone.getText().toString()
						.matches("[0-9]{11}")) {
					// Reached when the phone is not exactly 11 digits, and an empty field fails
					// this test too, so a phone number is required before submitting.
					mFdPhone.requestFocus();
					if (mShowDialog)
						Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG)
								.show();
				}
				else {
					// An AsyncTask instance can run only once, so each tap that passes validation
					// creates a new one.
					FeedbackTask task = new FeedbackTask();
					task.execute();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the feedback off the main thread; the progress dialog opened in onPreExecute is
	 * dismissed in onPostExecute.
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String> {
		private AlertDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog)
				dialog = ProgressDialog.show(UserFeedbackActivity.this, "提示",
						"留言提交中，请稍后...");
		}

		@Override
		protected String doInBackground(Void... params) {

			// Keys are sent as written; userName and userPhone are added only for non-empty
			// fields, and version is left out if the package lookup fails.
			HashMap<String, String> hparams = new HashMap<String, String>();
			String url = getResources().getString(R.string.user_feedback_url);
			hparams.put("appName", getString(R.string.app_project_name));
			hparams.put("platForm", "android");
			hparams.put("UDID", PhoneUtil.getEsn(UserFeedbackActivity.this));
			hparams.put("extend", PhoneUtil.getImsi(UserFeedbackActivity.this));
			hparams.put("messageContent", mFdContent.getText().toString());
			if (mFdName.getText().length() > 0) {
				hparams.put("userName", mFdName.getText().toString());
			}
			if (mFdPhone.getText().length() > 0) {
				hparams.put("userPhone", mFdPhone.getText().toString());
			}
			try {
				hparams.put(
						"version",
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String jsonString = null;
			// Any exception from the request is caught here and null is returned, which
			// onPostExecute treats as a failure.
			try {
				jsonString = HttpHelper.doRequestForString(
						UserFeedbackActivity.this, url, HttpHelper.HTTP_POST, hparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("***", "**jsonString = " + jsonString);
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success requires a JSON object whose resultcode is exactly "00": {"resultcode":"00"}
			// succeeds, while "01", a missing key, unparsable text, null or an empty string all
			// show the failure message.
			boolean isSuccess = false;
			if (result != null && !"".equals(result)) {
				try {
					JSONObject objresult = new JSONObject(result);
					if (objresult.has("resultcode")) {
						String ret = objresult.optString("resultcode");
						if ("00".equals(ret)) {
							isSuccess = true;
						} else {
							isSuccess = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isSuccess && mShowDialog) {
				new AlertDialog.Builder(UserFeedbackActivity.this)
						.setTitle("提示")
						.setMessage("谢谢您的反馈，我们会尽快处理！")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								}).show();

			} else if (mShowDialog) {
				new AlertDialog.Builder(UserFeedbackActivity.this)
						.setTitle("提示").setMessage("对不起，反馈失败，请稍后再试！")
						.setPositiveButton(android.R.string.ok, null).show();
			}
			dialog.dismiss();
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting from s calls afterTextChanged again, but the length is then exactly
			// FD_CONTENT_LENGTH, so the check stops there. For example, pasting text that reaches
			// 520 characters removes the characters at indices 500 to 519.
			if (s.length() > FD_CONTENT_LENGTH) {
				s.delete(FD_CONTENT_LENGTH, s.length());
				if (mShowDialog)
					Toast.makeText(UserFeedbackActivity.this, "不可超过500字",
							Toast.LENGTH_SHORT).show();
			}
		}
	};
}
