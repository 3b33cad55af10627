/*
 * Wraps each train-ticket server call in a static method: it builds the endpoint from the
 * train_url string resource plus a fixed path, puts the query parameters in a HashMap, logs the
 * URL and each parameter, and sends them through HttpHelper.doRequestForString. Responses are
 * handed to TrainHandlerForDev or OrderHandler, parsed here with org.json into PriceResult,
 * CallBoard or TrafficSet, or returned as raw strings. No state is kept between calls, and the
 * Context is used to read the base URL and is passed on to HttpHelper. sendOrder is the one call
 * that sends a body, an XML document built from an Order and URL-encoded into a single parameter.
 */
package com.welnelio.highrail.http;

import android.content.Context;

import com.welnelio.highrail.R;
import com.welnelio.highrail.handler.OrderHandler;
import com.welnelio.highrail.handler.TrainHandlerForDev;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.model.OrderResult;
import com.welnelio.highrail.model.PriceResult;
import com.welnelio.highrail.model.Result;
import com.welnelio.highrail.model.Traffic;
import com.welnelio.highrail.model.TrafficSet;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainAccessor{

	/**
	 * Queries trains between two stations on a date. Station names are URL-encoded as UTF-8 before
	 * they go into the map, while date and filterType go in unchanged. A failed request is caught
	 * and printed, which leaves result null, and that null is still passed to
	 * TrainHandlerForDev.getTrainResult. The declared UnsupportedEncodingException can come only
	 * from the encoding step.
	 */
	public static Result getLine(Context context, String startstation,
			String endstation, String date, String filterType)
			throws UnsupportedEncodingException {

		String result = null;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String postUrl = context.getString(R.string.train_url)
				+ "querybystation2V2.do";
		hashMap.put("startstation", URLEncoder.encode(startstation, "utf-8"));
		hashMap.put("endstation", URLEncoder.encode(endstation, "utf-8"));
		hashMap.put("date", date);
		hashMap.put("filterType", filterType);
		Log.d("*********** getLine", "postUrl= " + postUrl);
		// Logs every parameter; toString is called on each value, so every value put above must be
		// non-null or this loop throws.
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		try {
			result = HttpHelper.doRequestForString(context, postUrl,
					HttpHelper.HTTP_GET, hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("*********** getLine", "result= " + result);
		return TrainHandlerForDev.getTrainResult(result);
	}

	/**
	 * Unlike getLine, exceptions from the request propagate to the caller instead of being caught.
	 */
	public static Result getStation(Context context, String station)
			throws Exception {
		String result = null;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String postUrl = context.getString(R.string.train_url)
				+ "querybystation1V2.do";
		hashMap.put("station",URLEncoder.encode(station, "utf-8"));
		Log.d("*********** getStation", "postUrl= " + postUrl);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, postUrl,HttpHelper.HTTP_GET, hashMap);
		Log.d("*********** getStation", "result= " + result);
		return TrainHandlerForDev.getTrainResult(result);
	}

	/**
	 * The train number goes into the map as given, without the URL encoding applied to station
	 * names.
	 */
	public static Result getTrain(Context context, String trainno)
			throws Exception {
		String result = null;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String postUrl = context.getString(R.string.train_url)
				+ "querybynoV2.do";
		hashMap.put("trainno", trainno);
		Log.d("*********** getTrain", "postUrl= " + postUrl);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, postUrl,HttpHelper.HTTP_GET, hashMap);
		Log.d("*********** getTrain", "result= " + result);
		return TrainHandlerForDev.getTrainResult(result);
	}

	/**
	 * Returns the raw response string without parsing it. t_mode and source are fixed values sent
	 * with every detail request, and the two stations are sent unencoded as startstation and
	 * endstation.
	 */
	public static String getTrainDetail(Context context, String checi,
			String station1, String station2) throws Exception {
		String result = null;
		String url = context.getString(R.string.train_url)
				+ "gettraindetailV2.do";
		HashMap<String, String> keyvalues = new HashMap<String, String>();
		keyvalues.put("t_mode", "json");
		keyvalues.put("trainno", checi);
		keyvalues.put("source", "android");
		keyvalues.put("startstation", station1);
		keyvalues.put("endstation", station2);
		Log.d("*********** getTrainDetail", "postUrl= " + url);
		Set<String> keys = keyvalues.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + keyvalues.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, keyvalues);
		Log.d("*********** getTrainDetail", "result= " + result);
		return result;
	}

	/**
	 * Same request as the four-argument overload, but without the startstation and endstation
	 * parameters.
	 */
	public static String getTrainDetail(Context context, String checi)
			throws Exception {
		String result = null;
		String url = context.getString(R.string.train_url)
				+ "gettraindetailV2.do";
		HashMap<String, String> keyvalues = new HashMap<String, String>();
		keyvalues.put("t_mode", "json");
		keyvalues.put("trainno", checi);
		keyvalues.put("source", "android");
		Log.d("*********** getTrainDetail", "postUrl= " + url);
		Set<String> keys = keyvalues.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + keyvalues.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, keyvalues);
		Log.d("*********** getTrainDetail", "result= " + result);
		return result;
	}

	/**
	 * The caller supplies the full URL. Returns null when the response is null or empty; otherwise
	 * returns whatever OrderHandler.getOrderResult builds from it.
	 */
	public static OrderResult getOrders(Context context, String url, String muid)
			throws Exception {
		OrderResult orderResult = null;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("custid", muid);
		Log.d("*********** getOrders", "postUrl= " + url);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		String result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, hashMap);
		Log.d("*********** getOrders", "result= " + result);
		if (result != null && !result.equals("")) {
			orderResult = OrderHandler.getOrderResult(result);
		}
		return orderResult;
	}

	/**
	 * Sends the order id under the key po, using POST where the other lookups use GET, and keeps
	 * only the first order of the parsed result.
	 */
	public static Order getOrderDetail(Context context, String orderid)
			throws Exception {
		OrderResult orderResult = null;
		Order order=null;
		String url = context.getString(R.string.train_url)
				+ "getOrderDetail.do?";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("po", orderid);
		Log.d("*********** getOrderDetail", "postUrl= " + url);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		String result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_POST, hashMap);
		Log.d("*********** getOrderDetail", "result= " + result);
		if (result != null && !"".equals(result)) {
			orderResult = OrderHandler.getOrderResult(result);
		}
		// Checking the size first means an empty order list yields null rather than a read of
		// index 0.
		if(orderResult!=null&&orderResult.getOrders().size()>0)
			order=orderResult.getOrder(0);
		return order;
	}

	// Escapes user-entered text so it cannot break the order XML.
	private static String escapeXml(Object value) {
		// String.valueOf turns a null field into the text null, so a missing value does not throw.
		// Example: Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Builds the order XML with its elements in a fixed order, sends it as paramxml over GET and
	 * returns the raw response. Trip fields are appended as their string values, while passenger
	 * names, ID numbers and postal text pass through escapeXml first.
	 */
	public static String sendOrder(Context context, Order order)
			throws Exception {
		String result = null;
		String url = context.getString(R.string.train_url) + "orderTrain.do";	
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<ParamsXml><Params>");
		sb.append("<Date>");
		sb.append(order.getDate());
		sb.append("</Date>");
		sb.append("<TrainNo>");
		sb.append(order.getCheci());
		sb.append("</TrainNo>");
		sb.append("<StartStation>");
		sb.append(order.getStartStation());
		sb.append("</StartStation>");
		sb.append("<StartTime>");
		sb.append(order.getStartTime());
		sb.append("</StartTime>");
		sb.append("<EndStation>");
		sb.append(order.getEndStation());
		sb.append("</EndStation>");
		sb.append("<EndTime>");
		sb.append(order.getEndTime());
		sb.append("</EndTime>");
		sb.append("<Seat>");
		sb.append(order.getSeatType());
		sb.append("</Seat>");
		sb.append("<TicketNum>");
		sb.append(order.getTicketNum());
		sb.append("</TicketNum>");
		sb.append("<SendType>");
		sb.append(order.getExpressType());
		sb.append("</SendType>");
		sb.append("<TicketPrice>");
		sb.append(order.getPrice());
		sb.append("</TicketPrice>");
		sb.append("<Guests>");
		// Writes one Item per passenger. The sex element is filled from LoginUtil.getSex with an
		// empty argument rather than from the Contact.
		for (int i = 0; i < order.getPassengers().size(); i++) {
			Contact p = order.getPassengers().get(i);
			sb.append("<Item>");
			sb.append("<name>");
			sb.append(escapeXml(p.name));
			sb.append("</name>");
			sb.append("<sex>");
			sb.append(LoginUtil.getSex(""));
			sb.append("</sex>");
			sb.append("<identiferType>");
			sb.append(p.cardType);
			sb.append("</identiferType>");
			sb.append("<identiferNo>");
			sb.append(escapeXml(p.cardNo));
			sb.append("</identiferNo>");
			sb.append("</Item>");
		}
		sb.append("</Guests>");
		// The receiver must be non-null. Province, city and district go through
		// TrainUtil.getAddress with the second argument 0, 1 and 2 respectively.
		PostalInfo r = order.getReceiver();
		sb.append("<SendProvince>");
		sb.append(TrainUtil.getAddress(r.postalprovince,
				0));
		sb.append("</SendProvince>");
		sb.append("<SendCity>");
		sb.append(TrainUtil.getAddress(r.postalcity, 1));
		sb.append("</SendCity>");
		sb.append("<SendDistict>");
		sb.append(TrainUtil.getAddress(r.postalarea, 2));
		sb.append("</SendDistict>");
		sb.append("<SendAddress>");
		sb.append(escapeXml(r.postaladdr));
		sb.append("</SendAddress>");
		sb.append("<ContactName>");
		sb.append(escapeXml(r.postalname));
		sb.append("</ContactName>");
		sb.append("<ContactMobile>");
		sb.append(escapeXml(r.postalphone));
		sb.append("</ContactMobile>");
		sb.append("<Custid>");
		sb.append(order.getCustId());
		sb.append("</Custid>");
		sb.append("</Params></ParamsXml>");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The one-argument URLEncoder.encode uses the platform default charset, unlike the
		// explicit utf-8 used in getLine.
		hashMap.put("paramxml", URLEncoder.encode(sb.toString()));
		Log.d("*********** sendOrder", "postUrl= " + url);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, hashMap);
		Log.d("*********** sendOrder", "result= " + result);
		return result;
	}

	/**
	 * Asks the server for fees given the ticket price, ticket count and send type, and passes each
	 * fee string through TrainUtil.getPrice. optString returns an empty string for a missing key,
	 * so absent fields do not throw. A null or empty response yields null, as does a body that is
	 * not a JSON object.
	 */
	public static PriceResult getPriceResult(Context context, String price,
			String num, String sendType) throws Exception {
		String result = null;
		PriceResult pr = null;
		String url = context.getString(R.string.train_url) + "getFees.do?";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("ticketPrice", price);
		hashMap.put("num", num);
		hashMap.put("sendType", sendType);
		Log.d("*********** getRriceResult", "postUrl= " + url);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, hashMap);
		Log.d("*********** getRriceResult", "result= " + result);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject o = new JSONObject(result);

				pr = new PriceResult();
				pr.setLogisticsFee(TrainUtil.getPrice(o
						.optString("logisticsFee")));
				pr.setPayFee(TrainUtil.getPrice(o.optString("payFee")));
				pr.setServiceFee(TrainUtil.getPrice(o.optString("serviceFee")));
				pr.setTotalPrice(TrainUtil.getPrice(o.optString("totalPrice")));
			} catch (JSONException e) {
				pr = null;
				e.printStackTrace();
			}
		}
		return pr;
	}

	/**
	 * Fetches the announcement with no parameters. A failed request is caught and printed, leaving
	 * result null. A CallBoard is created only when code is the string 0 and list is present and
	 * not JSON null; otherwise, and on malformed JSON, this returns null.
	 */
	public static CallBoard getCallBoard(Context context) {
		String result = null;
		CallBoard pr = null;
		String url = context.getString(R.string.train_url)
				+ "getversion.do";
		try {
			result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.d("******************* getCallBoard", result);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("code");
				if (code != null && code.equals("0")) {
					if (!json.isNull("list")) {
						pr = new CallBoard();
						JSONArray jsonarray = json.getJSONArray("list");
						// Every element writes into the same CallBoard, so later entries overwrite
						// earlier ones. With two entries titled A and B, the returned title is B;
						// an empty list gives a CallBoard with no fields set.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject obj = jsonarray.getJSONObject(i);
							pr.setResultCode(code);
							pr.setText(obj.optString("broadcast"));
							pr.setTitle(obj.optString("title"));
							pr.setTimedesc(obj.optString("timedesc"));
							pr.setTrainNum(obj.optString("trainNum"));
							pr.setUpdatetime(obj.optString("updatetime"));
							pr.setVersion(obj.optString("vers"));
							pr.setImgUrl(obj.optString("pic"));
							pr.setPaydelay(obj.optString("paydelay"));
							pr.setOtherdesc(obj.optString("otherdesc"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return pr;
	}

	/**
	 * Builds a TrafficSet of send options from the list array. Unlike getCallBoard, there is no
	 * code check, so any JSON object with a non-null list produces a set. A failed request, an
	 * empty body or a missing list returns null, and malformed JSON also returns null.
	 */
	public static TrafficSet getTraffic(Context context) {
		String result = null;
		TrafficSet ts = null;
		String url = context.getString(R.string.train_url)
				+ "getSendtypeListV2.do";
		try {
			result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.d("*********** getTraffic", "result= " + result);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if (!json.isNull("list")) {
					ts = new TrafficSet();
					JSONArray jsonarray = json.getJSONArray("list");
					for (int i = 0; i < jsonarray.length(); i++) {
						// Maps seq, price, note and title onto a new Traffic for each entry.
						// optString gives empty strings for missing keys, so a sparse entry still
						// adds a Traffic.
						JSONObject obj = jsonarray.getJSONObject(i);
						Traffic tf = new Traffic();
						tf.setId(obj.optString("seq"));
						tf.setPrice(obj.optString("price"));
						tf.setText(obj.optString("note"));
						tf.setTitle(obj.optString("title"));
						ts.setTraffic(tf);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return ts;
	}

	/**
	 * Returns the string -1 only when the response JSON has a code of -1. Any other code, a
	 * missing code, an empty or failed response, or malformed JSON returns null. Example:
	 * {"code":"0"} gives null, while {"code":-1} becomes "-1" through optString and is returned.
	 */
	public static String getPayAble(Context context, String url,String orderId){
		String result=null;
		String resultCode=null;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("orderid", orderId);
		Log.d("*********** getPayAble", "postUrl= " + url);
		Set<String> keys = hashMap.keySet();
		for (String key : keys) {
			Log.d("*************** hashMap", key + "=" + hashMap.get(key).toString());
		}
		try {
			result = HttpHelper.doRequestForString(context, url,HttpHelper.HTTP_GET, hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("*********** getPayAble", "result= " + result);
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject json=new JSONObject(result);
				// Without the has check, a response lacking code would leave resultCode null and
				// skip the comparison, so the result is null either way. The check only guards the
				// equals call.
				if(json.has("code")){
					resultCode=json.optString("code");
					if(!resultCode.equals("-1"))
						resultCode=null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultCode=null;
			}
			
		}
		return resultCode;
	}
}
