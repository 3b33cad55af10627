package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.stub.StubServer;
import com.welnelio.stub.UserServer;

/**
 * The phone the tests run on: the stub server started once and used as the HTTP
 * proxy, the manifest's permissions granted as at install, a SIM and a device id;
 * and helpers to follow the app from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * PHONE has the 11 digits starting with 1 that CommTools.isValidPhoneNum accepts.
	 */
	public static final String IMSI = "460030912121001";
	public static final String DEVICE_ID = "A0000037D4E8F1";
	public static final String PHONE = "13312345678";

	protected Application app;

	/** A provider of the phone's data that only answers queries. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpPhone() throws Exception {
		// Started first so the app's first request already finds the stub.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId(DEVICE_ID);
		shadowOf(tm).setLine1Number(PHONE);
		// the app's task as the phone lists it (the statistics read its base activity)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app, LauncherWait.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// a fresh install: nobody logged in (LoginUtil also keeps the login in static fields)
		LoginUtil.setLogin(app, false);
	}

	/** Creates, starts and resumes the activity the intent names. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate and resume and makes the window visible, all on
		// the main looper.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the phone's launcher starts the app with. */
	protected Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app, LauncherWait.class.getName());
		return intent;
	}

	/** Starts the app as the phone's launcher does, the help seen before, and waits for the screen it opens next. */
	protected void startFromLauncher() throws Exception {
		TrainUtil.setFirstHelp(app);
		start(LauncherWait.class, launcherIntent());
		// Peeked, not taken, so follow can still take the intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
	}

	/** The next activity the app started: checks its class, then brings it up. */
	protected <T extends Activity> T follow(Class<T> type) {
		// Takes the intent off the queue: each started screen can be followed once, in the order
		// started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", next);
		assertTrue("started " + next.getComponent(), next.getComponent() != null
				&& type.getName().equals(next.getComponent().getClassName()));
		return start(type, next);
	}

	/** The search screen as the start flow brings it up (help seen before, login skipped). */
	protected LauncherActivity openSearchScreen() throws Exception {
		startFromLauncher();
		return skipLogin();
	}

	/** Skips the start flow's login screen: the search screen it goes on to. */
	protected LauncherActivity skipLogin() {
		follow(LoginActivity.class).findViewById(R.id.TvSkip).performClick();
		return follow(LauncherActivity.class);
	}

	/** Types the phone and password into a login screen, presses its login button and waits until it closes. */
	protected void logIn(Activity login, String phone, String password) throws Exception {
		type(login, R.id.EtName, phone);
		type(login, R.id.EtPassword, password);
		login.findViewById(R.id.BtnLogin).performClick();
		waitFor(login::isFinishing);
	}

	/** Opens an account (password abc123) and logs it in on the login screen the search strip opens; its muid. */
	protected String logIn(String phone) throws Exception {
		UserServer.account(phone, "abc123");
		logIn(start(LoginActivity.class, new Intent(app, LoginActivity.class)), phone, "abc123");
		return LoginUtil.getUserInfo(app).muid;
	}

	/** Runs the main looper and waits (for background tasks and the server) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls about every 20 ms for 15 s, roughly 750 tries; a condition already true returns
		// after one looper pass without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs only the tasks already due on the main looper; unlike waitFor it never waits for
	 * background work.
	 */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen an implicit intent reaches (checked), brought up once its progress dialog is gone. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// The intent must resolve through the manifest to this class; an unresolved intent fails
		// here.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		T screen = start(type, intent);
		settle();
		return screen;
	}

	/** The intent a button of the user centre sends (a user logged in). */
	protected Intent fromUserCentre(int button) {
		start(UserCenterActivity.class, new Intent(app, UserCenterActivity.class)).findViewById(button).performClick();
		// Taken off the queue; null when the button started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits until the screen's progress dialog is gone. */
	protected void settle() throws Exception {
		waitFor(() -> {
			// No dialog yet, or a dialog of another kind, counts as settled.
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/** Waits for the screen's message dialog (not a progress one) and returns it. */
	protected AlertDialog alert() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is itself an AlertDialog, hence the explicit exclusion.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Checks that the app asked its servers nothing after the first asked requests (the statistics logs, over https, come at any time). */
	protected static void assertNothingSentSince(int asked) {
		List<String> sent = StubServer.requests();
		// Copied because removeAll on a subList would change the list it views; an asked beyond
		// the list's size throws.
		sent = new ArrayList<String>(sent.subList(asked, sent.size()));
		// Removes every request whose path was also seen over TLS, so a plain request to such a
		// path is dropped too.
		sent.removeAll(StubServer.requestsOverTls());
		assertEquals(Collections.emptyList(), sent);
	}

	/** Types text into a screen's EditText. */
	/** A loopback port nothing listens on: a server there cannot be reached. */
	protected static int closedPort() throws IOException {
		// Port 0 lets the system pick a free port; closing it at once leaves nothing listening
		// there.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		return closed.getLocalPort();
	}

	/**
	 * Replaces any text the field had; the id must name an EditText.
	 */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text a screen's TextView shows. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text a TextView within a view (a list row) shows. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger's tap on a view: down, then up. */
	protected static void touch(View v) {
		// Both events at the same time and place, so the view sees a tap, not a long press or a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
