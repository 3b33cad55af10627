/*
 * Robolectric tests of the high-rail user centre: reaching it with nobody logged in, editing the
 * profile, and changing the password. Each test checks the screens and also the stub UserServer.
 * The two logIn helpers chain together. The short one creates the account and builds the centre's
 * own intent. The long one starts the centre, completes the login it leads to, and builds a fresh
 * centre from the intent the login started. edit pauses the centre, and a later resume is what the
 * profile test reads the saved values from.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.PasswordEditActivity;
import com.welnelio.shareModule.UserEditActivity;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.stub.StubServer;
import com.welnelio.stub.UserServer;

public class UserCenterTest extends AppTestBase {
	/** The tab's intent, nobody logged in: the user centre sends the user to log in, and the login lands on it. */
	private ActivityController<UserCenterActivity> logIn(Intent tab, String phone, String password) throws Exception {
		// With nobody logged in, the centre must finish right away instead of showing, and the
		// login screen is then taken as the one it started.
		assertTrue(start(UserCenterActivity.class, tab).isFinishing());
		logIn(follow(LoginActivity.class), phone, password);
		// After the login succeeds, the next started activity must be the user centre again, and
		// its intent builds the controller this method returns.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned controller already shows the
		// logged-in profile.
		return Robolectric.buildActivity(UserCenterActivity.class, next).setup();
	}

	private ActivityController<UserCenterActivity> logIn(String phone, String password) throws Exception {
		// The account must exist on the stub server before the overload below types these
		// credentials into the login screen.
		UserServer.account(phone, password);
		return logIn(new Intent(app, UserCenterActivity.class), phone, password);
	}

	/** Opens the edit screen from the user centre, which the edit screen covers. */
	private UserEditActivity edit(ActivityController<UserCenterActivity> center) {
		center.get().findViewById(R.id.choose_person).performClick();
		Intent toEdit = shadowOf(center.get()).getNextStartedActivityForResult().intent;
		// The edit screen covers the centre, so pausing it here lets a later center.resume() run
		// the centre's resume path against the saved profile.
		center.pause();
		return start(UserEditActivity.class, toEdit);
	}

	private PasswordEditActivity passwordEdit(ActivityController<UserCenterActivity> center, String old, String next) {
		center.get().findViewById(R.id.change_pass).performClick();
		PasswordEditActivity screen = follow(PasswordEditActivity.class);
		// The same new password goes into both the new and confirm fields, so the old password
		// alone decides whether the change is accepted.
		type(screen, R.id.EtPassword, old);
		type(screen, R.id.EtPasswordNew, next);
		type(screen, R.id.EtPasswordConfirm, next);
		screen.findViewById(R.id.BtnCommit).performClick();
		return screen;
	}

	private void chooseIdCard(UserEditActivity edit) {
		edit.findViewById(R.id.LayoutCardType).performClick();
		// Item 0 of the card-type list is the one shown later as 身份证, so the number typed
		// afterwards is checked as an ID number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void tabWithoutLoginLogsInThenShowsProfile() throws Exception {
		UserServer.Account account = UserServer.account("13933330001", "abc123");
		// The server stores codes, and the centre must turn them into labels: sex "1" is expected
		// as 男 and certificatetype "3" as 护照.
		account.profile.put("realname", "张伟");
		account.profile.put("sex", "1");
		account.profile.put("certificatetype", "3");
		account.profile.put("certificatecode", "E12345678");
		account.profile.put("email", "zw@example.com");
		LauncherActivity search = openSearchScreen();
		// Clicking this toolbar item must start the user centre, and that started intent is passed
		// on below as the tab's intent.
		search.findViewById(R.id.zr_tool_lay03).performClick();

		UserCenterActivity center = logIn(shadowOf(app).getNextStartedActivity(), "13933330001", "abc123").get();
		assertEquals("13933330001", text(center, R.id.usercenter_username));
		assertEquals("张伟", text(center, R.id.usercenter_reName));
		assertEquals("男", text(center, R.id.user_sex));
		assertEquals("护照", text(center, R.id.user_birthday));
		assertEquals("E12345678", text(center, R.id.user_card));
		assertEquals("zw@example.com", text(center, R.id.user_emial));
	}

	@Test
	public void editedProfileIsStoredAndShown() throws Exception {
		ActivityController<UserCenterActivity> center = logIn("13933330002", "abc123");
		UserEditActivity edit = edit(center);
		type(edit, R.id.EtName, "王芳");
		// radio0 is expected to be stored and shown as 女 once the profile is saved.
		edit.findViewById(R.id.radio0).performClick();
		chooseIdCard(edit);
		type(edit, R.id.EtCardNo, "440304199001011233");
		type(edit, R.id.EtMail, "wf@example.com");
		edit.findViewById(R.id.BtnCommit).performClick();
		AlertDialog done = alert();
		assertEquals("资料修改成功!", shadowOf(done).getMessage().toString());
		// The editor finishes only after the dialog's OK is pressed and the pending work has run.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals("王芳", UserServer.byPhone("13933330002").profile.get("realname"));

		// Resuming the paused centre must show the new values rather than the empty profile it
		// showed at first.
		center.resume();
		UserCenterActivity screen = center.get();
		assertEquals("王芳", text(screen, R.id.usercenter_reName));
		assertEquals("女", text(screen, R.id.user_sex));
		assertEquals("身份证", text(screen, R.id.user_birthday));
		assertEquals("440304199001011233", text(screen, R.id.user_card));
		assertEquals("wf@example.com", text(screen, R.id.user_emial));
	}

	@Test
	public void invalidIdNumberIsRefused() throws Exception {
		UserEditActivity edit = edit(logIn("13933330003", "abc123"));
		type(edit, R.id.EtName, "王芳");
		chooseIdCard(edit);
		// This differs from the accepted number only in its last character, the check digit of an
		// 18-digit ID number, so the editor must refuse it without asking the server.
		type(edit, R.id.EtCardNo, "440304199001011234");
		// The request count taken before the click, which assertNothingSentSince compares against.
		int asked = StubServer.requests().size();
		edit.findViewById(R.id.BtnCommit).performClick();
		idle();
		assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertNothingSentSince(asked);
		assertFalse(edit.isFinishing());
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		PasswordEditActivity screen = passwordEdit(logIn("13933330004", "abc123"), "abc123", "xyz789");
		AlertDialog done = alert();
		assertEquals("密码修改成功!", shadowOf(done).getMessage().toString());
		// The stored login password is already empty before the success dialog is confirmed.
		assertEquals("", app.getSharedPreferences("LoginParams", Context.MODE_PRIVATE).getString("password", null));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());

		// Logging in directly through LoginAccessor checks the server side: the old password now
		// fails and only the new one works.
		assertEquals(UserServer.WRONG_PASSWORD, LoginAccessor.login(app, "13933330004", "abc123").result);
		assertEquals(UserServer.OK, LoginAccessor.login(app, "13933330004", "xyz789").result);
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		PasswordEditActivity screen = passwordEdit(logIn("13933330005", "abc123"), "abc124", "xyz789");
		// The toast is polled for rather than read at once, because it appears only after
		// asynchronous work.
		waitFor(() -> "原密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// The stub account keeps its first password, so the refused attempt changed nothing on the
		// server.
		assertEquals("abc123", UserServer.byPhone("13933330005").password);
	}
}
