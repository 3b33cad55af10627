/*
 * Shows a titleless help screen with fixed usage notes and a checkbox whose state is kept as 0 or
 * 1 in a private preferences file. The checkbox state is read once in onCreate to set both its
 * check mark and its icon, and every later toggle writes the new value back at once. The close
 * button and the back key both just finish the activity.
 */
package com.welnelio.highrail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnelio.shareModule.BaseActivity;

/**
 * 
 * 使用说明
 * 
 */
public class HelpDailogActivity extends BaseActivity {
	/**
	 * Used both as the preferences file name and as the int key inside that file; 1 means checked,
	 * and 0 or a missing key means unchecked.
	 */
	public static String SP_TAG = "com.welnelio.highrail.HelpDialog";

	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features can't be requested once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.helpdialog);
		TextView helptext = (TextView) findViewById(R.id.help_text);
		CheckBox cb = (CheckBox) findViewById(R.id.help_check);

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				SP_TAG, Context.MODE_PRIVATE);
		// A missing key defaults to 0, so the box starts unchecked on first use; any non-zero
		// stored value counts as checked.
		int checkedValue = sharedPreferences.getInt(SP_TAG, 0);
		if (checkedValue == 0) {
			cb.setChecked(false);
			// The button drawable is swapped by hand, so the icon and the checked state have to be
			// changed together everywhere.
			cb.setButtonDrawable(R.drawable.check1_normal);
		} else {
			cb.setChecked(true);
			cb.setButtonDrawable(R.drawable.check1_active);
		}

		Button btn = (Button) findViewById(R.id.helpBtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Registered after the initial setChecked calls, so restoring the saved state doesn't
		// trigger a write back to preferences.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					cb.setButtonDrawable(R.drawable.check1_active);
					SharedPreferences sp1 = HelpDailogActivity.this.getSharedPreferences(
							SP_TAG, Context.MODE_PRIVATE);
					// commit() stores the value synchronously, so the flag is saved before the
					// user can close the screen.
					sp1.edit().putInt(SP_TAG, 1).commit();
				}else{
					cb.setButtonDrawable(R.drawable.check1_normal);
					SharedPreferences sp1 = HelpDailogActivity.this.getSharedPreferences(
							SP_TAG, Context.MODE_PRIVATE);
					sp1.edit().putInt(SP_TAG, 0).commit();
				}

			}
		});

		// Builds the whole help text as one string of eight numbered sections, each a heading line
		// followed by an indented body.
		StringBuffer sb = new StringBuffer();

		sb.append("1,关于订票时间\n");
		sb.append("        目前我们提供离发车时间距离6个小时及以上的动车和高铁订单。" +
				"具体详见配送说明，如用户有问题可以拨打客服热线咨询。\n");

		sb.append("2,关于费用收取\n");
		sb.append("        代收服务费：按照铁道部代收费规定，每张票按5元收取服务费。\n" +
				"        配送费：根据不同的配送方式收取。" +
				"超过2张的另加5元／张。\n" +
				"        支付手续费：按照总费用的2.2％收取，不足1元的按1元收取。\n" +
				"        注意：请您计算好自己的时间在选择相应的配送方式，" +
				"由于车票紧急，而选择送票时间延缓，" +
				"超出我们规定的送达时间，发生列车延误等情况，" +
				"我们不承担任何责任。\n");

		sb.append("3,关于车票价格\n");
		sb.append("        由于火车票的价格数据每天均有更新" +
				" ，车票价格具体以火车站实际票价为准，多退少补，" +
				"如果发生车票价格与本客户端数据误差，实际票价按代购票面价格收取。\n");

		sb.append("4,关于联系电话与地址\n");
		sb.append("        下订单的过程中，请仔细填写订单需要的每一项信息，特别是地址（如果地址为住宅地址，" +
				"或类似住宅地址，请务必标明家里何时有人）和联系电话（分机务必要填写，" +
				"有手机者尽量多写几个手机，并保证随时开通），如送达时可能会临时出去的，" +
				"请务必填写好代收人姓名地址（同上），出票过程以你下单的信息为准，若由于你所填的日期，" +
				"时间，或地址，或联系电话等信息不准确造成无法送达或延误等后果，" +
				"我们不承担任何责任。\n");

		sb.append("5,关于退款\n");
		sb.append("        已付款的订单如果出票失败，支付的金额全额退还到原支付账户。" +
				"（对于用支付宝余额、储蓄卡快捷支付的用户，" +
				"退款在1小时内退到用户的支付宝账户；" +
				"用信用卡快捷支付的用户在5-6个银行工作日内退到用户的信用卡账户）\n");

		sb.append("6,关于退票\n");
		sb.append("        对于已出票的高铁和动车车票，根据国家政策，仅能由用户携本人身份证自行至当地火车站进行退票。\n");

		sb.append("7,关于快递送票\n");
		sb.append("        隔天件和外省市件，" +
				"均以寄快件的形式送票上门，" +
				"隔天上午可通过客户端查询快递单号，" +
				"请自行联系催促送票。\n" +
				"         如果以上两种送票方式，" +
				"配送后，在车票上面显示的发车时间前的24小时前," +
				"即前一天，还没有收到车票,请及时与我们的客服联系（客服联系电话详见客服热线）,我们将会为你催促送票；" +
				"经我们催促协调后仍不能送达的，我们将承担您的全部损失。\n" +
				"        注意：若车票在规定的时间内没有送达，而您未在提醒的联系时间内" +
				"联系我们客服催促送票或来电说明情况，我们在不知任何原因，且在不知情是否送达的情况下发生" +
				"的车票延误，我们不承担任何责任。\n");

		sb.append("8,关于客服热线\n");
		sb.append("        如订单付款成功后，您未在半小时内收到出票短信,或遇其他问题，" +
				"请致电客服总线 000-55500100 (8:00-18:00)或业务监督热线 000-55500199 (工作日:9:00-17:00)");

		helptext.setText(sb.toString());

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so it ends in the same finish() as onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
