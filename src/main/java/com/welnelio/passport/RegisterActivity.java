/*
 * First registration screen: it checks an 11-digit phone number and passes it, with every extra of
 * the launching intent, to RegisterStep2Activity. The login button either opens LoginActivity or
 * simply closes, depending on the action this screen was started with. A RESULT_OK from either
 * child is passed back up and closes this screen too, so the caller learns that registration or
 * login finished.
 */
package com.welnelio.passport;

import android.content.Intent;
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

// 注册
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText mEtPhone;
	private Button mBtnLogin;

	/**
	 * Request codes that let onActivityResult tell which child returned.
	 */
	private final static int REGISTER_STEP2 = 1001;
	private final static int LOGIN_IN_REGISTER = 1002;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_register);
		mEtPhone = (EditText) findViewById(R.id.EtPhone);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		Button mBtnSmsCode = (Button) findViewById(R.id.BtnSmsCode);
		mBtnLogin.setOnClickListener(this);
		mBtnSmsCode.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.BtnSmsCode) {
			// Exactly 11 digits and nothing else: "12345678901" passes, while a 10-digit value or
			// one with a space or "+" fails.
			if (!mEtPhone.getText().toString().matches("[0-9]{11}")) {
				mEtPhone.requestFocus();
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}

			if (CommTools.isNetworkAvailable(this) == false) {
				// 网络不可用
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return;
			}

			Intent intent = new Intent(this, RegisterStep2Activity.class);
			// Copying the incoming extras carries whatever the caller passed on to the later
			// screens.
			intent.putExtras(this.getIntent());
			intent.putExtra("PhoneNum", mEtPhone.getText().toString());
			startActivityForResult(intent, REGISTER_STEP2);
		} else if (v.getId() == R.id.btnLogin) {
			// Only the "com.welnelio.passport.register" action opens LoginActivity from here; in
			// every other case finishing returns to the activity that started this one.
			if (this.getIntent() != null
					&& this.getIntent().getAction() != null
					&& this.getIntent().getAction()
							.equals("com.welnelio.passport.register")) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtras(this.getIntent());
				intent.putExtra("Source", "RegisterActivity");
				startActivityForResult(intent, LOGIN_IN_REGISTER);
			} else {
				finish();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as backing out of a child, leaves this screen open for
		// another try.
		switch (requestCode) {
		case REGISTER_STEP2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case LOGIN_IN_REGISTER:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
