/*
 * Fills a title-less About screen with the installed version name, support phone, support email,
 * app name and a description passed in the launching intent. When Constant.isUnsupportPhone()
 * returns false, phone numbers in the description and support line become tappable links.
 */
package com.welnelio.shareModule;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;

/**
 * 关于我们页面
 * 
 */
public class AboutUsActivity extends BaseActivity  {

	private String mDesc;
	private TextView mTvSupportPhone;
	private TextView mTvEmail;
	private TextView mTvAppName;
	private TextView mTvVersionName;
	private TextView mTvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_about_us);
		// The description comes from the launching intent; if the extra is absent it is null and
		// the description view shows no text.
		mDesc = getIntent().getStringExtra("com.welnelio.shareModule.comm.aboutUsDesc");
		mTvSupportPhone = (TextView) findViewById(R.id.tvSupportPhone);
		mTvEmail = (TextView) findViewById(R.id.tvEmail);
		mTvAppName = (TextView) findViewById(R.id.tvAppName);
		mTvVersionName = (TextView) findViewById(R.id.tvVersionName);
		mTvDesc = (TextView) findViewById(R.id.tvDesc);
		// The package looks itself up, so NameNotFoundException is not expected; if it does occur,
		// the version label keeps its layout text.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			mTvVersionName.setText("版本号：" + versionName + " Beta");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The auto-link mask only affects text set after it, so it must come before the setText
		// calls below.
		if (!Constant.isUnsupportPhone()) {
			mTvDesc.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			mTvSupportPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		}
		mTvSupportPhone.setText("技术支持：" + getString(R.string.support_phone));
		mTvEmail.setText("Email：" + "service@mail.example");
		mTvAppName.setText(CommTools.getAppName(this));
		mTvDesc.setText(mDesc);
	}
}
