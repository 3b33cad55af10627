/*
 * Robolectric tests of the calendar that the search screen opens for its date field: choosing a
 * day in the next month, refusing a past day, and keeping text sizes in dp on a dense screen.
 * Views are found by walking the window's view tree, and days are compared through the same
 * yyyy-MM-dd format that the search field uses, so the time of day never matters.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.calendar.view.DayCellView;
import com.welnelio.calendar.view.SymbolButton;

public class ChooseDateTest extends AppTestBase {
	/**
	 * Parses the search field's text and compares calendar cells by day alone.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private LauncherActivity search;
	private TextView date;

	@Before
	public void openSearch() throws Exception {
		search = openSearchScreen();
		date = (TextView) search.findViewById(R.id.date);
	}

	private SelectCalendarActivity openCalendar() {
		search.findViewById(R.id.date_rela).performClick();
		return follow(SelectCalendarActivity.class);
	}

	/**
	 * Depth-first walk that checks the view itself before its children, so results keep layout
	 * order.
	 */
	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}

	private static <T extends View> List<T> all(Activity a, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(a.getWindow().getDecorView(), type, found);
		return found;
	}

	/**
	 * Touches the first cell whose day matches the given day, and fails when the shown month has
	 * no such cell.
	 */
	private void tapDay(Activity calendar, Calendar day) {
		for (DayCellView cell : all(calendar, DayCellView.class)) {
			if (format.format(cell.getDate().getTime()).equals(format.format(day.getTime()))) {
				touch(cell);
				return;
			}
		}
		throw new AssertionError("no cell for " + format.format(day.getTime()));
	}

	private Calendar day(String text) throws Exception {
		Calendar c = Calendar.getInstance();
		// Parsing gives midnight of that day in the local time zone.
		c.setTime(format.parse(text));
		return c;
	}

	@Test
	public void dayOfNextMonthFillsTheDate() throws Exception {
		Calendar target = day(date.getText().toString()); // tomorrow
		// Moving to the 1st before adding a month makes the step land in exactly the next month,
		// whatever day the field held; the target is then that month's 15th.
		target.set(Calendar.DAY_OF_MONTH, 1);
		target.add(Calendar.MONTH, 1);
		target.set(Calendar.DAY_OF_MONTH, 15);
		SelectCalendarActivity calendar = openCalendar();
		List<SymbolButton> arrows = all(calendar, SymbolButton.class);
		// The last arrow button is the one that moves to the next month.
		arrows.get(arrows.size() - 1).performClick();
		String month = target.get(Calendar.YEAR) + "年" + (target.get(Calendar.MONTH) + 1) + "月";
		// After one step, exactly one text must show the new month's title, written as
		// year年month月.
		assertEquals(1, all(calendar, TextView.class).stream().filter(t -> month.equals(t.getText().toString())).count());

		tapDay(calendar, target);
		assertTrue(calendar.isFinishing());
		shadowOf(search).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());
		assertEquals(format.format(target.getTime()), date.getText().toString());
	}

	@Test
	public void pastDayKeepsTheCalendarOpen() throws Exception {
		// the search screen left open since yesterday still shows yesterday's date
		Calendar yesterday = day(format.format(new java.util.Date()));
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		date.setText(format.format(yesterday.getTime()));
		SelectCalendarActivity calendar = openCalendar();
		tapDay(calendar, yesterday);
		assertEquals("选择日期需从今天起", ShadowToast.getTextOfLatestToast());
		assertFalse(calendar.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void monthAndWeekdaysKeepTheirSizeOnADenseScreen() throws Exception {
		SelectCalendarActivity calendar = openCalendar();
		// Under xhdpi the density is 2, so dividing pixel sizes by it and rounding gives the sizes
		// in dp.
		float density = calendar.getResources().getDisplayMetrics().density;
		List<TextView> texts = new ArrayList<TextView>();
		collect(calendar.findViewById(android.R.id.content), TextView.class, texts);
		List<String> sizes = new ArrayList<String>();
		for (TextView t : texts) {
			sizes.add(t.getText() + " " + Math.round(t.getTextSize() / density));
		}
		Calendar shown = day(date.getText().toString());
		// Traversal order puts the month title first, at 14, then the weekday labels from 周日, each
		// at 10.
		assertEquals("[" + shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月 14, 周日 10, 周一 10, "
				+ "周二 10, 周三 10, 周四 10, 周五 10, 周六 10]", sizes.toString());
	}
}
