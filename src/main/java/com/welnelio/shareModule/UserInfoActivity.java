/*
 * Shows the logged-in user's stored profile, with buttons that open the password and profile edit
 * screens. onResume runs every time the screen returns, so edits made elsewhere are reloaded
 * through setView. When LoginUtil reports no login or no stored UserInfo, onResume opens
 * LoginActivity with this screen's package and class name as extras, then finishes.
 */
package com.welnelio.shareModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserInfoActivity extends BaseActivity {
	private TextView mTvName;
	private TextView mTvSex;
	private TextView mTvMail;
	private TextView mTvCardNo;
	private TextView mTvCardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_user_info);
		mTvName = ((TextView) findViewById(R.id.TvName));
		mTvSex = ((TextView) findViewById(R.id.TvSex));
		mTvCardType = ((TextView) findViewById(R.id.TvCardType));
		mTvCardNo = ((TextView) findViewById(R.id.TvCardNo));
		mTvMail = ((TextView) findViewById(R.id.TvMail));

		Button mChangePwd = (Button) findViewById(R.id.BtnPwd);
		mChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserInfoActivity.this,
						PasswordEditActivity.class));
			}
		});
		Button mEditInfo = (Button) findViewById(R.id.BtnEdit);
		mEditInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserInfoActivity.this,
						UserEditActivity.class));
			}
		});
	}

	/**
	 * Fills the text views from LoginUtil.getUserInfo. A null or empty sex, and a null certificate
	 * code or email, leave those views' current text in place, while a missing certificate type
	 * clears its view.
	 */
	private void setView() {
		if (LoginUtil.isLogin(this)) {
			if (null != LoginUtil.getUserInfo(this)) {
				UserInfo info = LoginUtil.getUserInfo(this);
				mTvName.setText(info.realname);
				if ((info.sex != null) && (!info.sex.equals(""))) {
					mTvSex.setText(LoginUtil.getSex(info.sex));
				}
				// certificatetype holds a numeric code; it is parsed with Integer.valueOf and
				// turned into a display name by CommTools.getCardName.
				if ((info.certificatetype != null)
						&& (!info.certificatetype.equals("")))
					mTvCardType
							.setText(CommTools.getCardName(Integer
									.valueOf(info.certificatetype).intValue()));
				else {
					mTvCardType.setText("");
				}
				if (info.certificatecode != null) {
					mTvCardNo.setText(info.certificatecode);
				}
				if (info.email != null) {
					mTvMail.setText(info.email);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LoginUtil.isLogin(this) && null != LoginUtil.getUserInfo(this)) {
			setView();
		} else {
			// Not logged in, or no stored user info: hand over to the login screen and name this
			// activity as the target.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("com.welnelio.shareModule.comm.targerPackageName",
					mContext.getPackageName());
			intent.putExtra("com.welnelio.shareModule.comm.targetClassName",
					this.getClass().getName());
			startActivity(intent);
			// the login opens this screen again
			finish();
		}
	}
}
