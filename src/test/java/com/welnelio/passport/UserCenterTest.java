/*
 * Robolectric tests of the passport user centre: logging in, the menu the centre loads from the
 * server, opening menu items, logging out, editing the profile through UserInfoActivity, and
 * changing the password. logIn creates the account on the stub server and starts the centre with
 * nobody logged in. It then completes the LoginActivity the centre requested, hands the login's
 * result code back, resumes the centre, and waits until the menu has at least one section. Screens
 * that cover another are paired with pause on the covered one, and a later resume is what the
 * assertions read refreshed values from.
 */
package com.welnelio.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.shareModule.ContactListActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.UserServer;

public class UserCenterTest extends AppTestBase {
	/** The user centre started with nobody logged in: it asks for a login, and the login brings up its menu. */
	private ActivityController<UserCenterActivity> logIn(String phone, String password) throws Exception {
		UserServer.account(phone, password);
		ActivityController<UserCenterActivity> center = Robolectric
				.buildActivity(UserCenterActivity.class, new Intent(app, UserCenterActivity.class)).setup();
		// The centre must request the login for a result, and this record supplies both the
		// login's intent and the request answered below.
		ShadowActivity.IntentForResult toLogin = shadowOf(center.get()).getNextStartedActivityForResult();
		center.pause();
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		logIn(login, phone, password);
		// Only the result code goes back, with no data intent, so after this the centre has only
		// stored state to show the login from.
		shadowOf(center.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		center.resume();
		ViewGroup menu = (ViewGroup) center.get().findViewById(R.id.layoutMainContent);
		// The menu arrives asynchronously, so the controller is returned only once the menu has
		// rows.
		waitFor(() -> menu.getChildCount() > 0);
		return center;
	}

	@Test
	public void loginShowsServerMenuWhoseItemsOpenThenLogout() throws Exception {
		// started by the hall app: logins also ask for its token
		LoginUtil.setSingleSharedPreferences(app, true);
		ActivityController<UserCenterActivity> center = logIn("13944440001", "abc123");
		UserCenterActivity screen = center.get();
		assertEquals("13944440001", text(screen, R.id.tvUserName));
		ViewGroup menu = (ViewGroup) screen.findViewById(R.id.layoutMainContent);
		assertEquals(2, menu.getChildCount());
		View trip = menu.getChildAt(0);
		ViewGroup tripItems = (ViewGroup) trip.findViewById(R.id.layoutContent);
		assertEquals("我的出行", text(trip, R.id.tvName));
		assertEquals(2, tripItems.getChildCount());
		assertEquals("常用联系人", text(tripItems.getChildAt(0), R.id.tvName));
		// A separator shows under the first of the two items but not under the last, so the last
		// row in a section hides imgSep.
		assertEquals(View.VISIBLE, tripItems.getChildAt(0).findViewById(R.id.imgSep).getVisibility());
		assertEquals("送票地址", text(tripItems.getChildAt(1), R.id.tvName));
		assertEquals(View.GONE, tripItems.getChildAt(1).findViewById(R.id.imgSep).getVisibility());
		assertEquals("会员服务", text(menu.getChildAt(1), R.id.tvName));

		// a type 2 item starts an activity of the app by its action
		tripItems.getChildAt(0).performClick();
		Intent passengers = shadowOf(app).getNextStartedActivity();
		// The intent is resolved through the package manager, so its action must land on
		// ContactListActivity, and the intent must be limited to the app's own package.
		assertEquals(ContactListActivity.class.getName(),
				app.getPackageManager().resolveActivity(passengers, 0).activityInfo.name);
		assertEquals(app.getPackageName(), passengers.getPackage());

		// a type 3 item opens the hall browser with the parameters it names
		ViewGroup memberItems = (ViewGroup) menu.getChildAt(1).findViewById(R.id.layoutContent);
		memberItems.getChildAt(0).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		UserServer.Account account = UserServer.byPhone("13944440001");
		assertEquals("com.welnelio.hall.BROWSER", browser.getAction());
		// The token was issued during the login; its prefix shows that it came from the stub
		// server and is not empty.
		assertTrue(account.mcipToken.startsWith("K"));
		// The URL's query is filled in from the account's token, its muid and the phone, in that
		// order.
		assertEquals("http://user.example/uc/points.html?tokenid=" + account.mcipToken + "&muid=" + account.muid
				+ "&phone=13944440001", browser.getStringExtra("url"));

		screen.findViewById(R.id.btnLogout).performClick();
		AlertDialog done = alert();
		assertEquals("注销成功！", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Logout clears both the login and the stored token, and the centre switches to its
		// no-login layout in place.
		assertFalse(LoginUtil.isLogin(app));
		assertEquals("", LoginUtil.getMcipToken(app));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutNoLogin).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layoutMain).getVisibility());
	}

	@Test
	public void editedProfileIsStoredAndShown() throws Exception {
		ActivityController<UserCenterActivity> center = logIn("13944440002", "abc123");
		center.get().findViewById(R.id.layoutUserInfo).performClick();
		ActivityController<UserInfoActivity> info = Robolectric
				.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("13944440002", text(info.get(), R.id.tvUserName));
		info.get().findViewById(R.id.BtnEdit).performClick();
		// The editor covers the profile screen; the profile is paused now so that info.resume()
		// below runs its refresh.
		info.pause();
		UserEditActivity edit = follow(UserEditActivity.class);
		// Opened from the profile, the editor's title is 编辑我的资料, unlike the 完善资料 title shown on
		// the registration path.
		assertEquals("编辑我的资料", text(edit, R.id.tvTitle));
		type(edit, R.id.txtNickName, "小王");
		type(edit, R.id.EtName, "王芳");
		edit.findViewById(R.id.radio0).performClick();
		edit.findViewById(R.id.LayoutCardType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(edit, R.id.EtCardNo, "440304199001011233");
		type(edit, R.id.EtMail, "wf@example.com");
		edit.findViewById(R.id.BtnCommit).performClick();
		AlertDialog done = alert();
		assertEquals("资料修改成功!", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		// The certificate number is checked on the server, while the other fields are checked on
		// the resumed profile screen.
		assertEquals("440304199001011233", UserServer.byPhone("13944440002").profile.get("certificatecode"));

		info.resume();
		assertEquals("王芳", text(info.get(), R.id.TvName));
		assertEquals("小王", text(info.get(), R.id.tvNickName));
		assertEquals("女", text(info.get(), R.id.TvSex));
		assertEquals("身份证", text(info.get(), R.id.TvCardType));
		assertEquals("wf@example.com", text(info.get(), R.id.TvMail));
	}

	@Test
	public void profileWithNobodyLoggedInGivesWayToLoginWhichOpensItAgain() throws Exception {
		UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		// Starting the profile with nobody logged in must start the login screen immediately.
		LoginActivity login = follow(LoginActivity.class);
		// backing out of the login does not come back to a profile that asks again
		assertTrue(info.isFinishing());
		UserServer.account("13944440004", "abc123");
		logIn(login, "13944440004", "abc123");
		// After the login, the login screen must start the profile again, which now shows the
		// phone.
		assertEquals("13944440004", text(follow(UserInfoActivity.class), R.id.tvUserName));
	}

	@Test
	public void passwordChangesAfterTheOldOneIsChecked() throws Exception {
		ActivityController<UserCenterActivity> center = logIn("13944440003", "abc123");
		center.get().findViewById(R.id.btnChangePwd).performClick();
		PasswordEditActivity screen = follow(PasswordEditActivity.class);
		type(screen, R.id.EtPassword, "abc124");
		type(screen, R.id.EtPasswordNew, "xyz789");
		type(screen, R.id.EtPasswordConfirm, "xyz789");
		screen.findViewById(R.id.BtnCommit).performClick();
		waitFor(() -> "原密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// The refused first attempt leaves the server password unchanged.
		assertEquals("abc123", UserServer.byPhone("13944440003").password);

		// Only the old password is retyped; the new and confirm fields keep the values from the
		// first attempt.
		type(screen, R.id.EtPassword, "abc123");
		screen.findViewById(R.id.BtnCommit).performClick();
		AlertDialog done = alert();
		assertEquals("密码修改成功!", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		// A direct login with the new password succeeding shows that the change reached the
		// server.
		assertEquals(UserServer.OK, LoginAccessor.login(app, "13944440003", "xyz789").result);
	}
}
