/*
 * Robolectric tests drive ticket booking through the real screens against stub servers: they
 * search for G1, open the order screen and dismiss its booking rules, then add passengers, an
 * address and a delivery method and place the order. Each test logs in (or deliberately does not),
 * and the stub servers are then queried by user id to check what was sent. Helpers either walk
 * through the screens that get started and hand their results back, or skip a screen by giving the
 * order screen a made-up result. Asynchronous loads are awaited with waitFor before anything that
 * depends on them is asserted.
 */
package com.welnelio.highrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.ContactList;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.stub.AddressServer;
import com.welnelio.stub.OrderServer;
import com.welnelio.stub.StubServer;
import com.welnelio.stub.UserServer;

public class BookTicketsTest extends AppTestBase {
	/**
	 * Runs before every test, so each one starts with the app's data installed.
	 */
	@Before
	public void installed() {
		TrainUtil.initApp(app); // the databases, as the start screen copies them
		CheckUpdate.setAppIconFlag(app, Constants.ICON_FLAG);
	}

	@Test
	public void twoTicketsForTwoPassengersWithAddressAndDelivery() throws Exception {
		// The returned user id is the key for reading this user's records from the stub servers.
		String muid = logIn("13966660001");
		// Registers a phone-contacts provider holding a single contact, 王五, so the address
		// editor's contact chooser has one row to pick.
		ProviderInfo provider = new ProviderInfo();
		provider.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(MoreTabTest.PhoneContacts.class).create(provider).get()
				.add(1, "王五", "13700001111");

		// The count before booking; the check after ordering requires that booking added no
		// frequent-passenger upload.
		int uploads = Collections.frequency(StubServer.requests(), "/uc/uploadFrequentUser.do");
		final TrainOrderActivity order = orderG1();
		// The rules screen must be dismissed before the order screen is used.
		rules();
		assertEquals("票务预订(G1)", text(order, R.id.train_order_title));
		assertEquals("二等座 ¥553元", text(order, R.id.train_order_seattype) + " " + text(order, R.id.train_order_seatprice));
		order.findViewById(R.id.train_order_seattype).performClick();
		ShadowAlertDialog seats = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("一等座", "二等座"), Arrays.asList(seats.getItems()));
		// Item 0 is 一等座, which raises the ticket price from 553 to 933.
		seats.clickOnItem(0);
		assertEquals("¥933元", text(order, R.id.train_order_seatprice));
		order.findViewById(R.id.hotel_order_add).performClick();
		assertEquals("2", text(order, R.id.TvRoom));

		// one passenger typed in (not kept as a frequent passenger), one picked from the frequent ones
		order.findViewById(R.id.BtnAddPassenger).performClick();
		Intent toEdit = shadowOf(app).getNextStartedActivity();
		PassengerEditActivity passenger = start(PassengerEditActivity.class, toEdit);
		type(passenger, R.id.EditName, "张三");
		type(passenger, R.id.EditCardNo, "11010519491231002X");
		passenger.findViewById(R.id.checkBox).performClick();
		passenger.findViewById(R.id.BtnSave).performClick();
		back(order, toEdit, passenger);
		order.findViewById(R.id.choose_person).performClick();
		Intent toPick = shadowOf(app).getNextStartedActivity();
		assertEquals(Constants.PASSENGER_ACTION_PICK, toPick.getAction());
		ContactList picked = new ContactList();
		// Hands back the passenger the order screen already holds, plus a new one; cardType 3 is
		// the code that CommTools.getCardName turns into 护照.
		picked.addItem(((ContactList) toPick.getSerializableExtra("selected_data")).getItem(0));
		Contact li = new Contact();
		li.id = 7;
		li.name = "李四";
		li.cardType = 3;
		li.cardNo = "G12345678";
		picked.addItem(li);
		shadowOf(order).receiveResult(toPick, Activity.RESULT_OK, new Intent().putExtra("selected_data", picked));
		assertEquals(Arrays.asList("张三 身份证 11010519491231002X", "李四 护照 G12345678"),
				rows((ViewGroup) order.findViewById(R.id.ListPassenger), R.id.TvName, R.id.TvCardType, R.id.TvCardNo));

