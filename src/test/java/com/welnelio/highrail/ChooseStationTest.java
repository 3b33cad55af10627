/*
 * Robolectric tests of the station chooser opened from the search screen's station fields: picking
 * from the lettered list, picking a typed suggestion, and cancelling. Each chooser is built by
 * hand with its window focused and visible so the suggestion popup can show, and its result is
 * passed back to the search screen by hand before the field's text is read.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.model.Station;

public class ChooseStationTest extends AppTestBase {
	private LauncherActivity search;

	@Before
	public void openSearch() throws Exception {
		search = openSearchScreen();
	}

	/**
	 * Checks that the field starts the chooser, then builds it from that same intent so the
	 * chooser's result can be matched back to it.
	 */
	private ChangeStationActivity open(int field) {
		search.findViewById(field).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChangeStationActivity.class.getName(), next.getComponent().getClassName());
		// the front window shown and focused, as on the phone (the suggestions need both)
		ChangeStationActivity chooser = Robolectric.buildActivity(ChangeStationActivity.class, next).setup()
				.windowFocusChanged(true).get();
		chooser.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle();
		return chooser;
	}

	/**
	 * Hands the chooser's result code and intent to the search screen, then returns what the given
	 * field shows.
	 */
	private String back(ChangeStationActivity chooser, int field) {
		shadowOf(search).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		return ((TextView) search.findViewById(field)).getText().toString();
	}

	/**
	 * Index of the first row whose title flag and name both match, or an AssertionError.
	 */
	private int row(ListAdapter rows, boolean title, String name) {
		for (int i = 0; i < rows.getCount(); i++) {
			Station s = (Station) rows.getItem(i);
			if (s.isTitle() == title && name.equals(s.getStation())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Suggestions are filtered asynchronously, so the test waits until exactly the expected number
	 * is listed.
	 */
	private void type(ChangeStationActivity chooser, String text, int suggestions) throws Exception {
		chooser.auto_text.setText(text);
		waitFor(() -> chooser.auto_text.getAdapter().getCount() == suggestions);
	}

	/**
	 * Uses the most recent popup, whose first entry must be the expected text.
	 */
	private void tapFirstSuggestion(String shown) {
		ListView drop = shadowOf(app).getLatestListPopupWindow().getListView();
		assertEquals(shown, drop.getAdapter().getItem(0));
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
	}

	@Test
	public void pickedStationsLandInTheirFields() throws Exception {
		ChangeStationActivity chooser = open(R.id.from_station);
		ListView list = (ListView) chooser.findViewById(android.R.id.list);
		// The letter title H must come before 汉口 in the list.
		int h = row(list.getAdapter(), true, "H");
		int hankou = row(list.getAdapter(), false, "汉口");
		assertTrue(hankou > h);
		list.performItemClick(list.getAdapter().getView(hankou, null, list), hankou, hankou);
		assertEquals("汉口", back(chooser, R.id.start_city));

		chooser = open(R.id.to_station);
		// Typing a pinyin prefix finds one suggestion, shown as pinyin and name, but only the name
		// lands in the field.
		type(chooser, "hangzhoud", 1);
		tapFirstSuggestion("hangzhoudong,杭州东");
		assertEquals("杭州东", back(chooser, R.id.end_city));

		// Switching to search by station shows the single station field, which has its own result.
		search.findViewById(R.id.search_by_station).performClick();
		chooser = open(R.id.station);
		type(chooser, "无锡", 1);
		tapFirstSuggestion("无锡");
		assertEquals("无锡", back(chooser, R.id.train_station));
	}

	@Test
	public void nameMatchingNothingLeavesTheField() throws Exception {
		ChangeStationActivity chooser = open(R.id.to_station);
		// An unmatched name shows no popup; pressing back cancels, and the field keeps 北京.
		type(chooser, "东京", 0);
		assertFalse(chooser.auto_text.isPopupShowing());
		chooser.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertEquals("北京", back(chooser, R.id.end_city));
	}

	@Test
	public void hotStationsFirstCurrentOneMarkedLetterShownWhileScrolling() {
		ChangeStationActivity chooser = open(R.id.from_station);
		ListView list = (ListView) chooser.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		// The hot title is row 0, the 20 hot stations fill rows 1 to 20, and row 21 must be a
		// title again.
		assertEquals(0, row(rows, true, "热门"));
		String[] hot = { "北京", "上海", "广州", "深圳", "杭州", "武汉", "西安", "重庆", "青岛", "长沙",
				"南京", "厦门", "昆明", "大连", "天津", "郑州", "三亚", "哈尔滨", "济南", "福州" };
		for (int i = 0; i < hot.length; i++) {
			assertEquals(hot[i], ((Station) rows.getItem(i + 1)).getStation());
		}
		assertTrue(((Station) rows.getItem(hot.length + 1)).isTitle());
		// the field held 上海: its rows carry the mark, the others not
		View shanghai = rows.getView(2, null, list);
		assertEquals(View.VISIBLE, shanghai.findViewById(R.id.selected_item).getVisibility());
		View beijing = rows.getView(1, null, list);
		assertEquals(View.INVISIBLE, beijing.findViewById(R.id.selected_item).getVisibility());

		// Scrolling to the H title shows that letter in the overlay while scrolling.
		list.setSelection(row(rows, true, "H"));
		idle();
		assertEquals(View.VISIBLE, chooser.mDialogText.getVisibility());
		assertEquals("H", chooser.mDialogText.getText().toString());
	}
}
