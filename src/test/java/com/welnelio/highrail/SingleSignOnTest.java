/*
 * Checks single sign-on with a separate hall app: the token it keeps in world-readable preferences
 * logs this app in at start, logout sends the hall an empty token, and a password login sends the
 * hall the new one. installHall registers the hall package and an activity answering the TOKEN
 * action, and writes the token into the hall's preferences. startFromHall marks first help as
 * seen, starts LauncherWait by class name and follows to the login screen. Each test then reads
 * the token intent the app starts.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.UserServer;

public class SingleSignOnTest extends AppTestBase {
	private static final String HALL = "com.welnelio.hall";
	private static final String TOKEN = "com.welnelio.hall.TOKEN";

	/** The hall app on the phone (an app of its time: world-readable preferences), its user's token in them, and its screen that takes new tokens. */
	private void installHall(String token) throws Exception {
		PackageInfo hall = new PackageInfo();
		hall.packageName = HALL;
		hall.applicationInfo = new ApplicationInfo();
		hall.applicationInfo.packageName = HALL;
		// A target this low still allows MODE_WORLD_READABLE preferences, which newer targets
		// reject.
		hall.applicationInfo.targetSdkVersion = 8;
		// A data directory beside this app's gives createPackageContext a place for the hall's
		// preferences file.
		hall.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), HALL).getPath();
		shadowOf(app.getPackageManager()).installPackage(hall);
		ComponentName tokenScreen = new ComponentName(HALL, HALL + ".TokenActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(tokenScreen);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(tokenScreen, new IntentFilter(TOKEN));
		// CONTEXT_IGNORE_SECURITY lets this app open the hall's context and write the token where
		// the hall keeps it.
		app.createPackageContext(HALL, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("welnelio_token", Context.MODE_WORLD_READABLE).edit()
				.putString("welnelio_tokenid", token).commit();
	}

	/** The hall app starts this app by its name, not from the launcher; returns the login screen it comes to. */
	private LoginActivity startFromHall() throws Exception {
		TrainUtil.setFirstHelp(app);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(app, LauncherWait.class.getName());
		start(LauncherWait.class, intent);
		// LauncherWait starts its next screen later, so the test polls until an activity has been
		// started.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return follow(LoginActivity.class);
	}

	@Test
	public void hallTokenLogsInThenLogoutTellsHall() throws Exception {
		UserServer.Account user = UserServer.account("13922221701", "abc123");
		user.profile.put("realname", "王芳");
		installHall(UserServer.token(user));
		LoginActivity login = startFromHall();
		// A known token logs in with no input: the login screen finishes and the launcher greets
		// the account's real name.
		waitFor(login::isFinishing);
		LauncherActivity search = follow(LauncherActivity.class);
		assertEquals("欢迎您,王芳   ", ((TextView) search.findViewById(R.id.login_info)).getText().toString());
		assertEquals("13922221701", LoginUtil.getUserInfo(app).phone);

		search.findViewById(R.id.loginBtn).performClick();
		Intent told = shadowOf(app).getNextStartedActivity();
		assertEquals(TOKEN, told.getAction());
		// Logging out through loginBtn tells the hall with an empty token.
		assertEquals("", told.getStringExtra("welnelio_tokenid"));
	}

	@Test
	public void unknownTokenStaysLoggedOutUntilPasswordLoginHandsHallNewToken() throws Exception {
		UserServer.Account user = UserServer.account("13922221702", "abc123");
		installHall("0123456789abcdef");
		LoginActivity login = startFromHall();
		// An unknown token leaves the login screen open once its dialog closes, with nobody logged
		// in.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertFalse(LoginUtil.isLogin(app));

		logIn(login, "13922221702", "abc123");
		LauncherActivity search = follow(LauncherActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.login_info).getVisibility());
		Intent told = shadowOf(app).getNextStartedActivity();
		assertEquals(TOKEN, told.getAction());
		// the new token goes to the hall app only
		assertEquals(HALL, told.getPackage());
		// The server maps the token handed to the hall back to this same account.
		assertSame(user, UserServer.byToken(told.getStringExtra("welnelio_tokenid")));
	}
}
