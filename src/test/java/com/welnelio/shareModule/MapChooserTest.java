/*
 * Checks the map chooser: with one extra map app installed it lists two entries, remembers the
 * chosen one when asked, and the built-in map then centres on the venue with one marker.
 * Coordinates and venue name travel as string extras; missing coordinates make the map show a
 * dialog and close.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.MapView;
import com.welnelio.highrail.AppTestBase;

public class MapChooserTest extends AppTestBase {
	private Intent mapIntent(String gpsX, String gpsY) {
		Intent i = new Intent(app, MapChooserActivity.class);
		i.putExtra(Intent.EXTRA_TITLE, "查看位置");
		i.putExtra(Intent.EXTRA_TEXT, "可在设置中清除");
		// Coordinates are passed as decimal-degree strings and may be null.
		i.putExtra("Constant.intent.gpsX", gpsX);
		i.putExtra("Constant.intent.gpsY", gpsY);
		i.putExtra("Constant.intent.name", "北京南站");
		return i;
	}

	@Test
	public void remembersTheInternalMapAndShowsTheVenue() throws Exception {
		// the phone has Baidu maps but not the AutoNavi app
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		shadowOf(app.getPackageManager()).installPackage(baidu);

		MapChooserActivity chooser = start(MapChooserActivity.class, mapIntent("116.378", "39.865"));
		ListView list = (ListView) chooser.findViewById(R.id.lvChooser);
		assertEquals(2, list.getAdapter().getCount());
		CheckBox remember = (CheckBox) chooser.findViewById(R.id.chkRemember);
		remember.performClick();
		assertTrue(chooser.findViewById(R.id.tvNotice).isShown());
		// Position 1 is the built-in map, the activity followed below.
		shadowOf(list).performItemClick(1);
		assertTrue(chooser.isFinishing());

		AutonaviMapActivity map = follow(AutonaviMapActivity.class);
		assertEquals("北京南站", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
		MapView mapView = (MapView) map.findViewById(R.id.restaurant_map);
		// Latitude 39.865 degrees becomes 39865000 in millionths of a degree.
		assertEquals(39865000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(1, mapView.getOverlays().size());
		// the marker stands on the venue, which is the map's centre
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 1);
		assertEquals("北京南站", ShadowToast.getTextOfLatestToast());

		// the choice is remembered: the next time the map opens at once
		chooser = start(MapChooserActivity.class, mapIntent("116.378", "39.865"));
		// With the choice remembered the chooser finishes on creation and goes straight to the
		// map.
		assertTrue(chooser.isFinishing());
		follow(AutonaviMapActivity.class);
	}

	@Test
	public void venueWithoutCoordinatesShowsTheDialog() {
		start(MapChooserActivity.class, mapIntent(null, null));
		AutonaviMapActivity map = follow(AutonaviMapActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The map opens even without coordinates and reports it in a dialog; its positive button
		// closes the map.
		assertEquals("对不起，该商家没有经纬度", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(map.isFinishing());
	}

	private void tap(MapView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart, which the map view reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
