/*
 * Stand-in for the share server: getShareAppMsg answers the text friends receive
 * (data/share); sendShareAppMsg keeps each send (the sender and the friends' numbers,
 * "|"-separated in samSenderPhonenum) and answers resultCode "00".
 */
package com.welnelio.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ShareServer {
	private static final List<JSONObject> SENDS = new ArrayList<JSONObject>();

	private ShareServer() {
	}

	static void register() {
		StubServer.route("/share/", r -> {
			JSONObject req = new JSONObject(r.param("req"));
			JSONObject answer = new JSONObject();
			if ("getShareAppMsg".equals(r.param("method"))) {
				answer.put("resultCode", "00").put("context", String.join("\n", StubServer.data("share")));
			} else if ("sendShareAppMsg".equals(r.param("method")) && !req.optString("samSenderPhonenum").isEmpty()) {
				synchronized (SENDS) {
					SENDS.add(req);
				}
				answer.put("resultCode", "00");
			} else {
				answer.put("resultCode", "01");
			}
			r.reply(answer.toString());
		});
	}

	/** The sends received so far (their req objects), in order. */
	public static List<JSONObject> sends() {
		synchronized (SENDS) {
			return new ArrayList<JSONObject>(SENDS);
		}
	}
}
