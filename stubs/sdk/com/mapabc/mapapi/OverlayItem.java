/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi): a marked point with its texts.
 */
package com.mapabc.mapapi;

public class OverlayItem {
	private final GeoPoint point;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}
}
