/*
 * Stand-in for the user server's delivery addresses: each account's addresses live in memory.
 * Province, city and district travel as codes (provinceCode, cityCode, districtCode); the server keeps what it is sent.
 * uploadAddressInfo.do: opType "0" adds, "1" modifies (and sets or clears the default), "2" deletes.
 * queryAddressInfo.do: isDefault 0 lists all, 1 only the default.
 */
package com.welnelio.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AddressServer {
	private static final String[] FIELDS = { "receiverName", "phone", "fullAddress", "zipCode", "provinceCode",
			"cityCode", "districtCode" };
	private static final Map<String, List<Map<String, String>>> ADDRESSES = new HashMap<String, List<Map<String, String>>>();
	private static int lastId = 0;

	private AddressServer() {
	}

	static void register() {
		StubServer.route("/uc/uploadAddressInfo.do", AddressServer::uploadAddressInfo);
		StubServer.route("/uc/queryAddressInfo.do", AddressServer::queryAddressInfo);
	}

	/** The account's addresses as the server keeps them (id, the fields above, isDefault). */
	public static synchronized List<Map<String, String>> of(String muid) {
		List<Map<String, String>> list = ADDRESSES.get(muid);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			ADDRESSES.put(muid, list);
		}
		return list;
	}

	/** Adds an address (values in the order of FIELDS) and returns it. */
	public static synchronized Map<String, String> add(String muid, String... values) {
		Map<String, String> address = new LinkedHashMap<String, String>();
		address.put("id", String.valueOf(++lastId));
		for (int i = 0; i < FIELDS.length; i++) {
			address.put(FIELDS[i], values[i]);
		}
		address.put("isDefault", "0");
		of(muid).add(address);
		return address;
	}

	private static synchronized void uploadAddressInfo(StubServer.Request r) throws Exception {
		Map<String, Object> item = UserServer.obj(UserServer.req(r), "addressInfoItem");
		UserServer.Account account = UserServer.byMuid(UserServer.str(item, "muid"));
		if (account == null) {
			UserServer.answer(r, UserServer.UNKNOWN_USER, "用户不存在");
			return;
		}
		String opType = UserServer.str(item, "opType");
		if ("0".equals(opType)) {
			String[] values = new String[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++) {
				values[i] = UserServer.str(item, FIELDS[i]);
			}
			UserServer.answer(r, UserServer.OK, "添加常用地址成功", "id", add(account.muid, values).get("id"));
			return;
		}
		Map<String, String> address = null;
		for (Map<String, String> a : of(account.muid)) {
			if (a.get("id").equals(UserServer.str(item, "id"))) {
				address = a;
			}
		}
		if (address == null) {
			UserServer.answer(r, "1", "该常用地址不存在");
		} else if ("1".equals(opType)) {
			for (String field : FIELDS) {
				address.put(field, UserServer.str(item, field));
			}
			if ("1".equals(UserServer.str(item, "isDefault"))) {
				for (Map<String, String> a : of(account.muid)) {
					a.put("isDefault", "0");
				}
				address.put("isDefault", "1");
			} else if ("0".equals(UserServer.str(item, "isDefault"))) {
				address.put("isDefault", "0");
			}
			UserServer.answer(r, UserServer.OK, "编辑常用地址成功", "id", address.get("id"));
		} else if ("2".equals(opType)) {
			of(account.muid).remove(address);
			UserServer.answer(r, UserServer.OK, "删除常用地址成功", "id", address.get("id"));
		} else {
			UserServer.answer(r, "1", "不支持的操作");
		}
	}

	private static synchronized void queryAddressInfo(StubServer.Request r) throws Exception {
		Map<String, Object> req = UserServer.req(r);
		UserServer.Account account = UserServer.byMuid(UserServer.str(req, "muid"));
		if (account == null) {
			UserServer.answer(r, UserServer.UNKNOWN_USER, "用户不存在");
			return;
		}
		boolean onlyDefault = "1".equals(UserServer.str(req, "isDefault"));
		StringBuilder items = new StringBuilder();
		for (Map<String, String> a : of(account.muid)) {
			if (!onlyDefault || "1".equals(a.get("isDefault"))) {
				// id is a number (the app reads it with getInt)
				String json = CallBoardServer.json(a);
				json = "{\"id\":" + a.get("id") + json.substring(json.indexOf(','));
				items.append(items.length() > 0 ? "," : "").append(json);
			}
		}
		r.reply("{\"spid\":" + CallBoardServer.quote(UserServer.str(req, "spid")) + ",\"result\":\"0\",\"description\":\"\""
				+ ",\"addressInfoItems\":[" + items + "]}");
	}
}
