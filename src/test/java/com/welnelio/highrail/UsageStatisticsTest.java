package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.stat.NetStat;
import com.mellerex.network.storage.StatStorage;
import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.statapi.LocationInfoMonitor;
import com.welnelio.statapi.StatApi;
import com.welnelio.stub.StatServer;
import com.welnelio.stub.StubServer;

/**
 * Each test counts the stub collectors' records first and checks only what arrives after, because
 * the collectors keep what earlier tests sent.
 */
public class UsageStatisticsTest extends AppTestBase {
	/** A screen of the app: it reports itself through the app's base class. */
	public static class Screen extends HighRailBaseActivity {
	}

	/** The phone's preferred APN: a carrier proxy on this machine's given port. */
	public static class Apn extends QueryProvider {
		private final int port;

		Apn(int port) {
			this.port = port;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor apn = new MatrixCursor(new String[] { "proxy", "port", "user", "password" });
			// One row with proxy, port and empty user and password, whatever the query asks for.
			apn.addRow(new Object[] { "127.0.0.1", String.valueOf(port), "", "" });
			return apn;
		}
	}

	@Before
	public void newProcess() throws Exception {
		// each test is a fresh install: NetStat's store opens this phone's database
		Field instance = StatStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next getInstance build a new store; this must
		// happen before any NetStat.init in the test.
		instance.set(null, null);
		// the phone's task list: the app's task, started from the launcher screen
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The app's task has LauncherWait as its base activity.
		task.baseActivity = new ComponentName(app, LauncherWait.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void screenVisitsReachTheCollectors() throws Exception {
		// Offsets into the collectors' lists, read before anything is sent, so later checks slice
		// out only this test's records.
		final int pages = StatServer.records("activities").size();
		final int logs = StatServer.logs().size();
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
		Screen screen = controller.get();
		StatApi.init(screen);
		NetStat.init(screen, (short) 6, 0);
		// Read right after init: this start time is how the closed session is found again.
		final String started = NetStat.sessionStartTime;
		// Two resume and pause pairs: the sorted statlogs expect two Screen entries each of types
		// 1 and 2.
		controller.start().resume().pause().resume();
		StatApi.onEvent(screen, "UserLogin");
		controller.pause();
		StatApi.exit(screen);
		LauncherActivity.exitApplication(screen);
		// Five statlogs: four for the screen and one for the UserLogin event.
		waitFor(() -> closed(started) != null && actions(logs).size() >= 5);
		// Only the newest batch is checked, since earlier tests' batches stay on the stub.
		assertEquals(AppTestBase.IMSI, StatServer.batches().get(StatServer.batches().size() - 1).get("clientImsi"));
		// the phone's identity goes to both collectors only over https
		assertTrue(StubServer.requestsOverTls().containsAll(
				Arrays.asList("/statisGether/androidGzipGether.html", "/service/stat/log.do")));

		// the pages are kept and go with the next launch
		NetStat.init(app, (short) 6, 0);
		// Two more page records than before the test, one for each resume.
		waitFor(() -> StatServer.records("activities").size() >= pages + 2);
		List<JSONObject> sent = StatServer.records("activities").subList(pages, pages + 2);
		for (JSONObject page : sent) {
			assertEquals("HighRail", page.getString("activity"));
			// Plain string comparison, so this holds only while start times are fixed-width text
			// in the same format.
			assertTrue(page.getString("startTime").compareTo(started) >= 0);
		}
		assertEquals("[Screen1, Screen1, Screen2, Screen2, UserLogin3]", actions(logs).toString());
	}

	/** The screen's and its event's statlogs since the first given: name and action type, sorted. */
	private static List<String> actions(int from) throws Exception {
		List<String> actions = new ArrayList<String>();
		for (JSONObject log : StatServer.logs().subList(from, StatServer.logs().size())) {
			// matches() needs the whole string, so only "Screen" and "UserLogin" count and other
			// statlogs are skipped.
			if (log.optString("actionContent").matches("Screen|UserLogin")) {
				assertEquals(AppTestBase.IMSI, log.getString("statUserId"));
				actions.add(log.getString("actionContent") + log.getString("actionType"));
			}
		}
		// Sorted so the check does not depend on the order the uploads arrive in.
		Collections.sort(actions);
		return actions;
	}

	/** The session started at this time, as it closed at exit. */
	private static JSONObject closed(String started) {
		for (JSONObject session : StatServer.records("bases")) {
			// A record with the start time but an empty runEndTime is still open and is skipped.
			if (started.equals(session.optString("runStartTtime")) && !session.optString("runEndTime").isEmpty()) {
				return session;
			}
		}
		return null;
	}

	@Test
	public void eventsAndCrashesArriveAsEvents() throws Exception {
		final int events = StatServer.records("events").size();
		final int sessions = StatServer.records("bases").size();
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects what the stat handler hands on instead of letting it end the run; restored in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			NetStat.init(app, (short) 6, 0);
			// the start report goes first: what is raised after it is kept for the next launch
			waitFor(() -> StatServer.records("bases").size() > sessions);
			NetStat.onEvent("TrainOrder", "submit", "G101 北京南 08:00 - 上海虹桥 12:48 二等座 2张");
			NetStat.onError(app);
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("座位已售完");
			});
			crash.start();
			crash.join();
			// Exactly one throwable handed on: the crash reaches the previous default handler
			// once.
			assertEquals(1, handedOn.size());
			// Two stored events: the TrainOrder event and the crash report.
			waitFor(() -> StatStorage.getInstance(app).getEventList().size() == 2);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// A second launch uploads what the first one stored.
		NetStat.init(app, (short) 6, 0);
		waitFor(() -> StatServer.records("events").size() >= events + 2);
		List<String> arrived = new ArrayList<String>();
		for (JSONObject event : StatServer.records("events").subList(events, events + 2)) {
			arrived.add(event.getString("eventID") + "|" + event.getString("subEvent") + "|"
					+ event.getString("otherMsg").split("\n")[0]);
		}
		Collections.sort(arrived);
		// The detail arrives cut to its first 30 characters, which ends at "二等".
		assertEquals("[TrainOrder|submit|G101 北京南 08:00 - 上海虹桥 12:48 二等, "
				+ "crashReport|error log|java.lang.IllegalStateException: 座位已售完]", arrived.toString());
	}

