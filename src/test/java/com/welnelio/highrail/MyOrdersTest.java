/*
 * Checks the orders tab: logging in from it, the list's order and the date sort, filtering by
 * status, and the order detail screen. book() places orders directly through
 * TrainAccessor.sendOrder (PayOrderTest uses it too), and the expected rows and detail texts are
 * built from the fields OrderServer kept. rows() inflates every adapter row with getView and joins
 * eight of its texts, and row() builds the same string from the server's fields, so the two lists
 * compare as plain strings. Sorting and filtering set a new adapter on the list, which is how the
 * waits tell that a new list has arrived.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.Order;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.stub.OrderServer;
import com.welnelio.stub.UserServer;

public class MyOrdersTest extends AppTestBase {
	/** Sends an order as the order screen does: one ticket on G1 北京南→上海虹桥, days ahead; its number. */
	static String book(Context context, String muid, int days, String seat, String price) throws Exception {
		Order order = new Order();
		// The travel date is today plus days in ISO form, so days 1, 3 and 2 give three distinct
		// dates.
		order.setDate(LocalDate.now().plusDays(days).toString());
		order.setCheci("G1");
		order.setStartStation("北京南");
		order.setStartTime("09:00");
		order.setEndStation("上海虹桥");
		order.setEndTime("13:48");
		order.setSeatType(seat);
		order.setPrice(price);
		order.setTicketNum("1");
		order.setExpressType("0");
		Contact guest = new Contact();
		guest.name = "张三";
		guest.cardType = 0;
		guest.cardNo = "11010519491231002X";
		order.setPassengers(new ArrayList<Contact>(Arrays.asList(guest)));
		PostalInfo receiver = new PostalInfo();
		receiver.postalname = "王五";
		receiver.postalphone = "13700001111";
		receiver.postaladdr = "人民大道1号";
		order.setReceiver(receiver);
		order.setCustId(muid);
		// sendOrder returns the server's JSON answer; code "0" means success and message is the
		// new order number. The answer text serves as the assert message, so a refused order shows
		// why.
		JSONObject answer = new JSONObject(TrainAccessor.sendOrder(context, order));
		assertEquals(answer.toString(), "0", answer.getString("code"));
		return answer.getString("message");
	}

	/** Opens the orders tab with nobody logged in: the login screen, then the orders it lands on. */
	private MyOrderList logIn(Intent tab, String phone) throws Exception {
		// With nobody logged in, the tab finishes at once and starts login; after login a new
		// orders screen starts, and the test waits until its adapter is set.
		assertTrue(start(MyOrderList.class, tab).isFinishing());
		logIn(follow(LoginActivity.class), phone, "abc123");
		MyOrderList list = follow(MyOrderList.class);
		waitFor(() -> list(list).getAdapter() != null);
		return list;
	}

	private static ListView list(MyOrderList screen) {
		return (ListView) screen.findViewById(R.id.order_list_listview);
	}

	/** Each row: number, train, class, travel date, seat, tickets, total, state. */
	private static List<String> rows(MyOrderList screen) {
		ListView lv = list(screen);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so every row is read
			// without laying out the ListView.
			View row = lv.getAdapter().getView(i, null, lv);
			List<String> texts = new ArrayList<String>();
			for (int id : new int[] { R.id.id, R.id.order_list_item_checi, R.id.order_list_item_type,
					R.id.order_list_item_time, R.id.order_list_item_seatType, R.id.order_list_item_ticketNum,
					R.id.order_list_item_priceCount, R.id.order_list_item_state }) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	/** A list row as the kept order gives it. */
	private static String row(int no, String po, String state) {
		Map<String, String> f = OrderServer.order(po).fields;
		// Built from the kept order: number, train, the fixed text 高速, date, seat, one ticket,
		// total, state, space-separated as rows() joins them.
		return no + " G1 高速 " + f.get("date") + " " + f.get("seatType") + " 1 " + f.get("totalPrice") + " " + state;
	}

	/** Picks a status in the filter dialog and waits for the list it gives (or for the no-data message). */
	private void filter(MyOrderList screen, int which) throws Exception {
		// Remembered so the wait ends once a new adapter is set; a filter with no result shows the
		// no-data alert instead, which also ends it.
		ListAdapter before = list(screen).getAdapter();
		screen.findViewById(R.id.sort_model_layout).performClick();
		// which is the item's index in the status dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		waitFor(() -> list(screen).getAdapter() != before || message() != null);
	}

	private static AlertDialog message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it is excluded; only a showing dialog with a
		// message counts.
		return d != null && !(d instanceof ProgressDialog) && d.isShowing() && shadowOf(d).getMessage() != null ? d : null;
	}

	@Test
	public void ordersTabLogsInListsOrdersByTravelDateAndOpensOne() throws Exception {
		String muid = UserServer.account("13988880001", "abc123").muid;
		// Booked 1, 3 and 2 days ahead, so the list order cannot simply follow the booking order.
		String first = book(app, muid, 1, "二等座", "553");
		String third = book(app, muid, 3, "一等座", "933");
		String second = book(app, muid, 2, "二等座", "553");
		openSearchScreen().findViewById(R.id.zr_tool_lay02).performClick();
		MyOrderList orders = logIn(shadowOf(app).getNextStartedActivity(), "13988880001");
		// The list opens with the latest travel date first, and its header shows 所有.
		assertEquals(Arrays.asList(row(1, third, "可支付"), row(2, second, "可支付"), row(3, first, "可支付")),
				rows(orders));
		assertEquals("所有", text(orders, R.id.sort_price));

		ListAdapter before = list(orders).getAdapter();
		// The date sort reverses the list to the earliest date first.
		orders.findViewById(R.id.sort_date_layout).performClick();
		waitFor(() -> list(orders).getAdapter() != before);
		assertEquals(Arrays.asList(row(1, first, "可支付"), row(2, second, "可支付"), row(3, third, "可支付")),
				rows(orders));

		ListView lv = list(orders);
		// After the sort, row 2 is the order 3 days ahead, the first-class one.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.order_detail_pid).length() > 0);
		Map<String, String> f = OrderServer.order(third).fields;
		// Number, state, order date and time, the no-payment text, train with date, seat, fare,
		// ticket count, total in yuan, and the finish button's label for an unpaid order.
		assertEquals(third + " 可支付 " + f.get("orderDate") + " " + f.get("orderTime") + " 暂无支付信息 G1 (" + f.get("date")
				+ ") 一等座 933 *1张 共计：" + f.get("totalPrice") + "元 在线支付",
				String.join(" ", text(detail, R.id.order_detail_pid), text(detail, R.id.order_detail_status),
						text(detail, R.id.order_detail_date), text(detail, R.id.order_detail_paytime),
						text(detail, R.id.order_detail_checi), text(detail, R.id.order_train_time),
						text(detail, R.id.order_detail_seattype), text(detail, R.id.order_detail_price),
						text(detail, R.id.order_detail_ticketNum), text(detail, R.id.confirm_price_counts),
						text(detail, R.id.order_detail_finish)));
		// Opening an unpaid order shows the 30-minute payment reminder.
		assertEquals("请在下订单的30分钟内完成支付，否则此订单将失效！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderIsFilteredAsPaidAndAnEmptyFilterKeepsTheList() throws Exception {
		String muid = UserServer.account("13988880002", "abc123").muid;
		book(app, muid, 1, "二等座", "553");
		String paid = book(app, muid, 2, "一等座", "933");
		// Only this order is marked paid on the server, so filter 1 finds just it.
		OrderServer.pay(paid);
		MyOrderList orders = logIn(new Intent(app, MyOrderList.class), "13988880002");
		assertEquals(2, rows(orders).size());

		filter(orders, 1);
		assertEquals(Arrays.asList(row(1, paid, "已支付")), rows(orders));
		// The header shows the chosen status.
		assertEquals("已支付", text(orders, R.id.sort_price));

		filter(orders, 3); // 已出票: none
		AlertDialog none = message();
		assertEquals(app.getString(R.string.nodata), shadowOf(none).getMessage().toString());
		// Dismissing the no-data alert leaves the screen open with the previous list and header.
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(orders.isFinishing());
		assertEquals(Arrays.asList(row(1, paid, "已支付")), rows(orders));
		assertEquals("已支付", text(orders, R.id.sort_price));

		ListView lv = list(orders);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.order_detail_pid).length() > 0);
		// A paid order shows its pay time, and the finish button reads 返回 and closes the detail.
		assertEquals("已支付 " + OrderServer.order(paid).fields.get("paytime") + " 返回",
				String.join(" ", text(detail, R.id.order_detail_status), text(detail, R.id.order_detail_paytime),
						text(detail, R.id.order_detail_finish)));
		detail.findViewById(R.id.order_detail_finish).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void orderAtAHalfYuanFareShowsItsTicketsTotal() throws Exception {
		String po = book(app, UserServer.account("13988880003", "abc123").muid, 1, "二等座", "553");
		// The fare is changed after booking, so for one ticket the detail must show 553.5 as both
		// fare and total, not a whole-yuan amount.
		OrderServer.order(po).fields.put("ticketPrice", "553.5"); // a fare the train server keeps in half yuan
		OrderDetailActivity detail = start(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra("orderId", po));
		waitFor(() -> text(detail, R.id.order_detail_pid).length() > 0);
		assertEquals("553.5 553.5元", text(detail, R.id.order_detail_price) + " " + text(detail, R.id.confirm_price_count));
	}
}
