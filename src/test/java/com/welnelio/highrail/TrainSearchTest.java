/*
 * Checks the search screen and the train list it opens: between two stations, by train number,
 * through one station, with sorting by price, class filters, a new search on another date,
 * failures that show the nodata dialog, input refused by toasts, and the search history. Each test
 * starts on the search screen from openSearch. pick hands the launcher a station as the station
 * list would, and search and following return the started list once its adapter is set. click
 * waits for a re-sorted list when clicked on a list screen, while rows, items and message flatten
 * what is shown into strings. The five constants are the 北京 -> 上海 rows as rows formats them.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.util.DateUtil;
import com.welnelio.stub.StubServer;

public class TrainSearchTest extends AppTestBase {
	// 北京 -> 上海 in the timetable, by departure: G2, G12 and T110 run the other way
	private static final String G11 = "G11 北京南08:00-上海虹桥13:36 5小时36分钟 1318公里 座紧张 卧无票";
	/**
	 * G1 leaves later than G11, so in departure order G11 comes first, though its number is
	 * larger.
	 */
	private static final String G1 = "G1 北京南09:00-上海虹桥13:48 4小时48分钟 1318公里 座有票 卧无票";
	/**
	 * The row's number text is "1461"; only the constant's name carries the P.
	 */
	private static final String P1461 = "1461 北京11:50-上海08:54 21小时4分钟 1463公里 座无票 卧有票";
	private static final String T109 = "T109 北京20:05-上海09:24 13小时19分钟 1463公里 座有票 卧有票";
	private static final String D311 = "D311 北京南21:23-上海07:20 9小时57分钟 1463公里 座无票 卧有票";

	/**
	 * Set before each test by openSearch; pick, search and click act on this screen.
	 */
	private LauncherActivity launcher;

	@Before
	public void openSearch() throws Exception {
		launcher = openSearchScreen();
	}

	@Test
	public void betweenTwoStationsInRouteOrderAndOfTheChosenClass() throws Exception {
		launcher.findViewById(R.id.backBtn).performClick(); // 上海 -> 北京 becomes 北京 -> 上海
		TrainListActivity list = search();
		assertEquals("北京-上海", text(list, R.id.trian_list_title));
		// Without a chosen date, the list searches tomorrow, computed here with the same DateUtil
		// calls.
		assertEquals(DateUtil.addDay(DateUtil.getDate(), 1), text(list, R.id.trian_list_date));
		// Departure order, with no class filter: all five rows.
		assertEquals(Arrays.asList(G11, G1, P1461, T109, D311), rows(list));

		// a part of the route, of one class: 济南 (济南西 and 济南) to 南京 (南京南 and 南京), 高速 only
		pick(R.id.from_station, "济南");
		pick(R.id.to_station, "南京");
		launcher.findViewById(R.id.checi_rela).performClick();
		// The third item of the class dialog is 高速; the launcher's checi field shows the chosen
		// name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("高速", text(launcher, R.id.checi));
		list = search();
		// 济南 matches 济南西 and 济南, and 南京 matches 南京南 and 南京; with 高速 only G11 and G1 remain, ridden
		// 济南西 to 南京南.
		assertEquals(Arrays.asList("G11 济南西09:42-南京南12:05 2小时23分钟 617公里 座紧张 卧无票",
				"G1 济南西10:34-南京南12:45 2小时11分钟 617公里 座有票 卧无票"), rows(list));
		// The list's class button shows the class the search was made with.
		assertEquals("高速", text(list, R.id.list_sort_btn));
	}

	@Test
	public void listSortsByPriceFiltersByClassAndSearchesAgainOnAnotherDate() throws Exception {
		launcher.findViewById(R.id.backBtn).performClick();
		TrainListActivity list = search();
		// Each price click replaces the adapter, which click waits for; the second click gives
		// exactly the reverse of the first order.
		click(list, R.id.sort_price_layout);
		assertEquals(Arrays.asList(P1461, T109, G11, G1, D311), rows(list));
		click(list, R.id.sort_price_layout);
		assertEquals(Arrays.asList(D311, G1, G11, T109, P1461), rows(list));

		list.findViewById(R.id.listmodel_sort_layout).performClick();
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("所有", items(classes).get(0));
		ListAdapter before = adapter(list);
		// The class is chosen by its text, not by position, so the test holds if the dialog's item
		// order changes after 所有.
		shadowOf(classes).clickOnItem(items(classes).indexOf("高速"));
		waitFor(() -> adapter(list) != before);
		// The filter keeps the descending price order of the second click: G1 before G11, the
		// reverse of their departure order.
		assertEquals(Arrays.asList(G1, G11), rows(list));

		TextView date = (TextView) list.findViewById(R.id.trian_list_date);
		touch(date);
		// Touching the list's date opens SelectCalendarActivity for a result, passing the date now
		// shown as "SelectedTime".
		ShadowActivity.IntentForResult calendar = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SelectCalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
		assertEquals(date.getText().toString(), calendar.intent.getStringExtra("SelectedTime"));
		String later = DateUtil.addDay(DateUtil.getDate(), 3);
		// The search count and the adapter are captured before the result arrives, so the wait and
		// the count see only what that date change caused.
		int asked = searches();
		ListAdapter first = adapter(list);
		shadowOf(list).receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("date", later));
		waitFor(() -> adapter(list) != first);
		// Exactly one more querybystation2V2.do request: the date change searches again once.
		assertEquals(asked + 1, searches());
		assertEquals(later, date.getText().toString());
		// The new search shows all five rows in departure order, so both the price order and the
		// 高速 filter are dropped.
		assertEquals(Arrays.asList(G11, G1, P1461, T109, D311), rows(list));
	}

	@Test
	public void searchOnAnotherDateThatFailsSaysSo() throws Exception {
		launcher.findViewById(R.id.backBtn).performClick();
		TrainListActivity list = search();
		touch(list.findViewById(R.id.trian_list_date));
		ShadowActivity.IntentForResult calendar = shadowOf(list).getNextStartedActivityForResult();
		// With the proxy port pointed at a closed port, the new date's search cannot reach the
		// train server.
		System.setProperty("http.proxyPort", String.valueOf(closedPort())); // the train server out of reach
		try {
			shadowOf(list).receiveResult(calendar.intent, Activity.RESULT_OK,
					new Intent().putExtra("date", DateUtil.addDay(DateUtil.getDate(), 3)));
			alert();
		} finally {
			// StubServer.start runs in finally, whether or not alert() saw a dialog, before the
			// assertions that follow.
			StubServer.start();
		}
		assertEquals(launcher.getString(R.string.nodata), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// OK on the nodata dialog finishes the list screen.
		assertTrue(list.isFinishing());
	}

	@Test
	public void searchLeftBeforeItsAnswerShowsNothingAfter() throws Exception {
		pick(R.id.to_station, "西安"); // no train runs 上海 -> 西安
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask work is held in the paused executor, so the search request has not run when
		// the list screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(background);
		launcher.findViewById(R.id.train_search_btn).performClick();
		// The list is created, paused, stopped and destroyed on the intent the search button
		// queued, all before runAll lets its search finish.
		Robolectric.buildActivity(TrainListActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		background.runAll();
		idle();
		// After the screen is gone, the empty answer must not raise the nodata dialog; message may
		// be null or another dialog's message, and either passes.
		assertNotEquals(launcher.getString(R.string.nodata), message());
	}

	@Test
	public void byTrainNumberInAnyCase() throws Exception {
		launcher.findViewById(R.id.search_by_train).performClick();
		((TextView) launcher.findViewById(R.id.train_no)).setText("d3101");
		TrainListActivity list = search();
		// The title keeps the number as typed, while the row shows D3101 in capitals: the number
		// matches in any case.
		assertEquals("d3101", text(list, R.id.trian_title));
		assertEquals(Arrays.asList("D3101 上海虹桥07:35-厦门北15:01 7小时26分钟 1109公里 座有票 卧无票"), rows(list));
	}

	@Test
	public void throughAStation() throws Exception {
		launcher.findViewById(R.id.search_by_station).performClick();
		pick(R.id.station, "石家庄");
		TrainListActivity list = search();
		// The title puts two spaces before the station name.
		assertEquals("途经  石家庄 的列车", text(list, R.id.trian_title));
		assertEquals(Arrays.asList("G79 北京西10:00-深圳北18:20 8小时20分钟 2400公里 座有票 卧无票",
				"K599 北京西13:40-汉口03:55 14小时15分钟 1223公里 座有票 卧有票",
				"T15 北京西16:48-广州16:14 23小时26分钟 2294公里 座有票 卧有票",
				"Z19 北京西20:41-西安08:31 11小时50分钟 1200公里 座无票 卧有票"), rows(list));
	}

	@Test
	public void badInputIsRefusedAndNoTrainsSaysSo() throws Exception {
		// The default from station is 上海, so choosing 上海 as the destination gives the same station
		// twice and the same_station toast.
		pick(R.id.to_station, "上海");
		click(launcher, R.id.train_search_btn);
		assertEquals(launcher.getString(R.string.same_station), ShadowToast.getTextOfLatestToast());
		launcher.findViewById(R.id.search_by_train).performClick();
		((TextView) launcher.findViewById(R.id.train_no)).setText("G1.");
		click(launcher, R.id.train_search_btn);
		// The dot makes "G1." refused before any search.
		assertEquals("车次号包含非法字符", ShadowToast.getTextOfLatestToast());
		// Neither refused input started a list screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		launcher.findViewById(R.id.search_by_line).performClick();
		pick(R.id.to_station, "西安"); // no train runs 上海 -> 西安
		click(launcher, R.id.train_search_btn);
		final TrainListActivity list = follow(TrainListActivity.class);
		// The nodata dialog appears only after the list screen's search answers, so its message is
		// polled.
		waitFor(() -> launcher.getString(R.string.nodata).equals(message()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}

	@Test
	public void historyRepeatsASearchAndClears() throws Exception {
		launcher.findViewById(R.id.backBtn).performClick();
		launcher.findViewById(R.id.checi_rela).performClick();
		// Item 2 of the class dialog is 高速, so the first history entry is 北京-上海(高速).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 高速
		search();
		launcher.findViewById(R.id.search_by_train).performClick();
		((TextView) launcher.findViewById(R.id.train_no)).setText("d3101");
		search();

		launcher.findViewById(R.id.search_by_line).performClick();
		launcher.findViewById(R.id.backBtn).performClick(); // back to 上海 -> 北京
		click(launcher, R.id.train_history_search);
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		// Newest first: the train-number search, then the line search with its class in brackets.
		assertEquals(Arrays.asList("d3101", "北京-上海(高速)"), items(history));
		// Picking an entry restores its stations and class and searches at once, so the list is
		// followed without a search click.
		shadowOf(history).clickOnItem(1);
		assertEquals("北京", text(launcher, R.id.start_city));
		TrainListActivity list = following();
		// The restored 高速 filter leaves G11 and G1, in departure order.
		assertEquals(Arrays.asList(G11, G1), rows(list));

		click(launcher, R.id.train_history_search);
		// The history dialog's positive button asks before clearing, and neutral on that question
		// clears; the history dialog then says no_train_history.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(launcher.getString(R.string.clear_train_history2), message());
		press(DialogInterface.BUTTON_NEUTRAL);
		click(launcher, R.id.train_history_search);
		assertEquals(launcher.getString(R.string.no_train_history), message());
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks a station as the station list returns it. */
	private void pick(int field, String station) {
		// Unlike the other test file's pick, this one also checks that the field starts
		// ChangeStationActivity.
		launcher.findViewById(field).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ChangeStationActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Draining the same start from the list of all starts keeps following and follow from
		// seeing the station list.
		shadowOf(app).getNextStartedActivity(); // the same start, in the list of all
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("station", station));
	}

	/** Clicks the search button: the list the app starts, once its rows are in. */
	private TrainListActivity search() throws Exception {
		// On the launcher, click waits for no adapter and only idles; following then waits for the
		// list's rows.
		click(launcher, R.id.train_search_btn);
		return following();
	}

	private TrainListActivity following() throws Exception {
		final TrainListActivity list = follow(TrainListActivity.class);
		// The list's adapter stays null until its search answers.
		waitFor(() -> adapter(list) != null);
		return list;
	}

	/** Clicks a view; waits for a list the click sorts anew. */
	private void click(Activity screen, int id) throws Exception {
		// Only a list screen's click is expected to replace the adapter; a click that left the
		// same adapter in place would leave this wait unmet.
		final ListAdapter before = screen instanceof TrainListActivity ? adapter((TrainListActivity) screen) : null;
		screen.findViewById(id).performClick();
		if (before != null) {
			waitFor(() -> adapter((TrainListActivity) screen) != before);
		}
		// idle runs the work the click posted, such as toasts and dialogs, before the caller
		// checks them.
		idle();
	}

	private static ListAdapter adapter(TrainListActivity list) {
		// Null until the list's search has answered.
		return ((ListView) list.findViewById(R.id.listmodel_listview)).getAdapter();
	}

	/** The list's rows as they are drawn: number, from, to, time taken, distance, seats and sleepers left. */
	private static List<String> rows(TrainListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.listmodel_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row is built fresh for its position, so the texts read are what the adapter
			// sets for that train.
			View row = view.getAdapter().getView(i, null, view);
			// Station and time are joined with no space, e.g. "G1 北京南09:00-上海虹桥13:48 ...",
			// matching the constants.
			rows.add(text(row, R.id.train_checi) + " " + text(row, R.id.start_station) + text(row, R.id.start_time)
					+ "-" + text(row, R.id.end_station) + text(row, R.id.arr_time) + " " + text(row, R.id.cost_time)
					+ " " + text(row, R.id.mileage) + " 座" + text(row, R.id.seat_surplus) + " 卧"
					+ text(row, R.id.sleep_surplus));
		}
		return rows;
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			// Items are compared by their toString, e.g. "所有" and "高速" in the class dialog.
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	/** Presses a button of the dialog shown last. */
	private void press(int button) {
		// Clicks on the latest alert dialog, then idles so its click's work has run before the
		// caller reads the next dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The message of the dialog shown last. */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown; a dialog with no message gives the string "null"
		// through String.valueOf.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static int searches() {
		int n = 0;
		for (String path : StubServer.requests()) {
			// Only exact path matches count, so other requests to the stub do not change the
			// number.
			n += path.equals("/highrail/querybystation2V2.do") ? 1 : 0;
		}
		return n;
	}
}