		// the address: receiver from the phone's contacts, the editor's own place, kept as a frequent address
		order.findViewById(R.id.BtnAddAddress).performClick();
		Intent toAddress = shadowOf(app).getNextStartedActivity();
		AddressNativeEditActivity address = start(AddressNativeEditActivity.class, toAddress);
		address.findViewById(R.id.BtnChooseContact).performClick();
		// The chooser dialog's view is a list of phone contacts; row 0 is the one contact added
		// above.
		ListView friends = (ListView) shadowOf(alert()).getView();
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		type(address, R.id.EditAddress, "人民大道1号");
		address.findViewById(R.id.BtnSave).performClick();
		back(order, toAddress, address);
		// The frequent address is saved in the background, so the test waits until the stub server
		// holds it.
		waitFor(() -> AddressServer.of(muid).size() == 1);
		Map<String, String> kept = AddressServer.of(muid).get(0);
		assertEquals("王五 13700001111 人民大道1号 310000 310100 310101", kept.get("receiverName") + " "
				+ kept.get("phone") + " " + kept.get("fullAddress") + " " + kept.get("provinceCode") + " "
				+ kept.get("cityCode") + " " + kept.get("districtCode"));

		// delivery: the second method; then the fees of two first-class tickets
		order.findViewById(R.id.choose_traffic).performClick();
		Intent toTraffic = shadowOf(app).getNextStartedActivity();
		final TrainChooseTraffic traffic = start(TrainChooseTraffic.class, toTraffic);
		// The delivery options appear only once loaded; option 05 must stay hidden for this trip.
		waitFor(() -> traffic.findViewById(R.id.train_choose_traffic04).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, traffic.findViewById(R.id.train_choose_traffic05).getVisibility());
		// The second title selects the second method, shown on the order screen as 同城当日送票.
		traffic.findViewById(R.id.traffic_title02).performClick();
		traffic.findViewById(R.id.train_choose_traffic_next).performClick();
		back(order, toTraffic, traffic);
		assertEquals("同城当日送票", text(order, R.id.choose_traffic));
		// The fee row appears once the fees are fetched: 1866 + 10 + 15 makes 1891, and 2.2% of
		// that is 41.6, shown rounded as 42, for a total of 1891 + 42 = 1933.
		waitFor(() -> order.findViewById(R.id.train_list_confirm_layout05).getVisibility() == View.VISIBLE);
		// 2 x 933; service 5 a ticket; delivery 15; payment 2.2% of 1891
		assertEquals("1866元 10元 15元 42元 共计：¥1933元", fees(order, R.id.confirm_price_count,
				R.id.confirm_daishou_price, R.id.confirm_traffic_price, R.id.confirm_pay_price, R.id.confirm_price_counts));

		// Ticks the check box, then presses next; the detail screen is started asynchronously, so
		// the test waits for it.
		order.findViewById(R.id.train_order_check).performClick();
		order.findViewById(R.id.train_order_next).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		final OrderDetailActivity detail = follow(OrderDetailActivity.class);
		assertEquals(1, OrderServer.of(muid).size());
		OrderServer.Order booked = OrderServer.of(muid).get(0);
		// The sent order repeats the screen's fees and turns the receiver's codes into province,
		// city and district names.
		assertEquals("0 G1 北京南 上海虹桥 一等座 933 2 1 10 15 42 1933 王五 13700001111 上海市 上海市辖区 黄浦区 人民大道1号",
				String.join(" ", values(booked.fields, "status", "trainno", "startStation", "endStation", "seatType",
						"ticketPrice", "ticketNum", "sendType", "servicefee", "logisticsfee", "payfee", "totalPrice",
						"contactName", "contactMobile", "sendProvince", "sendCity", "sendArea", "sendAddress")));
		List<String> guests = new ArrayList<String>();
		for (Map<String, String> g : booked.guests) {
			guests.add(String.join(" ", values(g, "guestName", "identifierType", "identifier")));
		}
		// Card types go out as the codes CommTools.getCardType gives: 0 for 身份证 and 3 for 护照.
		assertEquals(Arrays.asList("张三 0 11010519491231002X", "李四 3 G12345678"), guests);
		assertEquals(uploads, Collections.frequency(StubServer.requests(), "/uc/uploadFrequentUser.do"));

