/*
 * Stand-in for the user server's frequent passengers (常用联系人): uploadFrequentUser.do adds (opType 0, a new id),
 * modifies (1) or deletes (2) one of a user's passengers, queryFrequentUser.do lists them (isDefault 0 all, 1 the
 * default ones only). Users are found by muid through UserServer; the lists live in memory.
 * id, certificatetype and isDefault are JSON numbers.
 */
package com.welnelio.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PassengerServer {
	private static final String[] TEXTS = { "realname", "phone", "certificatecode", "birthday", "sex" };
	private static final String[] NUMBERS = { "id", "certificatetype", "isDefault" };

	/** Each user's passengers by muid, each passenger its fields as text. */
	private static final Map<String, List<Map<String, String>>> PASSENGERS = new HashMap<String, List<Map<String, String>>>();
	private static int lastId = 0;

	private PassengerServer() {
	}

	static void register() {
		StubServer.route("/uc/uploadFrequentUser.do", PassengerServer::upload);
		StubServer.route("/uc/queryFrequentUser.do", PassengerServer::query);
	}

	/** The passengers the server keeps for the user, each its fields as text. */
	public static synchronized List<Map<String, String>> passengers(String muid) {
		List<Map<String, String>> list = PASSENGERS.get(muid);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			PASSENGERS.put(muid, list);
		}
		return list;
	}

	private static synchronized void upload(StubServer.Request r) throws Exception {
		Map<String, Object> item = UserServer.obj(UserServer.req(r), "frequentUserItem");
		String muid = UserServer.str(item, "muid");
		if (UserServer.byMuid(muid) == null) {
			UserServer.answer(r, UserServer.UNKNOWN_USER, "用户不存在");
			return;
		}
		String opType = UserServer.str(item, "opType");
		List<Map<String, String>> list = passengers(muid);
		Map<String, String> passenger = null;
		for (Map<String, String> p : list) {
			if (p.get("id").equals(number(item, "id"))) {
				passenger = p;
			}
		}
		if ("0".equals(opType)) {
			passenger = new LinkedHashMap<String, String>();
			passenger.put("id", String.valueOf(++lastId));
			list.add(passenger);
		} else if (passenger == null || !("1".equals(opType) || "2".equals(opType))) {
			UserServer.answer(r, "1", passenger == null ? "常用联系人不存在" : "不支持的操作");
			return;
		} else if ("2".equals(opType)) {
			list.remove(passenger);
			UserServer.answer(r, UserServer.OK, "删除成功");
			return;
		}
		for (String field : TEXTS) {
			passenger.put(field, UserServer.str(item, field));
		}
		passenger.put("certificatetype", number(item, "certificatetype"));
		passenger.put("isDefault", number(item, "isDefault"));
		reply(r, "保存成功", ",\"id\":" + passenger.get("id"));
	}

	private static synchronized void query(StubServer.Request r) throws Exception {
		Map<String, Object> req = UserServer.req(r);
		String muid = UserServer.str(req, "muid");
		if (UserServer.byMuid(muid) == null) {
			UserServer.answer(r, UserServer.UNKNOWN_USER, "用户不存在");
			return;
		}
		boolean defaultOnly = "1".equals(number(req, "isDefault"));
		StringBuilder items = new StringBuilder();
		for (Map<String, String> p : passengers(muid)) {
			if (defaultOnly && !"1".equals(p.get("isDefault"))) {
				continue;
			}
			items.append(items.length() == 0 ? "{" : ",{");
			for (String field : NUMBERS) {
				items.append(CallBoardServer.quote(field)).append(':').append(p.get(field)).append(',');
			}
			for (String field : TEXTS) {
				items.append(CallBoardServer.quote(field)).append(':').append(CallBoardServer.quote(p.get(field)));
				items.append(field.equals("sex") ? "}" : ",");
			}
		}
		reply(r, "", ",\"frequentUserItems\":[" + items + "]");
	}

	/** A whole number sent as a JSON number (or its text); "0" when missing. */
	private static String number(Map<String, Object> map, String name) {
		try {
			return String.valueOf(Integer.parseInt(UserServer.str(map, name)));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private static void reply(StubServer.Request r, String description, String more) throws Exception {
		r.reply("{\"spid\":" + CallBoardServer.quote(UserServer.str(UserServer.req(r), "spid")) + ",\"result\":\"0\""
				+ ",\"description\":" + CallBoardServer.quote(description) + more + "}");
	}
}
