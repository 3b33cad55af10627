/*
 * Stand-in for the upgrade server (updateSoftVersion) and the package it offers.
 * It answers the newest version kept in data/upgrade (or the one a test offers) and serves
 * the package at that version's path: a zip, as an APK is, naming the version it holds.
 */
package com.welnelio.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeServer {
	private static volatile String offered;

	private UpgradeServer() {
	}

	static void register() throws IOException {
		StubServer.route("/upgrade/", r -> {
			if (!"updateSoftVersion".equals(r.param("method"))) {
				r.reply(404, "text/plain", new byte[0]);
				return;
			}
			r.reply(CallBoardServer.json(version()));
		});
		StubServer.route(new URL(version().get("path")).getPath(), r -> {
			r.reply(200, "application/vnd.android.package-archive", apk());
		});
	}

	/** Offers this version instead of data/upgrade's (null: back to the data file). */
	public static void offer(String version) {
		offered = version;
	}

	/** The newest version's fields: version, isoptional, path, desc. */
	public static Map<String, String> version() throws IOException {
		Map<String, String> version = new LinkedHashMap<String, String>();
		for (String line : StubServer.data("upgrade")) {
			int eq = line.indexOf('=');
			version.put(line.substring(0, eq), line.substring(eq + 1));
		}
		if (offered != null) {
			version.put("version", offered);
		}
		return version;
	}

	/** The package of the newest version. */
	public static byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry("assets/version");
		entry.setTime(0L); // the same bytes each time it is served
		zip.putNextEntry(entry);
		zip.write(("HighRail " + version().get("version") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