		// The detail screen fills its fields after loading, so the test waits for the order
		// number.
		waitFor(() -> text(detail, R.id.order_detail_pid).length() > 0);
		assertEquals(booked.fields.get("po") + " 可支付 G1 一等座 933 *2张 王五 人民大道1号 在线支付",
				String.join(" ", texts(detail, R.id.order_detail_pid, R.id.order_detail_status, R.id.order_detail_checi,
						R.id.order_detail_seattype, R.id.order_detail_price, R.id.order_detail_ticketNum,
						R.id.confirm_address_name, R.id.confirm_address_address, R.id.order_detail_finish)));
		// The detail screen shows the same fees as the order screen, without the ¥ sign in the
		// total.
		assertEquals("1866元 10元 15元 42元 共计：1933元", fees(detail, R.id.confirm_price_count,
				R.id.confirm_daishou_price, R.id.confirm_traffic_price, R.id.confirm_pay_price, R.id.confirm_price_counts));
		assertEquals(Arrays.asList("张三 身份证 11010519491231002X", "李四 护照 G12345678"),
				rows((ViewGroup) detail.findViewById(R.id.confirm_ListPassenger), R.id.person_item_name,
						R.id.person_item_cardType, R.id.person_item_card));
	}

	@Test
	public void withoutLoginTheOrderScreenComesBackAfterLoginAndWantsAPassenger() throws Exception {
		UserServer.account("13966660002", "abc123");
		// With no login, the order screen finishes at once and starts the login screen; after
		// login, the order screen is started again.
		assertTrue(orderG1().isFinishing());
		logIn(follow(LoginActivity.class), "13966660002", "abc123");
		TrainOrderActivity order = follow(TrainOrderActivity.class);
		assertEquals("票务预订(G1)", text(order, R.id.train_order_title));
		rules();
		// The request count before pressing next, so the test can prove that the passenger check
		// stops the order before anything is sent.
		int asked = StubServer.requests().size();
		order.findViewById(R.id.train_order_next).performClick();
		assertEquals("请选择乘坐人", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		assertNothingSentSince(asked);
	}

	@Test
	public void longPressOnAddStopsAtNineTickets() throws Exception {
		logIn("13966660003");
		TrainOrderActivity order = orderG1();
		rules();
		View add = order.findViewById(R.id.hotel_order_add);
		// Seven clicks take the count from 1 to 8; the long press must then stop at 9 and disable
		// the button.
		for (int i = 1; i < 8; i++) {
			add.performClick();
		}
		add.performLongClick();
		assertEquals("9", text(order, R.id.TvRoom));
		assertFalse(add.isEnabled());
	}

	@Test
	public void ticketAddedWithoutFeesIsNotOrderedAtTheFeesOfOne() throws Exception {
		String muid = logIn("13966660004");
		final TrainOrderActivity order = orderG1();
		rules();
		pick(order, R.id.BtnAddPassenger, new Intent().putExtra("selected_data", guest("张三", "11010519491231002X")));
		PostalInfo receiver = new PostalInfo();
		receiver.postalname = "王五";
		receiver.postalphone = "13700001111";
		// Empty region names, so the order relies only on the street address.
		receiver.postalprovince = receiver.postalcity = receiver.postalarea = "";
		receiver.postaladdr = "人民大道1号";
		pick(order, R.id.BtnAddAddress, new Intent().putExtra("selected_data", receiver));
		pick(order, R.id.choose_traffic, new Intent().putExtra("traffic_type", "0").putExtra("traffic_text", "快递送票"));
		waitFor(() -> order.findViewById(R.id.train_list_confirm_layout05).getVisibility() == View.VISIBLE);

		// a second ticket while the phone is offline: its fees cannot be asked
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the fees for the extra ticket cannot be fetched; restoring the
		// saved network lets the order attempt itself go out.
		shadowOf(cm).setActiveNetworkInfo(null);
		order.findViewById(R.id.hotel_order_add).performClick();
		// Accepts the confirmation dialog that adding a ticket brings up.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		pick(order, R.id.BtnAddPassenger, new Intent().putExtra("selected_data", guest("李四", "110105195001010018")));
		order.findViewById(R.id.train_order_check).performClick();
		order.findViewById(R.id.train_order_next).performClick();
		// The order is refused with a message, and the stub server records nothing.
		assertEquals("下单失败，请重新下订单", shadowOf(alert()).getMessage().toString());
		assertEquals(0, OrderServer.of(muid).size());
	}

	/**
	 * A passenger with card type 0, the code for 身份证.
	 */
	private static Contact guest(String name, String cardNo) {
		Contact guest = new Contact();
		guest.name = name;
		guest.cardType = 0;
		guest.cardNo = cardNo;
		return guest;
	}

	/** Presses a button of the order screen and hands it back what the screen it starts returns. */
	private void pick(Activity order, int button, Intent result) {
		// Skips the screen the button starts by handing the order screen the given result
		// directly.
		order.findViewById(button).performClick();
		shadowOf(order).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	/** From the search screen: 北京 to 上海 tomorrow, G1's detail, its order button; the screen it starts. */
	private TrainOrderActivity orderG1() throws Exception {
		LauncherActivity launcher = start(LauncherActivity.class, new Intent(app, LauncherActivity.class));
		launcher.findViewById(R.id.from_station).performClick();
		shadowOf(launcher).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("station", "北京"));
		launcher.findViewById(R.id.to_station).performClick();
		shadowOf(launcher).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("station", "上海"));
		launcher.findViewById(R.id.train_search_btn).performClick();
		final ListView list = (ListView) follow(TrainListActivity.class).findViewById(R.id.listmodel_listview);
		waitFor(() -> list.getAdapter() != null);
		// Clicks every row whose checi is G1; if none matches, the follow below fails because no
		// detail screen was started.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("G1".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("checi"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		follow(TraindetailActivity.class).findViewById(R.id.orderBtn).performClick();
		return follow(TrainOrderActivity.class);
	}

	/** The booking rules the order screen opens once it has asked for the default passengers and address. */
	private void rules() throws Exception {
		// The order screen starts the rules screen only after its default data has loaded, so the
		// test waits for that start.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		HelpDailogActivity rules = follow(HelpDailogActivity.class);
		assertTrue(text(rules, R.id.help_text).startsWith("1,关于订票时间"));
		rules.findViewById(R.id.helpBtn).performClick();
		assertTrue(rules.isFinishing());
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	private static void back(Activity caller, Intent request, Activity screen) {
		// The screen must already be finished, so its result code and intent are final before they
		// are handed back.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static List<String> texts(Activity screen, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(screen, id));
		}
		return texts;
	}

	private static String fees(Activity screen, int... ids) {
		return String.join(" ", texts(screen, ids));
	}

	/**
	 * A missing key gives null, which String.join writes as the text null.
	 */
	private static List<String> values(Map<String, String> map, String... keys) {
		List<String> values = new ArrayList<String>();
		for (String key : keys) {
			values.add(map.get(key));
		}
		return values;
	}

	/** Each row of a list laid out in a LinearLayoutForListView: the texts of the given views. */
	private static List<String> rows(ViewGroup list, int... ids) {
		List<String> rows = new ArrayList<String>();
		// Each child of the list layout is one row, taken in display order.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> row = new ArrayList<String>();
			for (int id : ids) {
				row.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
			rows.add(String.join(" ", row));
		}
		return rows;
	}
}
