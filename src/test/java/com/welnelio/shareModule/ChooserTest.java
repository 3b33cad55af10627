/*
 * Checks that the share chooser lists only activities that accept a plain-text send, and that
 * picking one starts it with the text and closes the chooser; the package manager's shadow
 * supplies the single candidate.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.AppTestBase;

public class ChooserTest extends AppTestBase {
	@Test
	public void sharesTextWithTheChosenApp() throws Exception {
		// the phone has a messaging app that takes text
		ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		// Implicit intents resolve only to activities whose filter carries the default category,
		// so without this line the list would be empty.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filter);

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "推荐高铁");
		// The title argument is null, so the heading checked below comes from the chooser itself,
		// not from the caller.
		ChooserActivity chooser = start(ChooserActivity.class, ChooserActivity.createChooser(app, send, null));

		assertEquals("好友分享", ((TextView) chooser.findViewById(R.id.tvTitle)).getText().toString());
		ListView list = (ListView) chooser.findViewById(R.id.lvChooser);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(sms, started.getComponent());
		assertEquals("推荐高铁", started.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(true, chooser.isFinishing());
	}
}
