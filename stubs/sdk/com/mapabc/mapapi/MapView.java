/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi): a plain View with no map
 * tiles. It keeps a centre and a zoom, places its overlays' points around the
 * centre and passes taps to them.
 */
package com.mapabc.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 10;

	public class MapController {
		public void setZoom(int level) {
			zoom = level;
			invalidate();
		}

		public void setCenter(GeoPoint point) {
			center = point;
			invalidate();
		}
	}

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** The view position of a point: the centre is the middle of the view, 2^zoom pixels a degree / 1000. */
	public Point toPixels(GeoPoint p) {
		double scale = Math.pow(2, zoom) / 1000000000.0;
		int x = getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale);
		int y = getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return new Point(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(event.getX(), event.getY(), this)) {
					return true;
				}
			}
		}
		return true;
	}
}
