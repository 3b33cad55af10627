/*
 * Stand-in for the two statistics collectors (reached over https) and the reverse geocoder:
 * - NetStat's batch collector (upload.stats-collector.example/statisGether/androidGzipGether.html):
 *   unzips the batch, cuts it at its known keys and keeps the sessions, events and pages that arrived;
 * - StatApi's log collector (statlog.example/service/stat/log.do?method=statlog): keeps each statlog;
 * - the old Google geocoder (ditu.google.cn/maps/geo): answers the Placemark of the nearest place
 *   in data/places.
 */
package com.welnelio.stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatServer {
	/** The batch's keys, in the order the client writes them; its values are not encoded. */
	private static final String[] KEYS = { "method", "applicationID", "clientImei", "clientImsi", "clientType",
			"clientOsVersion", "userNumber", "version", "pixel", "sdkVersion", "channel", "bases", "events", "flows",
			"activities" };
	/** The keys whose value is a JSON object wrapping a list of that name. */
	private static final String[] KINDS = { "bases", "events", "flows", "activities" };

	private static final List<Map<String, String>> BATCHES = new ArrayList<Map<String, String>>();
	private static final Map<String, List<JSONObject>> RECORDS = new HashMap<String, List<JSONObject>>();
	private static final List<JSONObject> LOGS = new ArrayList<JSONObject>();

	private StatServer() {
	}

	static void register() {
		StubServer.route("/statisGether/androidGzipGether.html", StatServer::batch);
		StubServer.route("/service/stat/log.do", StatServer::statlog);
		StubServer.route("/maps/geo", StatServer::geo);
	}

	/** The fields of each batch received (client, sdk, and the raw JSON parts). */
	public static synchronized List<Map<String, String>> batches() {
		return new ArrayList<Map<String, String>>(BATCHES);
	}

	/** The records of one kind received so far: bases (sessions), events, flows or activities (pages). */
	public static synchronized List<JSONObject> records(String kind) {
		List<JSONObject> list = RECORDS.get(kind);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	/** Each statlog received. */
	public static synchronized List<JSONObject> logs() {
		return new ArrayList<JSONObject>(LOGS);
	}

	private static void batch(StubServer.Request request) throws Exception {
		String text = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body))),
				StandardCharsets.UTF_8);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		int at = 0;
		for (int i = 0; i < KEYS.length; i++) {
			String head = (i == 0 ? "" : "&") + KEYS[i] + "=";
			if (!text.startsWith(head, at)) {
				request.reply("{\"errorcode\":\"01\"}");
				return;
			}
			at += head.length();
			int end = i + 1 < KEYS.length ? text.indexOf("&" + KEYS[i + 1] + "=", at) : text.length();
			if (end < 0) {
				request.reply("{\"errorcode\":\"01\"}");
				return;
			}
			fields.put(KEYS[i], text.substring(at, end));
			at = end;
		}
		if (!"reportAllBatch".equals(fields.get("method"))) {
			request.reply("{\"errorcode\":\"02\"}");
			return;
		}
		Map<String, JSONArray> lists = new HashMap<String, JSONArray>();
		for (String kind : KINDS) {
			lists.put(kind, new JSONObject(fields.get(kind)).getJSONArray(kind));
		}
		synchronized (StatServer.class) {
			for (String kind : KINDS) {
				if (!RECORDS.containsKey(kind)) {
					RECORDS.put(kind, new ArrayList<JSONObject>());
				}
				for (int i = 0; i < lists.get(kind).length(); i++) {
					RECORDS.get(kind).add(lists.get(kind).getJSONObject(i));
				}
			}
			BATCHES.add(fields);
		}
		request.reply("{\"errorcode\":\"00\"}");
	}

	private static void statlog(StubServer.Request request) throws Exception {
		if (!"statlog".equals(request.param("method")) || request.param("statlog").isEmpty()) {
			request.reply(400, "text/plain", "no statlog".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject log = new JSONObject(request.param("statlog"));
		synchronized (StatServer.class) {
			LOGS.add(log);
		}
		request.reply("{\"result\":\"0\"}");
	}

	/** q=lat,lng: the nearest place of the table within half a degree, as the v2 geocoder's JSON. */
	private static void geo(StubServer.Request request) throws Exception {
		String q = request.param("q");
		JSONObject answer = new JSONObject().put("name", q);
		String[] point = q.split(",");
		String[] best = null;
		double bestDistance = 0.25;
		if (point.length == 2) {
			double lat = Double.parseDouble(point[0].trim());
			double lng = Double.parseDouble(point[1].trim());
			// latitude, longitude, country, province, city, address
			for (String line : StubServer.data("places")) {
				String[] place = line.split("\t");
				double dLat = Double.parseDouble(place[0]) - lat;
				double dLng = Double.parseDouble(place[1]) - lng;
				if (dLat * dLat + dLng * dLng <= bestDistance) {
					bestDistance = dLat * dLat + dLng * dLng;
					best = place;
				}
			}
		}
		if (best == null) {
			answer.put("Status", new JSONObject().put("code", 602).put("request", "geocode"));
		} else {
			JSONObject area = new JSONObject().put("AdministrativeAreaName", best[3])
					.put("Locality", new JSONObject().put("LocalityName", best[4]));
			JSONObject country = new JSONObject().put("CountryNameCode", "CN").put("CountryName", best[2])
					.put("AdministrativeArea", area);
			JSONObject placemark = new JSONObject().put("id", "p1").put("address", best[5])
					.put("AddressDetails", new JSONObject().put("Country", country).put("Accuracy", 8))
					.put("Point", new JSONObject().put("coordinates",
							new JSONArray().put(Double.parseDouble(best[1])).put(Double.parseDouble(best[0])).put(0)));
			answer.put("Status", new JSONObject().put("code", 200).put("request", "geocode"));
			answer.put("Placemark", new JSONArray().put(placemark));
		}
		request.reply(200, "text/javascript; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
