/*
 * Stand-in for the upgrade server (updateSoftVersion) and the package it offers.
 * It answers the newest version kept in data/upgrade.
 */
package com.welnelio.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UpgradeServer {
	private UpgradeServer() {
	}

	static void register() {
		StubServer.route("/upgrade/", r -> {
			if (!"updateSoftVersion".equals(r.param("method"))) {
				r.reply(404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> version = new LinkedHashMap<String, String>();
			for (String line : StubServer.data("upgrade")) {
				int eq = line.indexOf('=');
				version.put(line.substring(0, eq), line.substring(eq + 1));
			}
			r.reply(CallBoardServer.json(version));
		});
	}
}
