/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no
 * registry serves. Only the calls the app makes; they do nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
