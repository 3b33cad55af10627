/*
 * Shows the logged-in user's profile read-only and opens UserEditActivity from its edit button.
 * The labels are refreshed in onResume, so values saved on the edit screen appear on return. When
 * no user is logged in or no info is stored, it starts LoginActivity with this package and class
 * as target extras and finishes.
 */
package com.welnelio.passport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserInfoActivity extends BaseActivity {
	private TextView mTvName;
	private TextView mTvSex;
	private TextView mTvCardType;
	private TextView mTvCardNo;
	private TextView mTvMail;
	private TextView mTvNickName;
	private TextView mTvUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.comm_module_user_info);

		mTvName = (TextView) findViewById(R.id.TvName);
		mTvSex = (TextView) findViewById(R.id.TvSex);
		mTvCardType = (TextView) findViewById(R.id.TvCardType);
		mTvCardNo = (TextView) findViewById(R.id.TvCardNo);
		mTvMail = (TextView) findViewById(R.id.TvMail);
		mTvNickName = (TextView) findViewById(R.id.tvNickName);

		mTvUserName = (TextView) findViewById(R.id.tvUserName);

		Button btnEdit = (Button) findViewById(R.id.BtnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts without a Source extra, so UserEditActivity opens in its user-info mode.
				startActivity(new Intent(UserInfoActivity.this,
						UserEditActivity.class));
			}
		});
	}
	
	/**
	 * Null fields leave the label's existing text, an empty sex is skipped, and a missing
	 * certificate type clears its label.
	 */
	private void setView() {
		if (LoginUtil.isLogin(this)) {
			if (LoginUtil.getUserInfo(this) != null) {
				UserInfo info = LoginUtil.getUserInfo(this);

				mTvName.setText(info.realname);
				mTvUserName.setText(info.phone);

				if (info.sex != null) {
					if (!info.sex.equals("")) {
						mTvSex.setText(LoginUtil.getSex(info.sex));
					}
				}
				if (info.certificatetype != null
						&& !info.certificatetype.equals("")) {
					// The stored type is a numeric code shown by its card name.
					mTvCardType.setText(CommTools.getCardName(Integer
							.valueOf(info.certificatetype)));
				} else {
					mTvCardType.setText("");
				}
				
				if (info.certificatecode != null) {
					mTvCardNo.setText(info.certificatecode);
				}
				if (info.email != null) {
					mTvMail.setText(info.email);
				}

				if (info.nickname != null) {
					mTvNickName.setText(info.nickname);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both failing branches do the same thing: they pass the target under the same keys
		// UserEditActivity reads, start login and finish.
		if (LoginUtil.isLogin(this)) {
			if (LoginUtil.getUserInfo(this) != null) {
				setView();
			} else {
				// 提示用户先登录

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("com.welnelio.shareModule.comm.targerPackageName",
						mContext.getPackageName());
				intent.putExtra("com.welnelio.shareModule.comm.targetClassName", this
						.getClass().getName());
				startActivity(intent);
				// 登录后会重新打开本页面
				finish();
			}
		} else {
			// 提示用户先登录

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("com.welnelio.shareModule.comm.targerPackageName",
					mContext.getPackageName());
			intent.putExtra("com.welnelio.shareModule.comm.targetClassName", this.getClass()
					.getName());
			startActivity(intent);
			// 登录后会重新打开本页面
			finish();
		}
	}
}
