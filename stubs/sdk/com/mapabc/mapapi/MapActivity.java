/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which no registry serves:
 * the Activity base that hosts a MapView.
 */
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 2;

	public void setMapMode(int mode) {
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
}
