/*
 * Stand-in for the train server's booking: delivery types, fees, orders and the pay page (a billing stand-in: it answers unpaid).
 * getSendtypeListV2.do: the delivery methods of data/sendtypes (at most 8), seq = their row.
 * getFees.do: fees of ticketPrice x num sent by delivery method sendType (a row of data/sendtypes):
 * service 5 yuan a ticket; delivery the method's fee, 5 yuan more for each ticket past 2;
 * payment 2.2% of all that, at least 1 yuan; all in whole yuan.
 * orderTrain.do: checks paramxml (account, train and stations, seat and fare, guests, address,
 * delivery method) and keeps the order, status 0 (payable), for its Custid; answers its number.
 * getOrderDetail.do: one kept order by its number (po).
 * queryOrder.do: the orders kept for an account (custid).
 * onlinePaySiteV2.do: for an unpaid order older than the call board's paydelay minutes {"code":"-1"};
 * else the pay page of the order (orderid): its amount and state, a link to Alipay's wap gateway and
 * the service phone. Nothing is charged and nothing changes; only pay(po) (a test's own call) marks
 * an order paid (status 2).
 */
package com.welnelio.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class OrderServer {
	/** The app's seat names, in the order of TimetableServer.SEATS. */
	static final List<String> SEAT_NAMES = Arrays.asList("硬座", "软座", "一等座", "二等座", "硬卧上铺", "硬卧中铺",
			"硬卧下铺", "软卧上铺", "软卧下铺");

	/** A kept order: the fields getOrderDetail.do answers, and its guests (guestName, sex, identifierType, identifier). */
	public static final class Order {
		public final String custid;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final List<Map<String, String>> guests = new ArrayList<Map<String, String>>();

		Order(String custid) {
			this.custid = custid;
		}

		String json() {
			StringBuilder list = new StringBuilder();
			for (Map<String, String> guest : guests) {
				list.append(list.length() > 0 ? "," : "").append(CallBoardServer.json(guest));
			}
			String json = CallBoardServer.json(fields);
			return json.substring(0, json.length() - 1) + ",\"guests\":[" + list + "]}";
		}
	}

	private static final Map<String, Order> ORDERS = new LinkedHashMap<String, Order>();
	private static int lastNo = 0;

	private OrderServer() {
	}

	static void register() {
		StubServer.route("/highrail/getSendtypeListV2.do", r -> {
			StringBuilder list = new StringBuilder();
			List<String[]> types = sendTypes();
			for (int i = 0; i < types.size(); i++) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("seq", String.valueOf(i));
				row.put("title", types.get(i)[0]);
				row.put("price", types.get(i)[1]);
				row.put("note", types.get(i)[2]);
				list.append(i > 0 ? "," : "").append(CallBoardServer.json(row));
			}
			r.reply("{\"code\":\"0\",\"list\":[" + list + "]}");
		});
		StubServer.route("/highrail/getFees.do", r -> {
			int[] fees = null;
			try {
				fees = fees(Integer.parseInt(r.param("ticketPrice")), Integer.parseInt(r.param("num")),
						Integer.parseInt(r.param("sendType")));
			} catch (NumberFormatException e) {
			}
			r.reply(fees == null ? "-1" : "{\"logisticsFee\":\"" + fees[0] + "\",\"serviceFee\":\"" + fees[1]
					+ "\",\"payFee\":\"" + fees[2] + "\",\"totalPrice\":\"" + fees[3] + "\"}");
		});
		StubServer.route("/highrail/orderTrain.do", OrderServer::orderTrain);
		StubServer.route("/highrail/getOrderDetail.do", r -> {
			Order order = order(r.param("po"));
			r.reply(order == null ? "{\"code\":\"1\",\"message\":\"订单不存在\"}"
					: "{\"code\":\"0\",\"list\":[" + order.json() + "]}");
		});
		StubServer.route("/highrail/queryOrder.do", r -> {
			StringBuilder list = new StringBuilder();
			for (Order order : of(r.param("custid"))) {
				list.append(list.length() > 0 ? "," : "").append(order.json());
			}
			r.reply("{\"code\":\"0\",\"list\":[" + list + "]}");
		});
		StubServer.route("/highrail/onlinePaySiteV2.do", OrderServer::paySite);
	}

	private static synchronized void paySite(StubServer.Request r) throws Exception {
		Order order = order(r.param("orderid"));
		if (order != null && order.fields.get("status").equals("0") && LocalDateTime.parse(order.fields.get("orderDate")
				+ "T" + order.fields.get("orderTime")).plusMinutes(Long.parseLong(CallBoardServer.board().get("paydelay")))
				.isBefore(LocalDateTime.now())) {
			r.reply("{\"code\":\"-1\"}");
			return;
		}
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>");
		if (order == null) {
			page.append("<p>订单不存在</p>");
		} else if (!order.fields.get("status").equals("0")) {
			page.append("<p>订单").append(order.fields.get("po")).append("无需支付</p>");
		} else {
			Map<String, String> f = order.fields;
			page.append("<p>订单号：").append(f.get("po")).append("</p><p>").append(f.get("trainno")).append(' ')
					.append(f.get("date")).append(' ').append(f.get("startStation")).append('-').append(f.get("endStation"))
					.append("</p><p>应付金额：").append(f.get("totalPrice")).append("元</p><p>支付状态：未支付</p>")
					.append("<p><a href=\"http://wappaygw.alipay.com/service/rest.htm?out_trade_no=").append(f.get("po"))
					.append("&amp;total_fee=").append(f.get("totalPrice")).append("\">支付宝支付</a></p>");
		}
		String phone = CallBoardServer.board().get("otherdesc").replaceAll("[^0-9-]", "");
		page.append("<p><a href=\"tel:").append(phone).append("\">客服电话").append(phone).append("</a></p></body></html>");
		r.reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Billing's answer for a paid order: status 2 (paid) and the time it was paid. */
	public static synchronized void pay(String po) {
		ORDERS.get(po).fields.put("status", "2");
		ORDERS.get(po).fields.put("paytime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
	}

	/** Sets when an order was placed (its orderDate and orderTime). */
	public static synchronized void placedAt(String po, LocalDateTime time) {
		ORDERS.get(po).fields.put("orderDate", time.toLocalDate().toString());
		ORDERS.get(po).fields.put("orderTime", time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
	}

	/** The delivery methods: title, fee, note. */
	static List<String[]> sendTypes() throws IOException {
		List<String[]> types = new ArrayList<String[]>();
		for (String line : StubServer.data("sendtypes")) {
			if (types.size() < 8) {
				types.add(line.split("\t"));
			}
		}
		return types;
	}

	/** {delivery, service, payment, total} for num tickets at price sent by a delivery method; null if out of range. */
	static int[] fees(int price, int num, int sendType) throws IOException {
		List<String[]> types = sendTypes();
		if (price < 1 || num < 1 || num > 9 || sendType < 0 || sendType >= types.size()) {
			return null;
		}
		int delivery = Integer.parseInt(types.get(sendType)[1]) + 5 * Math.max(0, num - 2);
		int service = 5 * num;
		int sum = price * num + delivery + service;
		int pay = Math.max(1, (sum * 22 + 500) / 1000);
		return new int[] { delivery, service, pay, sum + pay };
	}

	/** The orders kept for an account, oldest first. */
	public static synchronized List<Order> of(String custid) {
		List<Order> list = new ArrayList<Order>();
		for (Order order : ORDERS.values()) {
			if (order.custid.equals(custid)) {
				list.add(order);
			}
		}
		return list;
	}

	public static synchronized Order order(String po) {
		return ORDERS.get(po);
	}

	private static String text(Element e, String tag) {
		NodeList nodes = e.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static synchronized void orderTrain(StubServer.Request r) throws Exception {
		Element p;
		try {
			p = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(r.param("paramxml").getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		} catch (Exception e) {
			refuse(r, "订单格式错误");
			return;
		}
		UserServer.Account account = UserServer.byMuid(text(p, "Custid"));
		TimetableServer.Train train = TimetableServer.train(text(p, "TrainNo"));
		int a = train == null ? -1 : train.find(text(p, "StartStation"), 0);
		int b = a < 0 ? -1 : train.find(text(p, "EndStation"), a + 1);
		int kind = SEAT_NAMES.indexOf(text(p, "Seat"));
		int[] seat = train == null || kind < 0 ? null : train.seats.get(TimetableServer.SEATS[kind]);
		NodeList guests = p.getElementsByTagName("Item");
		int num = text(p, "TicketNum").matches("[1-9]") ? Integer.parseInt(text(p, "TicketNum")) : 0;
		int sendType = text(p, "SendType").matches("[0-9]") ? Integer.parseInt(text(p, "SendType")) : -1;
		String date = text(p, "Date");
		if (account == null) {
			refuse(r, "用户不存在");
		} else if (b < 0 || !train.stops.get(a).station.equals(text(p, "StartStation"))
				|| !train.stops.get(b).station.equals(text(p, "EndStation"))) {
			refuse(r, "没有这趟车次或车站");
		} else if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || LocalDate.parse(date).isBefore(LocalDate.now())) {
			refuse(r, "乘车日期不正确");
		} else if (seat == null) {
			refuse(r, "该车次没有此坐席");
		} else if (!String.valueOf(train.fare(TimetableServer.SEATS[kind], a, b)).equals(text(p, "TicketPrice"))) {
			refuse(r, "票价不正确");
		} else if (num == 0 || num != guests.getLength()) {
			refuse(r, "乘客数和预订票数不相同");
		} else if (seat[1] < num) {
			refuse(r, "余票不足");
		} else if (sendType < 0 || sendType >= sendTypes().size()) {
			refuse(r, "配送方式不正确");
		} else if (text(p, "ContactName").isEmpty() || text(p, "ContactMobile").isEmpty()
				|| text(p, "SendAddress").isEmpty()) {
			refuse(r, "配送地址不完整");
		} else {
			Order order = new Order(account.muid);
			for (int i = 0; i < guests.getLength(); i++) {
				Element g = (Element) guests.item(i);
				if (text(g, "name").isEmpty() || text(g, "identiferNo").isEmpty()
						|| !text(g, "identiferType").matches("[0-9]")) {
					refuse(r, "乘客信息不完整");
					return;
				}
				Map<String, String> guest = new LinkedHashMap<String, String>();
				guest.put("guestName", text(g, "name"));
				guest.put("sex", text(g, "sex").equals("女") ? "0" : text(g, "sex").equals("男") ? "1" : "2");
				guest.put("identifierType", text(g, "identiferType"));
				guest.put("identifier", text(g, "identiferNo"));
				order.guests.add(guest);
			}
			int price = Integer.parseInt(text(p, "TicketPrice"));
			int[] fees = fees(price, num, sendType);
			LocalDateTime now = LocalDateTime.now();
			String po = now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++lastNo);
			Map<String, String> f = order.fields;
			f.put("po", po);
			f.put("status", "0");
			f.put("trainno", train.no);
			f.put("date", date);
			f.put("startStation", train.stops.get(a).station);
			f.put("endStation", train.stops.get(b).station);
			f.put("starttime", train.stops.get(a).depart);
			f.put("endtime", train.stops.get(b).arrive);
			f.put("seatType", text(p, "Seat"));
			f.put("orderDate", now.toLocalDate().toString());
			f.put("orderTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
			f.put("paytime", "");
			f.put("ticketNum", String.valueOf(num));
			f.put("ticketPrice", String.valueOf(price));
			f.put("paidPrice", "0");
			f.put("totalPrice", String.valueOf(fees[3]));
			f.put("servicefee", String.valueOf(fees[1]));
			f.put("payfee", String.valueOf(fees[2]));
			f.put("logisticsfee", String.valueOf(fees[0]));
			f.put("sendType", String.valueOf(sendType));
			f.put("logisticsLtd", "");
			f.put("logisticsNum", "");
			f.put("contactName", text(p, "ContactName"));
			f.put("contactMobile", text(p, "ContactMobile"));
			f.put("sendProvince", text(p, "SendProvince"));
			f.put("sendCity", text(p, "SendCity"));
			f.put("sendArea", text(p, "SendDistict")); // the app's spelling
			f.put("sendAddress", text(p, "SendAddress"));
			ORDERS.put(po, order);
			r.reply("{\"code\":\"0\",\"message\":\"" + po + "\"}");
		}
	}

	private static void refuse(StubServer.Request r, String why) throws Exception {
		r.reply("{\"code\":\"1\",\"message\":" + CallBoardServer.quote(why) + "}");
	}
}
