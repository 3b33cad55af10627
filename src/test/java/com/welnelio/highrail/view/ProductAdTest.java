/*
 * Robolectric test of AdView placed in a bare activity. The view is expected to show each ad in an
 * ImageView child, with an indicator row as its second child, and to open the ad's link with an
 * ACTION_VIEW intent when clicked. shownAfterScroll advances the main looper in 100 ms steps until
 * the image holds a bitmap other than the one given. Both the first load and the later rotation
 * are awaited this way.
 */
package com.welnelio.highrail.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.stub.AdServer;

public class ProductAdTest extends AppTestBase {
	@Test
	public void showsTheAdsAndAClickOpensTheAdsUrl() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity);
		activity.setContentView(adView);
		// The casts rely on the image being child 0 and the indicator row child 1.
		ImageView image = (ImageView) adView.getChildAt(0);
		LinearLayout indicators = (LinearLayout) adView.getChildAt(1);

		Bitmap first = shownAfterScroll(image, null);
		// One indicator per ad: three are expected once the first ad has been shown.
		assertEquals(3, indicators.getChildCount());
		assertEquals(AdServer.IMAGE_WIDTH, first.getWidth());
		// A click on the whole view and a click on the image (further down) must both open the
		// current ad's link.
		adView.performClick();
		assertView("http://hotel.example/highrail");

		// 5秒后轮换到第二条广告，其地址没有http://
		Bitmap second = shownAfterScroll(image, first);
		image.performClick();
		assertView("http://trip.example/highrail/tour");
	}

	private Bitmap shownAfterScroll(ImageView image, Bitmap before) throws Exception {
		waitFor(() -> {
			// Each poll moves the paused main looper's clock by only 100 ms, so scheduled rotation
			// fires only after enough polls have accumulated.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Drawable d = image.getDrawable();
			// This compares references: passing null accepts any first bitmap, and a change counts
			// only when a different Bitmap object is shown.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != before;
		});
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private void assertView(String url) {
		// getNextStartedActivity consumes the recorded intent, so each call checks only the launch
		// caused by the click just made.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
