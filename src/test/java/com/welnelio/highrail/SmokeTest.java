package com.welnelio.highrail;

import static org.junit.Assert.*;

import org.junit.Test;

import android.content.Intent;

public class SmokeTest extends AppTestBase {
	@Test
	public void calendarStarts() {
		Intent i = new Intent(app, SelectCalendarActivity.class);
		i.putExtra("SelectedTime", "2026-12-12");
		SelectCalendarActivity a = start(SelectCalendarActivity.class, i);
		assertTrue(app instanceof CTApplication);
		assertNotNull(a);
	}
}
