/*
 * Turns an order-list JSON response into an OrderResult that holds one Order for each element of
 * "list". Each order gets its prices from TrainUtil.getPrice, its order date from
 * DateUtil.formatDate, and its train model from TrainUtil.getTrainModel. It also gets a PostalInfo
 * receiver and a fresh list of Contact passengers. The method returns null when the input is null
 * or empty, when "code" is not "0", or when "list" is missing or null.
 */
package com.welnelio.highrail.handler;

import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.model.OrderResult;
import com.welnelio.highrail.util.DateUtil;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.utils.LoginUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHandler {
	public static OrderResult getOrderResult(String result)
			throws JSONException {
		OrderResult or = null;
		ArrayList<Order> orders = new ArrayList<Order>();
		ArrayList<Contact> passengers = new ArrayList<Contact>();
		if (result != null && !result.equals("")) {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			// optString gives "" for a missing "code", so a response without a code also fails the
			// "0" check and yields null.
			if (code == null || !code.equals("0") || json.isNull("list")) {
				return or;
			}
			// 产生result
			or = new OrderResult();
			JSONArray jsonarray = json.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);
				Order order = new Order();

				order.setState(obj.optString("status"));
				order.setCheci(obj.optString("trainno"));
				order.setDate(obj.optString("date"));
				order.setOrderId(obj.optString("po"));
				order.setStartStation(obj.optString("startStation"));
				order.setEndStation(obj.optString("endStation"));
				order.setStartTime(obj.optString("starttime"));
				order.setEndTime(obj.optString("endtime"));
				order.setSeatType(obj.optString("seatType"));
				order.setOrderDate(DateUtil.formatDate(obj.optString("orderDate")));
				order.setOrderTime(obj.optString("orderTime"));
				// Orders without a "paytime" key get an empty pay time rather than a missing
				// value.
				if (obj.has("paytime"))
					order.setPayTime(obj.getString("paytime"));
				else
					order.setPayTime( "");
				order.setTicketNum(obj.optString("ticketNum"));
				order.setPaidPrice(TrainUtil.getPrice(obj.optString("paidPrice")));
				order.setTotalPrice(TrainUtil.getPrice(obj.optString("totalPrice")));
				order.setServicePrice(TrainUtil.getPrice(obj.optString("servicefee")));
				order.setPrice(TrainUtil.getPrice(obj.optString("ticketPrice")));
				order.setPayfee(TrainUtil.getPrice(obj.optString("payfee")));
				// This reads the same "ticketPrice" field as setPrice above, so both properties
				// always hold the same value.
				order.setTicketPriceCount(TrainUtil.getPrice(obj.optString("ticketPrice")));// 车票价格
				order.setExpressPrice(TrainUtil.getPrice(obj.optString("logisticsfee")));
				//快递方式
				order.setExpressType(obj.optString("sendType"));
				//快递商
				order.setExpressName(obj.optString("logisticsLtd"));
				order.setExpressId(obj.optString("logisticsNum"));
				order.setInfo(TrainUtil.getTrainModel(obj
						.optString("trainno")));

				PostalInfo receiver = new PostalInfo();
				receiver.postalname = obj.optString("contactName");
				receiver.postalprovince = obj.optString("sendProvince");
				receiver.postalcity = obj.optString("sendCity");
				receiver.postalarea = obj.optString("sendArea");
				receiver.postaladdr = obj.optString("sendAddress");
				receiver.postalphone = obj.optString("contactMobile");
				order.setReceiver(receiver);

				// 乘车人
				JSONArray pa = obj.getJSONArray("guests");
				// A new list is made for each order so that orders do not share passengers.
				// getJSONArray("guests") throws JSONException when the key is absent, and that
				// exception leaves the method.
				passengers = new ArrayList<Contact>();
				for (int j = 0; j < pa.length(); j++) {
					JSONObject o = pa.getJSONObject(j);
					Contact passenger = new Contact();
					passenger.name = o.optString("guestName");
					passenger.sex = LoginUtil.getSex(o.optString("sex"));

					/* 注意：证件类型(identifierType) 可能是中文 */
					String cardtype = o.optString("identifierType");
			
					// The pattern matches when the value holds at least one CJK ideograph in
					// U+4E00 to U+9FA5. A name such as a Chinese card type goes through
					// CommTools.getCardType, and anything else is treated as a number.
					if(cardtype.matches("(^.*[\u4e00-\u9fa5]+.*$)"))
					{
						 //中文字符串 则转成数字型
						passenger.cardType = CommTools.getCardType(o
								.optString("identifierType"));
					}else
					{
						// An empty or non-numeric identifierType makes Integer.valueOf throw
						// NumberFormatException. That exception is not a JSONException and passes
						// up to the caller unchanged.
						passenger.cardType = Integer.valueOf(o
								.optString("identifierType"));
					}				
					passenger.cardNo = o.optString("identifier");

					passengers.add(passenger);
				}
				order.setPassengers(passengers);
				orders.add(order);
			}
			// The orders are attached only after every element has parsed. Any exception in the
			// loop means no result is returned, not a partial one.
			or.setOrders(orders);
		}

		return or;
	}
}
