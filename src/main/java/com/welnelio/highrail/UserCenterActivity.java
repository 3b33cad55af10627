/*
 * Shows the logged-in user's profile and links to the profile-edit, password-change, address and
 * passenger screens. onCreate sends a user who is not logged in to LoginActivity, passing this
 * package and class name as extras, and finishes. onResume reloads UserInfo from LoginUtil and
 * fills the text views each time the screen returns to the foreground.
 */
package com.welnelio.highrail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.util.Constants;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.PasswordEditActivity;
import com.welnelio.shareModule.UserEditActivity;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserCenterActivity extends HighRailBaseActivity {
	private Button addressBtn;
	private TextView name;
	private TextView reName;
	private TextView cardType;
	private TextView card;
	private TextView email;
	private TextView sex;
	private Button mEditBtn;
	private Button personBtn;
	private Button changePass;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish() does not end onCreate, so the layout, init and views below are still set up
		// before the activity closes.
		if (!LoginUtil.isLogin(this)) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra(
					"com.welnelio.shareModule.comm.targerPackageName",
					getPackageName());
			loginIntent.putExtra(
					"com.welnelio.shareModule.comm.targetClassName",
					UserCenterActivity.class.getName());
			startActivity(loginIntent);
			finish();
		}
		setContentView(R.layout.usercenter);
		init(this, 2);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved in the edit and password screens appear on
		// return.
		userInfo = LoginUtil.getUserInfo(this);
		setViewText(userInfo);
	}

	public void initView() {
		name = (TextView) findViewById(R.id.usercenter_username);
		reName = (TextView) findViewById(R.id.usercenter_reName);
		cardType = (TextView) findViewById(R.id.user_birthday);
		card = (TextView) findViewById(R.id.user_card);
		email = (TextView) findViewById(R.id.user_emial);
		sex = (TextView) findViewById(R.id.user_sex);
		mEditBtn = (Button) findViewById(R.id.choose_person);
		addressBtn = (Button) findViewById(R.id.usercenter_address);
		personBtn = (Button) findViewById(R.id.usercenter_person);
		changePass = (Button) findViewById(R.id.change_pass);
		mEditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserCenterActivity.this,
						UserEditActivity.class);
				i.putExtra("userInfo", userInfo);
				// The button's view id doubles as the request code, and onActivityResult matches
				// it to pick up the edited UserInfo.
				startActivityForResult(i, R.id.choose_person);

			}
		});
		addressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentContact = new Intent(
						Constants.ADDRESS_ACTION_VIEW);
				startActivity(intentContact);
			}
		});
		personBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentPassenger = new Intent(
						Constants.PASSENGER_ACTION_VIEW);
				startActivity(intentPassenger);
			}
		});
		changePass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(UserCenterActivity.this,
						PasswordEditActivity.class);
				startActivity(i);
			}
		});
	}

	public void setViewText(UserInfo userInfo) {
		// A null UserInfo leaves every view as it was; likewise, null or empty fields below keep
		// their previous text.
		if (userInfo != null) {

			// The phone shown as the name is read again from LoginUtil rather than from the
			// parameter, so it always reflects the stored login.
			name.setText(LoginUtil.getUserInfo(this).phone);
			if (userInfo.sex != null && !userInfo.sex.equals("")) {
				sex.setText(LoginUtil.getSex(userInfo.sex));
			}
			if (userInfo.certificatetype != null
					&& !userInfo.certificatetype.equals("")) {
				// The certificate type is kept as a numeric string; Integer.valueOf throws
				// NumberFormatException if it is not numeric.
				cardType.setText(CommTools.getCardName(Integer
						.valueOf(userInfo.certificatetype)));
			}
			if (userInfo.certificatecode != null) {
				card.setText(userInfo.certificatecode);
			}
			if (userInfo.email != null) {
				email.setText(userInfo.email);
			}
			if (userInfo.realname != null)
				reName.setText(userInfo.realname);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == R.id.choose_person) {
				// When the activity comes back, onResume runs after this callback; it replaces
				// this userInfo with LoginUtil's copy and refills the views.
				userInfo = (UserInfo) data.getSerializableExtra("userInfo");
				setViewText(userInfo);
			}
			
			// For this request code, user info is reloaded and initView rebinds the views and
			// listeners; the following onResume refreshes the text.
			if (requestCode == R.layout.usercenter) {
				userInfo = LoginUtil.getUserInfo(this);
				initView();	
			}
		}

	}
}
