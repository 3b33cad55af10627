/*
 * Stand-in for the feedback server: it keeps each message sent (appName, platForm,
 * UDID, extend, messageContent, userName, userPhone, version) and answers resultcode "00";
 * a message without content is refused.
 */
package com.welnelio.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackServer {
	private static final List<Map<String, String>> MESSAGES = new ArrayList<Map<String, String>>();

	private FeedbackServer() {
	}

	static void register() {
		StubServer.route("/feedback/", r -> {
			if (r.param("messageContent").trim().isEmpty()) {
				r.reply("{\"resultcode\":\"01\",\"resultmsg\":\"留言内容为空\"}");
				return;
			}
			synchronized (MESSAGES) {
				MESSAGES.add(new HashMap<String, String>(r.params));
			}
			r.reply("{\"resultcode\":\"00\"}");
		});
	}

	/** The messages received so far, in order. */
	public static List<Map<String, String>> messages() {
		synchronized (MESSAGES) {
			return new ArrayList<Map<String, String>>(MESSAGES);
		}
	}
}
