/*
 * Settings-style screen whose rows each lead to a feature: a sync switch stored through TrainUtil,
 * feedback, sharing, a manual update check, help and about. onCreate wires every row to the single
 * onClick, which dispatches on the clicked view's id.
 */
package com.welnelio.highrail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.AboutUsActivity;
import com.welnelio.shareModule.SoftShareActivity;
import com.welnelio.shareModule.UserFeedbackActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.Constant;

/************************************************************
 * 更多：同步开关、意见反馈、软件分享、检查更新、帮助、关于
 ***********************************************************/

public class MoreActivity extends HighRailBaseActivity implements View.OnClickListener {
	private ImageView synView;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.more);
		init(this, 3);
		synView = (ImageView) findViewById(R.id.syn_lay);
		synView.setOnClickListener(this);
		findViewById(R.id.feedback_lay).setOnClickListener(this);
		findViewById(R.id.share_lay).setOnClickListener(this);
		findViewById(R.id.update_lay).setOnClickListener(this);
		findViewById(R.id.help_lay).setOnClickListener(this);
		findViewById(R.id.about_lay).setOnClickListener(this);
		// Sets the switch image once at start so it matches the stored setting before any tap.
		showSyn();
	}

	private void showSyn() {
		synView.setImageResource(TrainUtil.getSyn(this) ? R.drawable.swich_on : R.drawable.swich_off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.syn_lay:
			// Writes the inverse of the stored value, then redraws from the stored value, so the
			// icon follows what was saved rather than a local flag.
			TrainUtil.setSyn(this, !TrainUtil.getSyn(this));
			showSyn();
			break;
		case R.id.feedback_lay:
			startActivity(new Intent(this, UserFeedbackActivity.class));
			break;
		case R.id.share_lay:
			startActivity(new Intent(this, SoftShareActivity.class));
			break;
		case R.id.update_lay:
			// The update check is started with the manual mode constant from the shared module.
			new CheckUpdate(this).startUpdate(Constant.UPDATE_MANUAL);
			break;
		case R.id.help_lay:
			Intent help = new Intent(this, HelpViewFlowActivity.class);
			help.putExtra("isLauncher", false);
			startActivity(help);
			break;
		case R.id.about_lay:
			Intent about = new Intent(this, AboutUsActivity.class);
			// The about screen receives its description text from this app's string resource under
			// the shared Constant key.
			about.putExtra(Constant.ABOUT_US_DESC, getString(R.string.about_us_info));
			startActivity(about);
			break;
		}
	}
}
