/*
 * Robolectric tests of passport registration. RegisterActivity requests an SMS code for a phone,
 * RegisterStep2Activity checks the code and creates the account, and UserEditActivity takes the
 * first profile. Each screen's result is then passed back down to the user centre. next takes the
 * screen an activity started for a result and brings it up. back hands a finished screen's result
 * code and data to the screen below it with receiveResult. Together they walk the chain one screen
 * at a time. The second test checks that an already registered phone gets a notice instead of a
 * code.
 */
package com.welnelio.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.UserServer;

public class RegisterTest extends AppTestBase {
	/** The screen started for a result, brought up. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the next for-result start of from and asserts its target class before starting
		// it.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Hands the finished screen's result to the screen that started it. */
	private void back(Activity from, Activity to) {
		// The intent the finished screen was started with is used as the request to answer.
		Intent sent = from.getIntent();
		shadowOf(to).receiveResult(sent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void registerBySmsCodeThenDetailsLandsInUserCentre() throws Exception {
		String phone = "13955550001";
		ActivityController<UserCenterActivity> center = Robolectric
				.buildActivity(UserCenterActivity.class, new Intent(app, UserCenterActivity.class)).setup();
		LoginActivity login = next(center.get(), LoginActivity.class);
		// The login screen covers the centre, so the centre is paused until the chain returns to
		// it.
		center.pause();
		login.findViewById(R.id.btnRegister).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.EtPhone, phone);
		register.findViewById(R.id.BtnSmsCode).performClick();

		// step 2 asks for the code as it opens
		RegisterStep2Activity step2 = next(register, RegisterStep2Activity.class);
		// The notice text appears only after the code request has finished, so it is polled for.
		waitFor(() -> text(step2, R.id.tvNotice).equals("验证码已通过短信发送至" + phone + "，请注意查收"));
		// The code is read from the stub's record for this phone, so the test types exactly what
		// the stub issued.
		type(step2, R.id.txtSmsCode, UserServer.smsCode(phone));
		step2.findViewById(R.id.btnCommit).performClick();
		AlertDialog registered = alert();
		assertEquals("注册成功", shadowOf(registered).getTitle().toString());
		// the initial password is shown to the user, and is not the phone's last six digits
		String password = UserServer.byPhone(phone).password;
		assertEquals("小贴士：用户登录初始化密码为" + password, shadowOf(registered).getMessage().toString());
		assertNotEquals("550001", password);
		registered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The account is logged in as soon as the success dialog is confirmed, before any profile
		// is entered.
		assertTrue(LoginUtil.isLogin(app));

		// then the details
		UserEditActivity details = next(step2, UserEditActivity.class);
		assertEquals("完善资料", text(details, R.id.tvTitle));
		// Reached from registration, the editor shows the 完善资料 title and a visible btnDismiss.
		assertEquals(View.VISIBLE, details.findViewById(R.id.btnDismiss).getVisibility());
		assertEquals(phone, text(details, R.id.tvUserName));
		type(details, R.id.EtName, "赵强");
		// radio1 is expected to be stored as sex "1".
		details.findViewById(R.id.radio1).performClick();
		details.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(details, R.id.EtCardNo, "440304199001011233");
		details.findViewById(R.id.BtnCommit).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		UserServer.Account account = UserServer.byPhone(phone);
		// Saving the profile must leave the initial password shown in the dialog unchanged.
		assertEquals(password, account.password);
		assertEquals("赵强", account.profile.get("realname"));
		assertEquals("1", account.profile.get("sex"));

		// each screen closes with OK down to the user centre, which shows its menu
		back(details, step2);
		back(step2, register);
		back(register, login);
		// The login screen finishes as soon as registration's result reaches it, without a login
		// typed by hand.
		assertTrue(login.isFinishing());
		back(login, center.get());
		center.resume();
		ViewGroup menu = (ViewGroup) center.get().findViewById(R.id.layoutMainContent);
		// The menu loads asynchronously after the resume, and two sections are awaited before the
		// name is checked.
		waitFor(() -> menu.getChildCount() == 2);
		assertEquals(phone, text(center.get(), R.id.tvUserName));
	}

	@Test
	public void registeredPhoneIsToldToLogIn() throws Exception {
		// The phone is registered before the register screen sends its request, so step 2 must
		// report that the number is taken.
		UserServer.account("13955550002", "550002");
		RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(register, R.id.EtPhone, "13955550002");
		register.findViewById(R.id.BtnSmsCode).performClick();
		RegisterStep2Activity step2 = next(register, RegisterStep2Activity.class);
		waitFor(() -> text(step2, R.id.tvNotice).startsWith("该手机号码已被注册。"));
		assertEquals("提示", text(step2, R.id.tvTitle));
		// The code field and the commit button are both gone, which leaves btnOK as the only way
		// out.
		assertEquals(View.GONE, step2.findViewById(R.id.layoutSmsCode).getVisibility());
		assertEquals(View.GONE, step2.findViewById(R.id.btnCommit).getVisibility());
		step2.findViewById(R.id.btnOK).performClick();
		assertTrue(step2.isFinishing());
	}
}
