/*
 * Lets the user pick a station, either from a list sectioned by first letter with a hot-stations
 * section or from autocomplete suggestions, and hands the chosen name back to the caller as the
 * "station" extra with RESULT_OK. Station rows come from two StationDBHelper instances: mAllDB
 * answers per-letter queries, while mHotDB backs the hot-row cursor that is opened in initDBHelper
 * and read later in addHotCityFirstLetter. Both list building and autocomplete data feed the
 * shared citylist of title and station rows that the click listeners read by position. The
 * keyboard is shown with focus on the autocomplete field on resume and hidden on stop.
 */
package com.welnelio.highrail;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welnelio.highrail.adapter.StationListAdapter;
import com.welnelio.highrail.base.CityListBaseActivity;
import com.welnelio.highrail.model.Station;
import com.welnelio.highrail.sql.StationDBHelper;

import java.util.ArrayList;

public class ChangeStationActivity extends CityListBaseActivity {

	private StationDBHelper mAllDB, mHotDB;
	/**
	 * Sets the display order of the hot section; a hot row whose name is not in this array is
	 * never shown.
	 */
	private String[] hotCity = { "北京", "上海", "广州", "深圳", "杭州", "武汉", "西安",
			"重庆", "青岛", "长沙", "南京", "厦门", "昆明", "大连", "天津", "郑州", "三亚",
			"哈尔滨", "济南", "福州" };
	InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
	}

	/**
	 * The caller gets the result in onActivityResult under requestCode; selectName must be
	 * non-null because toString is called on it.
	 */
	public static void launch(Activity activity, String selectName, int requestCode) {
		Intent from_intent = new Intent(activity, ChangeStationActivity.class);
		from_intent.putExtra("selectCityName", selectName.toString());
		activity.startActivityForResult(from_intent, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus has to be on the field before showSoftInput, or the keyboard has no view to attach
		// to.
		auto_text.requestFocus();
		imm.showSoftInput(auto_text, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		imm.hideSoftInputFromWindow(auto_text.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		if (mAllDB != null) {
			mAllDB.close();
		}
		if (mHotDB != null) {
			// The hot cursor is closed before the helper that produced it.
			mHotCursor.close();
			mHotDB.close();
		}
		super.onDestroy();
	}

	@Override
	public void initDBHelper() {
		auto_text = (AutoCompleteTextView) findViewById(R.id.change_city_auto_text);
		mAllDB = new StationDBHelper(this);
		mHotDB = new StationDBHelper(this);
		// Rows flagged hot are selected as "1" in the "hot" column; the cursor stays open until
		// addHotCityFirstLetter reads it.
		mHotCursor = mHotDB.select("hot", "1");

	}

	@Override
	public void addFlightCityFirstLetter() {
		if (flight_city_first_letter.length > 0) {
			// Starts at index 1 because index 0 is the hot-section letter used by
			// addHotCityFirstLetter; each letter adds one title row, then one row per station.
			for (int i = 1; i < flight_city_first_letter.length; i++) {

				String first_letter = flight_city_first_letter[i];
				Cursor cursor = mAllDB.select("first_letter", first_letter);
				if (cursor != null) {
					// Moves onto the first row; a letter with no stations adds no title, so empty
					// sections never appear.
					if (cursor.moveToNext()) {
						Station station = new Station();
						station.setFirst_letter(first_letter);
						station.setStation(first_letter);
						station.setTitle(true);
						citylist.add(station);

						while (cursor.isAfterLast() == false) {
							Station addr = new Station();
							// Columns read here: 0 id, 1 station name, 2 pinyin, 3 first letter, 4
							// hot flag.
							addr.set_ID(cursor.getString(0));
							addr.setFirst_letter(cursor.getString(3));
							addr.setHot(cursor.getString(4));
							addr.setPinyin(cursor.getString(2));
							addr.setTitle(false);
							addr.setStation(cursor.getString(1));
							citylist.add(addr);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		}
	}

	@Override
	public void addHotCityFirstLetter() {
		if (flight_city_first_letter.length > 0) {
			String hotletter = flight_city_first_letter[0];
			if (mHotCursor != null) {
				if (mHotCursor.moveToNext()) {
					Station station = new Station();
					station.setFirst_letter(hotletter);
					station.setStation(hotletter);
					station.setTitle(true);
					citylist.add(station);

					// Rows are gathered into temp first so they can be re-emitted in hotCity order
					// rather than query order.
					ArrayList<Station> temp = new ArrayList<Station>();
					while (mHotCursor.isAfterLast() == false) {
						Station addr = new Station();
						addr.set_ID(mHotCursor.getString(0));
						// Uses the hot-section letter instead of column 3 so these rows belong to
						// the hot section.
						addr.setFirst_letter(hotletter);
						addr.setHot(mHotCursor.getString(4));
						addr.setPinyin(mHotCursor.getString(2));
						addr.setStation(mHotCursor.getString(1));
						addr.setTitle(false);
						temp.add(addr);
						mHotCursor.moveToNext();
					}
					// add the hot stations in the order of hotCity
					for (int i = 0; i < hotCity.length; ++i) {
						// For example, if the query yields 上海 then 北京, the output is 北京 then 上海,
						// since 北京 comes first in hotCity.
						for (Station s : temp) {
							String c = s.getStation();
							if (c.equals(hotCity[i])) {
								citylist.add(s);
							}
						}
					}

				}
				mHotCursor.close();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void setTheContentView() {
		this.setContentView(R.layout.change_city);
	}

	@Override
	public void setListViewOnItemClickListener() {
		mAllListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Title rows carry only a letter, so tapping a section header does
						// nothing.
						if (citylist.get(position).isTitle() == false) {

							// The result reuses the intent that launched this activity, so
							// "selectCityName" travels back alongside "station".
							Intent intent = getIntent();
							intent.putExtra("station", citylist.get(position)
									.getStation());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	@Override
	public void initAutoData() {
		ArrayList<String> arrlist = new ArrayList<String>();
		// Indexes below mHotCount are skipped; each remaining row with pinyin p and name n adds
		// two suggestions, "n" and "p,n", so typing either form matches.
		for (int i = mHotCount; i < citylist.size(); ++i) {
			Station addr = citylist.get(i);
			if (addr.getPinyin() != null && addr.getStation() != null) {
				arrlist.add(addr.getStation());
				arrlist.add(addr.getPinyin() + "," + addr.getStation());
			}
		}
		aAdapter = new ArrayAdapter<String>(this,
				R.layout.auto_dropdown_item, R.id.auto_dropdown_item_text,
				arrlist);
	}

	@Override
	public void setAutoCompleteTextViewOnItemClickListener() {
		auto_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text = aAdapter.getItem(position);

				String location;
				// A "p,n" suggestion yields the text after the comma, n; a plain name is returned
				// as is.
				if (text.contains(",")) {
					location = text.split(",")[1];
				} else {
					location = text;
				}
				Intent intent = getIntent();
				intent.putExtra("station", location);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void setAdapter() {

		// Bind to our new adapter.
		mAllListView = (ListView) this.findViewById(android.R.id.list);

		llAdapter = new StationListAdapter(this, citylist);
		mAllListView.setAdapter(llAdapter);
	}

	@Override
	public void setFirstletter() {
		// Index 0 of this array heads the hot section and the remaining entries head the letter
		// sections.
		flight_city_first_letter = getResources().getStringArray(
				R.array.flight_city_first_letter);
	}

}
