/*
 * Calendar screen that, once a day is picked, returns the date string to its caller as the "date"
 * extra with RESULT_OK and closes itself.
 */
package com.welnelio.highrail;

import android.content.Intent;

import com.welnelio.calendar.MyCalendar;

/************************************************************
 * 选择出发日期，返回extra "date"(yyyy-MM-dd)
 ***********************************************************/

public class SelectCalendarActivity extends MyCalendar {

	@Override
	public void setAction(String selectedDay) {
		Intent intent = new Intent();
		intent.putExtra("date", selectedDay);
		setResult(RESULT_OK, intent);
		finish();
	}
}
