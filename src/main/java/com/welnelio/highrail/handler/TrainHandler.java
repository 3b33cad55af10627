/*
 * Flattens Train models into HashMap rows for display. Each row has fixed keys, the date taken
 * from the Result, and one extra entry per Ticket, keyed by its seat type and holding its seat
 * price. getListFromResult builds a row for every train in a Result, and getMapFromTrain builds
 * the same row for a single train.
 */
package com.welnelio.highrail.handler;

import com.welnelio.highrail.model.Result;
import com.welnelio.highrail.model.Ticket;
import com.welnelio.highrail.model.Train;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainHandler {
	public static ArrayList<HashMap<String, Object>> getListFromResult(
			Result result) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// A null Result or a null train list yields an empty list, never null.
		if (result != null) {
			if (result.getTrains() != null) {
				ArrayList<Train> trains = result.getTrains();
				for (int i = 0; i < trains.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					Train train = trains.get(i);
					map.put("startstation", train.getStartStation());
					map.put("endstation", train.getEndStation());
					map.put("date", result.getDate());
					map.put("sleepsurplus", train.getSleepStat());
					map.put("seatsurplus", train.getSeatStat());
					map.put("checi", train.getCheci());
					map.put("costtime", train.getCostTime());
					map.put("endtime", train.getEndTime());
					map.put("info", train.getInfo());
					map.put("mileage", train.getMileage());
					map.put("starttime", train.getStartTime());
					map.put("stationtype", train.getStationType());
					map.put("minPrice", train.getMinPrice());
					map.put("startStationType", train.getStartStationType());
					map.put("endStationType", train.getEndStationType());
					ArrayList<Ticket> tickets = new ArrayList<Ticket>();
					// Every train must carry a non-null ticket list, because tickets.size() is
					// called on it directly.
					tickets = train.getTickets();
					for (int j = 0; j < tickets.size(); j++) {
						Ticket t = tickets.get(j);
						// Seat-type keys share the map with the fixed keys. A ticket whose seat
						// type equals a fixed key such as "date" replaces that value, and repeated
						// seat types keep the last price.
						map.put(t.getSeatType(), t.getSeatPrice());
					}
					list.add(map);
				}
			}
		}

		return list;
	}

	/**
	 * Both arguments must be non-null here, since there is no null check unlike getListFromResult.
	 * This method fills the same keys as one loop pass of that method.
	 */
	public static HashMap<String, Object> getMapFromTrain(Result result,
			Train train) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("startstation", train.getStartStation());
		map.put("endstation", train.getEndStation());
		map.put("date", result.getDate());
		map.put("sleepsurplus", train.getSleepStat());
		map.put("seatsurplus", train.getSeatStat());
		map.put("checi", train.getCheci());
		map.put("costtime", train.getCostTime());
		map.put("endtime", train.getEndTime());
		map.put("info", train.getInfo());
		map.put("mileage", train.getMileage());
		map.put("starttime", train.getStartTime());
		map.put("stationtype", train.getStationType());
		map.put("minPrice", train.getMinPrice());
		map.put("startStationType", train.getStartStationType());
		map.put("endStationType", train.getEndStationType());
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		tickets = train.getTickets();
		for (int j = 0; j < tickets.size(); j++) {
			Ticket t = tickets.get(j);
			map.put(t.getSeatType(), t.getSeatPrice());
		}
		return map;
	}
}
