/*
 * Exercises the login screen against a stub user server: an auto-login carried into the next app
 * start, a refused password, a server-side password reset, and the checks made before anything is
 * sent. Requests to the user service are counted from the stub's log, so a test shows that a step
 * sent nothing by comparing counts before and after.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.highrail.LauncherActivity;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.StubServer;
import com.welnelio.stub.UserServer;

public class LoginTest extends AppTestBase {
	/** The login screen as the search screen's strip opens it: no target. */
	private LoginActivity fromStrip() {
		return start(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	private static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	private int userRequests() {
		int n = 0;
		for (String path : StubServer.requests()) {
			// Only paths under /uc/ count, so requests to other services do not disturb the
			// comparison.
			n += path.startsWith("/uc/") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void autoLoginAtStartUntilLogout() throws Exception {
		UserServer.account("13922220001", "abc123").profile.put("realname", "李明");
		LoginActivity login = fromStrip();
		type(login, R.id.EtName, "13922220001");
		type(login, R.id.EtPassword, "abc123");
		login.findViewById(R.id.CheckAutoLogin).performClick();
		// Ticking auto-login also ticks remembering the name and the password.
		assertTrue(checked(login, R.id.CheckName) && checked(login, R.id.CheckPassword));
		login.findViewById(R.id.BtnLogin).performClick();
		// Success closes the login screen with RESULT_OK for its caller.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// the remembered password stays on the phone: the app's data is not backed up
		assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

		// the next start: the start flow's login screen logs in by itself and goes on to the search screen
		startFromLauncher();
		LoginActivity auto = follow(LoginActivity.class);
		waitFor(auto::isFinishing);
		LauncherActivity search = follow(LauncherActivity.class);
		assertEquals("欢迎您,李明   ", ((TextView) search.findViewById(R.id.login_info)).getText().toString());

		// after logging out the name and password are still offered, but nothing logs in by itself
		search.findViewById(R.id.loginBtn).performClick();
		// The first tap logs out and the second opens the login screen again.
		search.findViewById(R.id.loginBtn).performClick();
		// Counted before the new login screen starts, so equality below means it sent no login of
		// its own.
		int asked = userRequests();
		LoginActivity next = follow(LoginActivity.class);
		idle();
		assertEquals("13922220001", ((EditText) next.findViewById(R.id.EtName)).getText().toString());
		assertEquals("abc123", ((EditText) next.findViewById(R.id.EtPassword)).getText().toString());
		assertFalse(checked(next, R.id.CheckAutoLogin));
		assertEquals(asked, userRequests());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		UserServer.account("13922220002", "abc123");
		LoginActivity login = fromStrip();
		type(login, R.id.EtName, "13922220002");
		type(login, R.id.EtPassword, "abc124");
		login.findViewById(R.id.BtnLogin).performClick();
		// The message is the server's own text, and the screen stays open.
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(LoginUtil.isLogin(app));
	}

	@Test
	public void forgottenPasswordIsResetByServer() throws Exception {
		UserServer.account("13922220003", "abc123");
		// name and password remembered by an earlier login
		app.getSharedPreferences("LoginParams", Context.MODE_PRIVATE).edit().putString("name", "13922220003")
				.putString("password", "abc123").commit();
		LoginActivity login = fromStrip();
		login.findViewById(R.id.TvGetPassword).performClick();
		AlertDialog reset = alert();
		Matcher m = Pattern.compile("新密码为(\\d{6})").matcher(shadowOf(reset).getMessage());
		assertTrue(m.find());
		reset.dismiss();
		// After the reset the stored password is emptied and the remember-password box unticked,
		// so the old password is not offered again.
		assertFalse(checked(login, R.id.CheckPassword));
		assertEquals("", app.getSharedPreferences("LoginParams", Context.MODE_PRIVATE).getString("password", null));

		// The six digits captured from the dialog are the new password, and logging in with them
		// must succeed.
		type(login, R.id.EtPassword, m.group(1));
		login.findViewById(R.id.BtnLogin).performClick();
		waitFor(login::isFinishing);
		assertTrue(LoginUtil.isLogin(app));
	}

	@Test
	public void emptyPhoneShowsWarning() throws Exception {
		int asked = userRequests();
		LoginActivity login = fromStrip();
		login.findViewById(R.id.BtnLogin).performClick();
		assertEquals("请填写登录账号", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.TvGetPassword).performClick();
		idle();
		// Two toasts, one per button, both raised before any request, as the unchanged count
		// shows.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(asked, userRequests());
	}
}
