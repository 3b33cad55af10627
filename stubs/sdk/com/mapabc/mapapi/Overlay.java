/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi): something drawn over a MapView.
 */
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at (x, y) in the view's pixels; true when the overlay took it. */
	public boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
