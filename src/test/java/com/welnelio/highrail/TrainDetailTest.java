/*
 * Checks the detail screen of a train reached from a search list: fares and distance for the
 * searched part of a route, the share text, when the order button opens the order screen or
 * refuses, the stop list, and per-berth tickets. Each test starts on the search screen opened in
 * openSearch. pick and date hand the launcher results as the station list or the calendar would
 * return them, search presses search and waits for the list's rows, and open taps a train by its
 * number and follows to its detail screen. shown and stops flatten a screen or a list into
 * strings, so one assertEquals checks all of it.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.model.Result;
import com.welnelio.highrail.model.Train;
import com.welnelio.highrail.util.DateUtil;

public class TrainDetailTest extends AppTestBase {
	/**
	 * Set afresh before each test by openSearch; every helper clicks on this search screen.
	 */
	private LauncherActivity launcher;

	@Before
	public void openSearch() throws Exception {
		launcher = openSearchScreen();
	}

	@Test
	public void gTrainShowsItsFaresSharesOrdersAndListsItsStops() throws Exception {
		pick(R.id.from_station, "石家庄");
		pick(R.id.to_station, "郑州");
		TraindetailActivity detail = open(search(), "G79");
		// the 石家庄 -> 郑州东 part of 北京西 -> 深圳北: 412 of 2400 km, so that share of the whole fares
		assertEquals("G79 高速 石家庄11:10-郑州东12:22 1小时12分钟 412公里 座有票 卧无票"
				+ " 硬座-- 一等/二等¥237/148 软卧--/-- 硬卧--/--/--", shown(detail));
		// The order button's colour is compared as a resolved ARGB int against R.color.gray2, not
		// as a resource id.
		Button order = (Button) detail.findViewById(R.id.orderBtn);
		assertEquals(detail.getResources().getColor(R.color.gray2), order.getCurrentTextColor());

		detail.findViewById(R.id.shareBtn).performClick();
		// Sharing starts a chooser; the SEND intent it wraps travels in the chooser's
		// EXTRA_INTENT, which is where the share text is read.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("G79高速，11:10石家庄出发，12:22到达郑州东；历时1小时12分钟时间，共计412公里。--号码百事通 wap.hotline.example",
				send.getStringExtra(Intent.EXTRA_TEXT));

		order.performClick(); // tomorrow, a G train: the order screen is asked for
		Intent booking = shadowOf(app).getNextStartedActivity();
		assertEquals(TrainOrderActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("G79", ((Train) booking.getSerializableExtra("train")).getCheci());
		// The order screen gets the searched stations (石家庄 to 郑州东), not the train's ends, and
		// tomorrow's date, computed here with the same DateUtil calls.
		assertEquals(Arrays.asList("石家庄", "郑州东", DateUtil.addDay(DateUtil.getDate(), 1)),
				Arrays.asList(booking.getStringExtra("startStation"), booking.getStringExtra("endStation"),
						booking.getStringExtra("date")));

		detail.findViewById(R.id.detailBtn).performClick();
		final DetailActivity stops = follow(DetailActivity.class);
		final ListView list = (ListView) stops.findViewById(R.id.train_detail_list);
		// The stop list's adapter is set later than the screen's creation, so the rows are read
		// only once it is non-null.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("经停站  G79  石家庄-郑州东", text(stops, R.id.train_detail_title));
		// number, station, departs, arrives, km; * = the searched ride, drawn in green
		assertEquals(Arrays.asList("1 北京西 10:00 -- --", "2 石家庄 11:10 11:08 281 *", "3 郑州东 12:24 12:22 693 *",
				"4 武汉 14:17 14:14 1229", "5 长沙南 15:29 15:27 1591", "6 广州南 17:45 17:42 2298",
				"7 深圳北 -- 18:20 2400"), stops(list));
	}

	@Test
	public void orderButtonBooksOnlyGAndDTrainsOfALineSearchWithinTenDaysAndSixHoursAhead() throws Exception {
		pick(R.id.from_station, "石家庄");
		pick(R.id.to_station, "郑州");
		TrainListActivity list = search();
		// K599 is refused for its class before any date rule applies; the date is still tomorrow
		// here.
		refused(open(list, "K599"), "目前暂仅支持高铁和动车（G和D字头列车）的车票预订");

		// Ten days after today is refused, while tomorrow (accepted in the first test) is within
		// the limit.
		date(DateUtil.addDay(DateUtil.getDate(), 10));
		refused(open(search(), "G79"), "目前暂仅支持预订10天内车票");

		// today, D311 leaves 南京 at 05:16: never 6 hours after any time of the day
		pick(R.id.from_station, "南京");
		pick(R.id.to_station, "上海");
		date(DateUtil.getDate());
		refused(open(search(), "D311"), "目前暂仅支持预订6小时之后的车票");

		// Switching to search by train number: the same G79 on the same date is now refused with
		// user_line_order, so only a search between two stations can book.
		launcher.findViewById(R.id.search_by_train).performClick();
		((TextView) launcher.findViewById(R.id.train_no)).setText("G79");
		refused(open(search(), "G79"), launcher.getString(R.string.user_line_order));
	}

	@Test
	public void eachSleeperBerthHasItsOwnTicketsLeft() throws Exception {
		// backBtn swaps the two stations, giving 北京 -> 上海 with the default stations.
		launcher.findViewById(R.id.backBtn).performClick(); // 北京 -> 上海
		TraindetailActivity detail = open(search(), "T109");
		// getTrain looks the train up by number in the Result the detail screen received under the
		// "result" extra.
		Train t109 = TraindetailActivity.getTrain("T109", (Result) detail.getIntent().getSerializableExtra("result"));
		// 硬卧 upper, middle and lower berths: 40, none and 2 left
		assertEquals(Arrays.asList("有", "无", "2"), Arrays.asList(t109.getTickets().get(4).getSeatState(),
				t109.getTickets().get(5).getSeatState(), t109.getTickets().get(6).getSeatState()));
	}

	/** The order button only says why: no order screen. */
	private void refused(TraindetailActivity detail, String toast) {
		// The toast text proves why the order was refused, and the null next start proves no order
		// screen was asked for.
		detail.findViewById(R.id.orderBtn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Picks a station as the station list returns it. */
	private void pick(int field, String station) {
		// The click starts the station list for a result; Robolectric records that start twice,
		// once among starts for result and once among all starts.
		launcher.findViewById(field).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		// Draining the copy in the list of all starts keeps a later follow or
		// getNextStartedActivity from seeing the station list instead of the screen it expects.
		shadowOf(app).getNextStartedActivity(); // the same start, in the list of all
		// receiveResult delivers onActivityResult to the launcher with RESULT_OK and the station
		// under the "station" extra, as the station list would.
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("station", station));
	}

	/** Picks a date as the calendar returns it. */
	private void date(String date) {
		// Same pattern as pick, with the calendar's answer carried in the "date" extra.
		launcher.findViewById(R.id.date_rela).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(app).getNextStartedActivity();
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("date", date));
	}

	/** Clicks the search button: the list the app starts, once its rows are in. */
	private TrainListActivity search() throws Exception {
		// The list screen fills its rows later than its creation; returning only once the adapter
		// is set lets callers read or tap rows at once.
		launcher.findViewById(R.id.train_search_btn).performClick();
		final TrainListActivity list = follow(TrainListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listmodel_listview);
		waitFor(() -> rows.getAdapter() != null);
		return list;
	}

	/** Taps a train of the list: its detail screen. */
	@SuppressWarnings("unchecked")
	private TraindetailActivity open(TrainListActivity list, String checi) {
		ListView rows = (ListView) list.findViewById(R.id.listmodel_listview);
		// Every row whose map holds checi under "checi" is clicked; a number that matches no row
		// clicks nothing.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (checi.equals(((Map<String, Object>) rows.getAdapter().getItem(i)).get("checi"))) {
				// performItemClick needs a row view, so one is built from the adapter for position
				// i; the id passed is simply i.
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		return follow(TraindetailActivity.class);
	}

	/** The detail as drawn: number, class, ride, time taken, distance, seats and sleepers left, fares. */
	private static String shown(Activity d) {
		// Field order is fixed by the expected strings, e.g. "G79 高速 石家庄11:10-郑州东12:22 1小时12分钟
		// 412公里 座有票 卧无票 ...", where station and time are joined with no space.
		return text(d, R.id.train_checi) + " " + text(d, R.id.train_type) + " " + text(d, R.id.start_station)
				+ text(d, R.id.start_time) + "-" + text(d, R.id.end_station) + text(d, R.id.arr_time) + " "
				+ text(d, R.id.cost_time) + " " + text(d, R.id.mileage) + " 座" + text(d, R.id.seat_surplus)
				+ " 卧" + text(d, R.id.sleep_surplus) + " 硬座" + text(d, R.id.hardseat) + " 一等/二等"
				+ text(d, R.id.softseat) + " 软卧" + text(d, R.id.softsleep) + " 硬卧" + text(d, R.id.hardsleep);
	}

	private static List<String> stops(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so its texts and
			// colours are the ones the adapter sets for that position.
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.train_name);
			// Rows whose station name is drawn in 0xff295b0a get " *"; in the first test that
			// marks 石家庄 and 郑州东, the searched ride.
			rows.add(text(row, R.id.train_stationno) + " " + name.getText() + " " + text(row, R.id.train_deatil_starttime)
					+ " " + text(row, R.id.train_deatil_arrtime) + " " + text(row, R.id.train_distance)
					+ (name.getCurrentTextColor() == 0xff295b0a ? " *" : ""));
		}
		return rows;
	}
}