	@Test
	public void crashIsKeptBeforeTheProcessEnds() throws Exception {
		final int sessions = StatServer.records("bases").size();
		final List<String> kept = new ArrayList<String>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// the phone's own handler ends the process: what is not kept by then is lost
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// This runs when the stat handler hands the crash on, so the crash must already be
			// stored by then.
			for (Object event : StatStorage.getInstance(app).getEventList()) {
				kept.add(((EventRecord) event).eventId);
			}
		});
		try {
			NetStat.init(app, (short) 6, 0);
			waitFor(() -> StatServer.records("bases").size() > sessions);
			NetStat.onError(app);
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("座位已售完");
			});
			crash.start();
			crash.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Only the crash report, since nothing else was raised after the start report.
		assertEquals("[crashReport]", kept.toString());
	}

	@Test
	public void trafficSamplesCloseTheStatsFile() throws Exception {
		// each traffic sample (every three seconds while a screen shows, and one at exit) reads /proc's counters
		File fds = new File("/proc/self/fd");
		// Descriptors open before the samples.
		int open = fds.list().length;
		for (int i = 0; i < 50; i++) {
			StatApi.exit(app);
		}
		// 50 samples with under 25 new descriptors, so leaking one per sample fails.
		assertTrue(fds.list().length < open + 25);
	}

	@Test
	public void apnProxyCarriesOnlyTheStatisticsUploads() throws Exception {
		// on Wi-Fi, the mobile APN's carrier proxy cannot be reached
		ShadowContentResolver.registerProviderInternal("telephony", new Apn(closedPort()));
		final int logs = StatServer.logs().size();
		NetStat.init(app, (short) 6, 0);
		// the start report has tried to go out (its monthly traffic is counted first)
		waitFor(() -> StatStorage.getInstance(app).getFlowLimit() != null);
		StatApi.onEvent(app, "UserLogin");
		// The event must still reach the log collector with the proxy unreachable.
		waitFor(() -> actions(logs).contains("UserLogin3"));
	}

	@Test
	public void locationMonitorStoresThePlace() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.1952);
		here.setLongitude(121.3210);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The location comes only from the network provider's last known fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		LocationInfoMonitor.StartMonitor(app);
		// The monitor keeps the place in the "LIM" preferences, private mode 0.
		final SharedPreferences place = app.getSharedPreferences("LIM", 0);
		// The lookup runs apart from this thread, so wait until an address is stored.
		waitFor(() -> !place.getString("address", "").isEmpty());
		assertEquals("中国上海市闵行区上海虹桥站", place.getString("address", ""));
		assertEquals("上海市", place.getString("province", ""));
		assertEquals("上海市", place.getString("city", ""));
		assertEquals("中国", place.getString("country", ""));
	}
}
