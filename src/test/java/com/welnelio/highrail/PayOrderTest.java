/*
 * Checks the pay screen opened from an order's detail: the online pay page, the back-key confirm,
 * the Alipay link leaving for the browser with its did-you-pay question, the pay-time limit, and a
 * pay screen started without an order. pay() waits for the detail's button to read 在线支付 before
 * clicking, and message() polls for a showing alert with the given text, because both follow
 * background loads. Each test books its order through MyOrdersTest.book with its own account.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnelio.stub.OrderServer;
import com.welnelio.stub.UserServer;

public class PayOrderTest extends AppTestBase {
	/** The order's detail, its "在线支付" button, and the pay screen that opens. */
	private PayActivity pay(String po) throws Exception {
		OrderDetailActivity detail = start(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra("orderId", po));
		TextView button = (TextView) detail.findViewById(R.id.order_detail_finish);
		// The detail loads in the background; the button gets this label only once the unpaid
		// order has arrived.
		waitFor(() -> "在线支付".equals(button.getText().toString()));
		button.performClick();
		return follow(PayActivity.class);
	}

	private AlertDialog message(String text) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it is skipped while loading.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& text.equals(shadowOf(d).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void freshOrderLoadsThePayPageWhoseAlipayLinkAsksWhetherPaid() throws Exception {
		String po = MyOrdersTest.book(app, UserServer.account("13988880011", "abc123").muid, 1, "二等座", "553");
		PayActivity screen = pay(po);
		WebView web = (WebView) screen.findViewById(R.id.pay_webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page is the train_url resource plus onlinePaySiteV2.do?orderid= and the order
		// number.
		String page = app.getString(R.string.train_url) + "onlinePaySiteV2.do?orderid=" + po;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Answering no to the stop-paying question keeps the screen open.
		message("您确定终止支付吗?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(screen.isFinishing());

		// the user taps the page's Alipay link: the browser opens it, and the screen asks whether it went through
		String html;
		// The test fetches the same page itself to find the Alipay link, turning &amp; back into &
		// so it matches the URL the page would hand over.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(http://wappaygw\\.alipay\\.com[^\"]*)\"").matcher(html);
		assertTrue(link.find());
		String alipay = link.group(1).replace("&amp;", "&");
		// Hands the link to the screen's WebViewClient as following it in the page would; the
		// client opens it in a browser with a VIEW intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + alipay, browser.getAction() + " " + browser.getDataString());
		message("您成功支付了吗?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("若支付30分钟后没有收到短信，请联系我们的客服", ShadowToast.getTextOfLatestToast());
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), search.getComponent().getClassName());
		// After yes, the app returns to the launcher with FLAG_ACTIVITY_CLEAR_TOP, clearing the
		// screens above it.
		assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("0", OrderServer.order(po).fields.get("status")); // the page charges nothing
	}

	@Test
	public void orderOlderThanThePayDelayCannotBePaid() throws Exception {
		String po = MyOrdersTest.book(app, UserServer.account("13988880012", "abc123").muid, 1, "二等座", "553");
		// Backdated 31 minutes, the order is past the 30-minute pay window, so the screen refuses
		// and loads no page.
		OrderServer.placedAt(po, LocalDateTime.now().minusMinutes(31));
		PayActivity screen = pay(po);
		message("您已超出支付时间，请重新下订支付！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf((WebView) screen.findViewById(R.id.pay_webView)).getLastLoadedUrl());
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), search.getComponent().getClassName());
		assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void payScreenWithoutAnOrderOnlyCloses() throws Exception {
		PayActivity screen = start(PayActivity.class, new Intent(app, PayActivity.class));
		assertTrue(screen.isFinishing());
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this one runs, any task
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // after any task the screen started
		waitFor(done::get);
		idle();
		assertNull(shadowOf((WebView) screen.findViewById(R.id.pay_webView)).getLastLoadedUrl());
	}
}
