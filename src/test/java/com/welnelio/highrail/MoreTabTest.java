/*
 * Drives the More tab's entries under Robolectric and checks where each one leads: the sync
 * switch, feedback, sharing with typed and picked contacts, the version check and package
 * download, help and about. Most tests start MoreActivity through more(), click a row, take the
 * started screen with follow(), and use waitFor() to let background work finish. They then assert
 * on views, dialogs, toasts, or what FeedbackServer, ShareServer and UpgradeServer recorded. The
 * contact tests first build an in-memory PhoneContacts provider under the contacts authority, so
 * the share screen's pick dialog reads its rows from it. The After method clears any version offer
 * so one test's offer cannot reach the next.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.AboutUsActivity;
import com.welnelio.shareModule.SoftShareActivity;
import com.welnelio.shareModule.UpgradeActivity;
import com.welnelio.shareModule.UserFeedbackActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.stub.FeedbackServer;
import com.welnelio.stub.ShareServer;
import com.welnelio.stub.StubServer;
import com.welnelio.stub.UpgradeServer;

public class MoreTabTest extends AppTestBase {
	/** The phone's contacts: a contacts table and their phone numbers, as the contacts provider answers them. */
	public static class PhoneContacts extends QueryProvider {
		/**
		 * Set only in onCreate, so add and query need the provider built through create() first.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes SQLite open a database held only in memory, so every built
			// provider starts with empty tables.
			db = SQLiteDatabase.create(null);
			// The column names are the ContactsContract ones the app asks for, so its projections
			// and selections pass straight through to SQLite.
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
			return true;
		}

		void add(int id, String name, String... numbers) {
			// has_phone_number is 1 when at least one number is given; add(3, "无号码") stores 0 and
			// no phone rows, and the share test expects that contact to be left out of the pick
			// list (three contacts, two rows).
			db.execSQL("INSERT INTO contacts VALUES (?, ?, ?)", new Object[] { id, name, numbers.length > 0 ? 1 : 0 });
			for (String number : numbers) {
				db.execSQL("INSERT INTO phones VALUES (?, ?)", new Object[] { id, number });
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the Phone content URI reads the phones table; any other URI reads contacts, and
			// any id or query part of the URI is ignored, so a lookup of one contact's numbers
			// must go through selection.
			String table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "phones" : "contacts";
			return db.query(table, projection, selection, args, null, null, sortOrder);
		}
	}

	@After
	public void offerDataVersion() {
		// Runs after every test, so an offer such as "1.1" or "1.10" cannot make a later version
		// check find a newer version.
		UpgradeServer.offer(null);
	}

	/** The More tab as the tab bar starts it. */
	private MoreActivity more() {
		return start(MoreActivity.class, new Intent(app, MoreActivity.class));
	}

	private static String message(AlertDialog dialog) {
		// getMessage gives a CharSequence; toString lets it be compared with String literals.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void syncSwitchSetsWhatTheEditorsStartWith() {
		MoreActivity more = more();
		// The stored sync flag starts on; the first click turns it off, and the click on a second,
		// freshly started More tab turns the stored value back on.
		assertTrue(TrainUtil.getSyn(app));
		more.findViewById(R.id.syn_lay).performClick();
		assertFalse(TrainUtil.getSyn(app));
		more().findViewById(R.id.syn_lay).performClick();
		assertTrue(TrainUtil.getSyn(app));
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		more().findViewById(R.id.feedback_lay).performClick();
		UserFeedbackActivity feedback = follow(UserFeedbackActivity.class);
		// Earlier messages are counted so the one this test sends is read by index, whatever other
		// tests left on the server.
		int before = FeedbackServer.messages().size();

		feedback.findViewById(R.id.BtnSubmit).performClick();
		// An empty content field is refused with an alert, and nothing is sent.
		assertEquals("内容不可为空", message(alert()));
		assertEquals(before, FeedbackServer.messages().size());

		type(feedback, R.id.EditName, "王明");
		type(feedback, R.id.EditPhone, PHONE);
		type(feedback, R.id.EditContent, "希望增加候补购票");
		feedback.findViewById(R.id.BtnSubmit).performClick();
		// Sending happens in the background, so the test polls for the thank-you alert before
		// reading what the server got.
		waitFor(() -> message(alert()).equals("谢谢您的反馈，我们会尽快处理！"));
		Map<String, String> sent = FeedbackServer.messages().get(before);
		assertEquals("希望增加候补购票", sent.get("messageContent"));
		assertEquals("王明", sent.get("userName"));
		assertEquals(PHONE, sent.get("userPhone"));
		assertEquals(IMSI, sent.get("extend"));
		assertEquals("1.0", sent.get("version"));
	}

	@Test
	public void shareGoesToTypedAndPickedFriends() throws Exception {
		// Building the provider with the contacts authority registers it, so the app's contact
		// queries reach this in-memory copy.
		PhoneContacts contacts = Robolectric.buildContentProvider(PhoneContacts.class)
				.create(providerInfo(ContactsContract.AUTHORITY)).get();
		contacts.add(1, "张三", "13900001111");
		contacts.add(2, "李四", "13800002222");
		contacts.add(3, "无号码");

		more().findViewById(R.id.share_lay).performClick();
		final SoftShareActivity share = follow(SoftShareActivity.class);
		// The detail layout becomes visible only after the share text arrives, so the hint is
		// checked after this wait.
		waitFor(() -> share.findViewById(R.id.LayoutShareDetail).getVisibility() == View.VISIBLE);
		// The expected hint is the lines of the "share" data joined with newlines.
		assertEquals(String.join("\n", StubServer.data("share")),
				((TextView) share.findViewById(R.id.tvShareDetail)).getHint().toString());

		type(share, R.id.EditPhone, PHONE);
		type(share, R.id.EditContent, "13700003333");
		share.findViewById(R.id.BtnChooseContact).performClick();
		AlertDialog pick = alert();
		ListView list = (ListView) shadowOf(pick).getView();
		// Three contacts exist, but the one without a number gives no row.
		assertEquals(2, list.getAdapter().getCount());
		// The ListView creates its child rows on layout, so idle() runs first; without it
		// getChildAt has nothing to click.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are found by name, so the test does not depend on the order the app lists them
			// in.
			if ("李四".equals(((TextView) row.findViewById(R.id.TvName)).getText().toString())) {
				list.performItemClick(row, i, i);
			}
		}
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The typed number gets a trailing comma, and the picked friend is appended as name:number
		// with its own comma.
		assertEquals("13700003333,李四:13800002222,",
				((EditText) share.findViewById(R.id.EditContent)).getText().toString());

		int before = ShareServer.sends().size();
		share.findViewById(R.id.BtnSubmit).performClick();
		waitFor(() -> message(alert()).equals("软件分享成功"));
		JSONObject sent = ShareServer.sends().get(before);
		// On sending, the names are dropped and each number is followed by a bar:
		// "13700003333,李四:13800002222," becomes "13700003333|13800002222|".
		assertEquals("13700003333|13800002222|", sent.getString("samSenderPhonenum"));
		// samUserPhonenum is the sender's own number from EditPhone.
		assertEquals(PHONE, sent.getString("samUserPhonenum"));
	}

	/** The share screen as the More tab opens it, once its text has come. */
	private SoftShareActivity share() throws Exception {
		more().findViewById(R.id.share_lay).performClick();
		final SoftShareActivity share = follow(SoftShareActivity.class);
		waitFor(() -> share.findViewById(R.id.LayoutShareDetail).getVisibility() == View.VISIBLE);
		return share;
	}

	@Test
	public void sharePicksOneNumberOfAContactWithTwo() throws Exception {
		PhoneContacts contacts = Robolectric.buildContentProvider(PhoneContacts.class)
				.create(providerInfo(ContactsContract.AUTHORITY)).get();
		// One contact with two numbers gives two rows, one per number; row 1 holds the second
		// number.
		contacts.add(1, "张三", "13900001111", "13900002222");

		SoftShareActivity share = share();
		share.findViewById(R.id.BtnChooseContact).performClick();
		AlertDialog pick = alert();
		ListView list = (ListView) shadowOf(pick).getView();
		idle();
		list.performItemClick(list.getChildAt(1), 1, 1);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("张三:13900002222,", ((EditText) share.findViewById(R.id.EditContent)).getText().toString());
	}

	@Test
	public void shareRefusesAFriendWithoutNumber() throws Exception {
		SoftShareActivity share = share();
		type(share, R.id.EditPhone, PHONE);
		// A name followed by a colon and nothing else has an empty number, which the toast quotes
		// as “”.
		type(share, R.id.EditContent, "李四:");
		int before = ShareServer.sends().size();
		share.findViewById(R.id.BtnSubmit).performClick();
		assertEquals("好友电话号码“”无效，请重新输入", ShadowToast.getTextOfLatestToast());
		// Queued work is run so that a send started late would still show in the count.
		idle();
		assertEquals(before, ShareServer.sends().size());
	}

	/** The phone's contacts while the phone is still reading them: each query waits until they are read. */
	public static class SlowContacts extends PhoneContacts {
		/**
		 * Opens on the first query; later countDowns on an open latch do nothing.
		 */
		final CountDownLatch asked = new CountDownLatch(1);
		/**
		 * Held shut by the test; one countDown releases every query waiting on it.
		 */
		final CountDownLatch read = new CountDownLatch(1);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			asked.countDown();
			try {
				// Blocks whichever thread the app queries on until the test releases it; query
				// cannot throw InterruptedException, so an interrupt is rethrown unchecked.
				read.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return super.query(uri, projection, selection, args, sortOrder);
		}
	}

	@Test
	public void sharePickedAgainWhileContactsAreReadShowsThemAll() throws Exception {
		final SlowContacts contacts = Robolectric.buildContentProvider(SlowContacts.class)
				.create(providerInfo(ContactsContract.AUTHORITY)).get();
		contacts.add(1, "张三", "13900001111");
		contacts.add(2, "李四", "13800002222");

		SoftShareActivity share = share();
		share.findViewById(R.id.BtnChooseContact).performClick();
		// Waits until the first pick's read is blocked inside query, so the cancel below comes
		// while the read is still going.
		waitFor(() -> contacts.asked.getCount() == 0);
		// The case under test: cancel the first pick and pick again while its read is held.
		// Releasing read lets both reads finish.
		ShadowDialog.getLatestDialog().cancel();
		share.findViewById(R.id.BtnChooseContact).performClick();
		contacts.read.countDown();
		AlertDialog pick = alert();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The second dialog shows no error toast and lists both contacts.
		assertEquals(2, ((ListView) shadowOf(pick).getView()).getAdapter().getCount());
	}

	private static ProviderInfo providerInfo(String authority) {
		ProviderInfo info = new ProviderInfo();
		// Robolectric registers the built provider under this authority; no other field is needed
		// for these tests.
		info.authority = authority;
		return info;
	}

	@Test
	public void newerVersionIsDownloadedAndInstallable() throws Exception {
		CheckUpdate.setAppIconFlag(app, Constants.ICON_FLAG); // as the start screen sets it
		// The package is saved to external storage, so the storage must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpgradeServer.offer("1.1");
		more().findViewById(R.id.update_lay).performClick();
		AlertDialog offer = alert();
		// The offer message is a fixed prefix, a newline, two spaces, then the offered version's
		// desc.
		assertEquals("更新内容：\n  " + UpgradeServer.version().get("desc"), message(offer));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		final UpgradeActivity upgrade = follow(UpgradeActivity.class);
		// The download runs in the background; once the install button is enabled, the progress
		// text should read 100%.
		waitFor(() -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		assertEquals("已完成：100%", ((TextView) upgrade.findViewById(R.id.upgrade_sd)).getText().toString());
		// The package lands in download/HighRail.apk under external storage and must match the
		// served bytes exactly.
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "download"), "HighRail.apk");
		assertArrayEquals(UpgradeServer.apk(), Files.readAllBytes(apk.toPath()));

		upgrade.findViewById(R.id.setupBtn).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		// Installing starts a VIEW intent on the file URI, typed as an Android package.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void manualCheckWithoutNewerVersionSaysSo() throws Exception {
		CheckUpdate.setAppIconFlag(app, Constants.ICON_FLAG);
		// With the offer cleared after every test, the server has nothing newer, so an alert says
		// so and no screen starts.
		more().findViewById(R.id.update_lay).performClick();
		assertEquals("当前版本为最新版本", message(alert()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByNumberNotByText() throws Exception {
		CheckUpdate.setAppIconFlag(app, Constants.ICON_FLAG);
		// Installed 1.9 against offered 1.10: as text "1.10" sorts before "1.9", but as numbers
		// the second part is 10 > 9, so the offer must appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		UpgradeServer.offer("1.10");
		more().findViewById(R.id.update_lay).performClick();
		assertEquals("更新内容：\n  " + UpgradeServer.version().get("desc"), message(alert()));
	}

	/** The upgrade screen as the offer's 确定 starts it, for the package at this address. */
	private UpgradeActivity upgrade(String address, String isOptional) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, UpgradeActivity.class);
		intent.putExtra("AppNewVersionAddress", address);
		// IsOptional goes as a string; the forced-upgrade test passes "0" and the download tests
		// pass "1".
		intent.putExtra("IsOptional", isOptional);
		return start(UpgradeActivity.class, intent);
	}

	@Test
	public void packageSentWithoutLengthIsDownloadedWhole() throws Exception {
		// With no length given, the app must read until the stream ends and still reach 100% with
		// the whole file.
		StubServer.route("/upgrade/chunked/HighRail.apk", r -> {
			r.exchange.sendResponseHeaders(200, 0); // chunked, no Content-Length
			r.exchange.getResponseBody().write(UpgradeServer.apk());
		});
		final UpgradeActivity upgrade = upgrade("http://upgrade.example/upgrade/chunked/HighRail.apk", "1");
		waitFor(() -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		assertEquals("已完成：100%", ((TextView) upgrade.findViewById(R.id.upgrade_sd)).getText().toString());
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "download"), "HighRail.apk");
		assertArrayEquals(UpgradeServer.apk(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void missingPackageSaysTheDownloadFailed() throws Exception {
		// Nothing in this test routes this path, so the download fails with the network-error
		// alert.
		upgrade("http://upgrade.example/upgrade/missing/HighRail.apk", "1");
		assertEquals("网络连接错误，请稍后再试", message(alert()));
	}

	@Test
	public void droppedDownloadSaysItFailed() throws Exception {
		StubServer.route("/upgrade/dropped/HighRail.apk", r -> {
			byte[] apk = UpgradeServer.apk();
			// Announces the full length but sends only half before closing, so the read ends short
			// of the announced size.
			r.exchange.sendResponseHeaders(200, apk.length);
			r.exchange.getResponseBody().write(apk, 0, apk.length / 2);
			r.exchange.getResponseBody().flush();
			r.exchange.close(); // the connection drops halfway
		});
		UpgradeActivity upgrade = upgrade("http://upgrade.example/upgrade/dropped/HighRail.apk", "1");
		assertEquals("网络连接错误，请稍后再试", message(alert()));
		// A short download must not enable installing.
		assertFalse(upgrade.findViewById(R.id.setupBtn).isEnabled());
	}

	@Test
	public void forcedUpgradeStaysOpenWhileTheInstallerRuns() throws Exception {
		// The About screen is started first so the test can check that it finishes when installing
		// starts.
		AboutUsActivity about = start(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
		final UpgradeActivity upgrade = upgrade(UpgradeServer.version().get("path"), "0");
		waitFor(() -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		upgrade.findViewById(R.id.setupBtn).performClick();
		// With IsOptional "0", tapping install finishes the screen below while the upgrade screen
		// stays open.
		assertTrue(about.isFinishing());
		assertFalse(upgrade.isFinishing());
	}

	@Test
	public void helpOpensThePagesNotTheStartFlow() {
		more().findViewById(R.id.help_lay).performClick();
		HelpViewFlowActivity help = follow(HelpViewFlowActivity.class);
		help.findViewById(R.id.circle_layout_close).performClick();
		assertTrue(help.isFinishing());
		// Closing help from the More tab only finishes it; no start-flow screen follows.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheAboutText() {
		more().findViewById(R.id.about_lay).performClick();
		AboutUsActivity about = follow(AboutUsActivity.class);
		// The description shows the about_us_info string resource as it is.
		assertEquals(app.getString(R.string.about_us_info),
				((TextView) about.findViewById(R.id.tvDesc)).getText().toString());
	}
}
