/*
 * Stand-in for the train server's timetable: train searches between two stations
 * (querybystation2V2.do), by train number (querybynoV2.do) and through a station
 * (querybystation1V2.do), and a train's stops (gettraindetailV2.do). Every answer is worked
 * out from data/timetable and the request.
 */
package com.welnelio.stub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TimetableServer {
	/** The seat kinds, in the order of the app's ticket list. */
	static final String[] SEATS = { "hardseat", "softseat", "firstseat", "secondseat", "hardsleeperup",
			"hardsleepermid", "hardsleeperdown", "softsleeperup", "softsleeperdown" };

	/** A stop: times "HH:mm" ("" where the train does not arrive or leave), minutes after the origin, km from it. */
	public static final class Stop {
		public String station, arrive, depart;
		public int arriveAt, departAt, km;
	}

	public static final class Train {
		public String no;
		public final List<Stop> stops = new ArrayList<Stop>();
		/** Seat kind -> {fare from origin to terminal, tickets left}. */
		public final Map<String, int[]> seats = new LinkedHashMap<String, int[]>();

		/** The class letter the app filters by: D G Z T K C L, P for any other number. */
		public String kind() {
			char c = Character.toUpperCase(no.charAt(0));
			return "DGZTKCL".indexOf(c) >= 0 ? String.valueOf(c) : "P";
		}

		/** The first stop from 'from' on that is the named station or one of its city's (北京 -> 北京南); -1 if none. */
		public int find(String name, int from) {
			for (int i = from; i < stops.size(); i++) {
				if (!name.isEmpty() && stops.get(i).station.startsWith(name)) {
					return i;
				}
			}
			return -1;
		}

		/** The fare of a seat kind from stop a to stop b: its share of the whole fare by distance, in whole yuan. */
		public int fare(String kind, int a, int b) {
			int whole = stops.get(stops.size() - 1).km;
			return Math.max(1, Math.round((float) seats.get(kind)[0] * (stops.get(b).km - stops.get(a).km) / whole));
		}
	}

	private static List<Train> trains;

	private TimetableServer() {
	}

	static void register() {
		StubServer.route("/highrail/querybystation2V2.do", r -> {
			String type = r.param("filterType");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Train t : trains()) {
				int a = t.find(r.param("startstation"), 0);
				int b = a < 0 ? -1 : t.find(r.param("endstation"), a + 1);
				if (b > 0 && (type.isEmpty() || type.equalsIgnoreCase(t.kind()))) {
					rows.add(row(t, a, b, r.param("date")));
				}
			}
			r.reply(list(rows));
		});
		StubServer.route("/highrail/querybynoV2.do", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Train t = train(r.param("trainno").trim());
			if (t != null) {
				rows.add(row(t, 0, t.stops.size() - 1, ""));
			}
			r.reply(list(rows));
		});
		StubServer.route("/highrail/querybystation1V2.do", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Train t : trains()) {
				if (t.find(r.param("station"), 0) >= 0) {
					rows.add(row(t, 0, t.stops.size() - 1, ""));
				}
			}
			r.reply(list(rows));
		});
		StubServer.route("/highrail/gettraindetailV2.do", r -> {
			Train t = train(r.param("trainno").trim());
			r.reply(t == null ? "{\"code\":\"1\"}" : stops(t));
		});
	}

	/** The train's stops in order: times, running time and distance from the origin. */
	private static String stops(Train t) {
		StringBuilder out = new StringBuilder("{\"code\":\"0\",\"list\":[");
		for (int i = 0; i < t.stops.size(); i++) {
			Stop s = t.stops.get(i);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("stationseq", String.valueOf(i + 1));
			row.put("stationname", s.station);
			row.put("arrivetime", s.arrive);
			row.put("starttime", s.depart);
			row.put("costtime", hhmm(s.arriveAt));
			row.put("mile", String.valueOf(s.km));
			out.append(i > 0 ? "," : "").append(CallBoardServer.json(row));
		}
		return out.append("]}").toString();
	}

	/** The train with this number (any case), or null. */
	public static Train train(String no) throws IOException {
		for (Train t : trains()) {
			if (t.no.equalsIgnoreCase(no)) {
				return t;
			}
		}
		return null;
	}

	public static synchronized List<Train> trains() throws IOException {
		if (trains == null) {
			List<Train> all = new ArrayList<Train>();
			Train train = null;
			int origin = 0, last = 0;
			for (String line : StubServer.data("timetable")) {
				String[] f = line.trim().split("\t");
				if (!line.startsWith("\t")) {
					train = new Train();
					train.no = f[0];
					for (int i = 1; i < f.length; i++) {
						String[] seat = f[i].split("[=/]");
						train.seats.put(seat[0], new int[] { Integer.parseInt(seat[1]), Integer.parseInt(seat[2]) });
					}
					all.add(train);
					continue;
				}
				Stop stop = new Stop();
				stop.station = f[0];
				stop.arrive = f[1].equals("--") ? "" : f[1];
				stop.depart = f[2].equals("--") ? "" : f[2];
				stop.km = Integer.parseInt(f[3]);
				if (train.stops.isEmpty()) {
					origin = last = minutes(stop.depart);
				}
				stop.arriveAt = stop.arrive.isEmpty() ? 0 : (last = later(last, stop.arrive)) - origin;
				stop.departAt = stop.depart.isEmpty() ? stop.arriveAt : (last = later(last, stop.depart)) - origin;
				train.stops.add(stop);
			}
			trains = all;
		}
		return trains;
	}

	/** "HH:mm" for a number of minutes (hours may pass 24). */
	public static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** The time of day as minutes counted on from 'last', into the next day when it is earlier. */
	private static int later(int last, String hhmm) {
		int t = last / 1440 * 1440 + minutes(hhmm);
		return t < last ? t + 1440 : t;
	}

	/** One list row for the ride from stop a to stop b; on the day of travel a train that has left says so. */
	private static Map<String, String> row(Train t, int a, int b, String date) {
		Stop s = t.stops.get(a), e = t.stops.get(b);
		boolean left = date.equals(LocalDate.now().toString())
				&& s.depart.compareTo(LocalTime.now().toString().substring(0, 5)) < 0;
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("trainno", t.no);
		row.put("starttime", s.depart);
		row.put("arrivetime", e.arrive);
		row.put("costtime", hhmm(e.arriveAt - s.departAt));
		row.put("mile", String.valueOf(e.km - s.km));
		row.put("startstation", s.station);
		row.put("endstation", e.station);
		row.put("startstattype", a == 0 ? "0" : "1");
		row.put("endstattype", b == t.stops.size() - 1 ? "2" : "1");
		row.put("seatstat", left ? "已发车" : stat(t, 0, 4));
		row.put("sleepertat", left ? "已发车" : stat(t, 4, SEATS.length)); // the app reads this spelling
		for (String kind : SEATS) {
			int[] seat = t.seats.get(kind);
			row.put(kind, seat == null ? "" : String.valueOf(t.fare(kind, a, b)));
			row.put(kind + "stat", seat == null ? "" : seat[1] == 0 ? "无" : seat[1] < 20 ? String.valueOf(seat[1]) : "有");
		}
		return row;
	}

	/** 有票 when a kind of SEATS[from..to) has 20 or more left, 紧张 when some are left, 无票 when none; "" if none sold. */
	private static String stat(Train t, int from, int to) {
		String stat = "";
		for (int i = from; i < to; i++) {
			int[] seat = t.seats.get(SEATS[i]);
			if (seat != null) {
				if (seat[1] >= 20) {
					return "有票";
				}
				stat = seat[1] > 0 || stat.equals("紧张") ? "紧张" : "无票";
			}
		}
		return stat;
	}

	/** The answer: rows by departure time. */
	private static String list(List<Map<String, String>> rows) {
		rows.sort((x, y) -> x.get("starttime").compareTo(y.get("starttime")));
		StringBuilder out = new StringBuilder("{\"code\":\"0\",\"list\":[");
		for (int i = 0; i < rows.size(); i++) {
			out.append(i > 0 ? "," : "").append(CallBoardServer.json(rows.get(i)));
		}
		return out.append("]}").toString();
	}
}
