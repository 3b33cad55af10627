/*
 * Follows a new user from the start flow's login screen through SMS registration, the login that
 * comes with it, logout from the search screen's strip and a second login with the server-issued
 * password, and checks that an already registered phone is refused at both steps.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.highrail.LauncherActivity;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.UserServer;

public class RegisterTest extends AppTestBase {
	/** Waits for the screen's next message dialog, returns its text and closes it. */
	private String message() throws Exception {
		AlertDialog dialog = alert();
		String text = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return text;
	}

	@Test
	public void registerLandsLoggedInThenLogoutAndLoginAgain() throws Exception {
		String phone = "13911110001";
		startFromLauncher();
		LoginActivity login = follow(LoginActivity.class);
		login.findViewById(R.id.TvRegister).performClick();
		Intent toRegister = shadowOf(app).getNextStartedActivity();
		RegisterActivity register = start(RegisterActivity.class, toRegister);
		type(register, R.id.EtPhone, phone);
		register.findViewById(R.id.BtnSmsCode).performClick();
		assertEquals("验证码已通过短信发送至" + phone + "，请注意查收", message());

		// The code is read from the stub server's record for this phone.
		type(register, R.id.EtSmsCode, UserServer.smsCode(phone));
		register.findViewById(R.id.BtnCommit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// the initial password is the server's, shown to the user, and not the phone's last six digits
		String password = UserServer.byPhone(phone).password;
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(password));
		// For 13911110001 the last six digits would be 110001, which must not be the password.
		assertNotEquals("110001", password);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(LoginUtil.isLogin(app));
		// the login screen under it closes too
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());

		Intent toSearch = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), toSearch.getComponent().getClassName());
		// Built with a controller rather than start so the test can pause and resume it around the
		// second login.
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, toSearch)
				.setup();
		LauncherActivity search = controller.get();
		assertEquals("注销", text(search, R.id.loginBtn));
		assertTrue(text(search, R.id.login_info).startsWith("欢迎您,"));

		// log out from the strip
		search.findViewById(R.id.loginBtn).performClick();
		// Logging out flips the button label back and hides the welcome line at once, without
		// reopening the screen.
		assertEquals("注册/登录", text(search, R.id.loginBtn));
		assertEquals(View.GONE, search.findViewById(R.id.login_info).getVisibility());
		assertFalse(LoginUtil.isLogin(app));
		assertNull(LoginUtil.getUserInfo(app));

		// log in again with the initial password the success dialog showed
		search.findViewById(R.id.loginBtn).performClick();
		// Paused while the login screen is in front; resuming afterwards is what brings the
		// welcome line back for the new login.
		controller.pause();
		LoginActivity again = follow(LoginActivity.class);
		logIn(again, phone, password);
		assertEquals(LoginActivity.RESULT_OK, shadowOf(again).getResultCode());
		controller.resume();
		assertEquals(View.VISIBLE, search.findViewById(R.id.login_info).getVisibility());
		assertEquals(phone, LoginUtil.getUserInfo(app).phone);
	}

	@Test
	public void registeredPhoneIsRefused() throws Exception {
		UserServer.account("13911110002", "110002");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.TvRegister).performClick();
		RegisterActivity register = follow(RegisterActivity.class);
		type(register, R.id.EtPhone, "13911110002");
		register.findViewById(R.id.BtnSmsCode).performClick();
		// The server refuses the phone before any code is sent.
		assertEquals("该手机号码已被注册", message());

		type(register, R.id.EtSmsCode, "123456");
		register.findViewById(R.id.BtnCommit).performClick();
		// Submitting with any code gets the same refusal and leaves the user logged out on the
		// register screen.
		assertEquals("该手机号码已被注册", message());
		assertFalse(LoginUtil.isLogin(app));
		assertFalse(register.isFinishing());
	}
}
