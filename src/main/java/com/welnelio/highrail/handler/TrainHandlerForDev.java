/*
 * Parses a train-search JSON response into a Result with one Train per "list" element. Each Train
 * holds nine Tickets in Constants.TRAIN_TYPE order, indices 0 to 8, and a minimum price from
 * TrainUtil.getMinPrice. The static getTrainResult is the entry point: null input gives null, the
 * text "-1" gives a Result whose code is "-1", and anything else is parsed. As a side effect,
 * parsing refills the shared Constants.CURRENT_TRAIN_INFO with each train's model in list order.
 */
package com.welnelio.highrail.handler;

import com.welnelio.highrail.model.Result;
import com.welnelio.highrail.model.Ticket;
import com.welnelio.highrail.model.Train;
import com.welnelio.highrail.model.TrainInfoSet;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainHandlerForDev {
	private TrainInfoSet trainInfoSet = null;

	public TrainInfoSet getTrainInfoSet() {
		return trainInfoSet;
	}

	public static Result getTrainResult(String result) {
		Result rs = null;
		try {

			if (result != null) {
				if (result.equals("-1")) {
					rs = new Result();
					rs.setResultCode("-1");
				} else {
					TrainHandlerForDev th = new TrainHandlerForDev();
					// parserJson2 catches JSONException itself. Any other exception it throws is
					// caught below, and rs then stays null.
					rs = th.parserJson2(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	public Result parserJson2(String result) {
		Result rs = new Result();
		ArrayList<Train> trains = new ArrayList<Train>();
		try {
			JSONObject o = new JSONObject(result);
			String code = o.optString("code");
			// The code is stored before the list check so that callers see the server's code even
			// when there are no trains.
			rs.setResultCode(code);
			if (o.isNull("list")) {

				// With no list, the trains stay unset and CURRENT_TRAIN_INFO keeps the models from
				// the previous search.
				return rs;
			}
			// The shared list is cleared only once a list is present. If a later element fails to
			// parse, the list keeps the models added so far while rs gets no trains.
			Constants.CURRENT_TRAIN_INFO.clear();
			JSONArray jsonarray = o.getJSONArray("list");

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);
				Train train = new Train();

				train.setCheci(TrainUtil.replaceNoTime(obj
						.optString("trainno")));
				train.setCostTime(TrainUtil.replaceNoTime(obj
						.optString("costtime")));
				train.setEndTime(TrainUtil.replaceNoTime(obj
						.optString("arrivetime")));
				train.setInfo(TrainUtil.getTrainModel(obj
						.optString("trainno")));
				// Each model is added in the same loop pass as its Train, so position i here
				// matches train i in the result.
				Constants.CURRENT_TRAIN_INFO.add(TrainUtil.getTrainModel(obj
						.optString("trainno")));
				train.setMileage(TrainUtil.replaceNoTime(obj.optString("mile")));
				train.setStartTime(TrainUtil.replaceNoTime(obj
						.optString("starttime")));
				train.setStartStationType(obj.optString("startstattype"));
				train.setEndStationType(obj.optString("endstattype"));
				train.setStartStation(TrainUtil.replaceNoTime(obj
						.optString("startstation")));
				train.setEndStation(TrainUtil.replaceNoTime(obj
						.optString("endstation")));
				// The raw stat text is cleaned by replaceNoTime first and then converted by
				// getStat.
				train.setSeatStat(
						TrainUtil.getStat(TrainUtil.replaceNoTime(obj
								.optString("seatstat"))));
				train.setSleepStat(TrainUtil.getStat(TrainUtil
						.replaceNoTime(obj.optString("sleepertat"))));

				ArrayList<Ticket> tickets = new ArrayList<Ticket>();

				Ticket t0 = new Ticket();
				// Ticket i uses Constants.TRAIN_TYPE[i], so that array needs at least nine
				// entries. Its values become the seat-type map keys used by TrainHandler. Seat
				// states are stored raw, without replaceNoTime.
				t0.setSeatType(Constants.TRAIN_TYPE[0]);
				t0.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("hardseat")));
				t0.setSeatState(obj.optString("hardseatstat"));
				tickets.add(t0);

				Ticket t1 = new Ticket();
				t1.setSeatType(Constants.TRAIN_TYPE[1]);
				t1.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("softseat")));
				t1.setSeatState(obj.optString("softseatstat"));
				tickets.add(t1);

				Ticket t2 = new Ticket();
				t2.setSeatType(Constants.TRAIN_TYPE[2]);
				t2.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("firstseat")));
				t2.setSeatState(obj.optString("firstseatstat"));
				tickets.add(t2);

				Ticket t3 = new Ticket();
				t3.setSeatType(Constants.TRAIN_TYPE[3]);
				t3.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("secondseat")));
				t3.setSeatState(obj.optString("secondseatstat"));
				tickets.add(t3);

				Ticket t4 = new Ticket();
				t4.setSeatType(Constants.TRAIN_TYPE[4]);
				t4.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("hardsleeperup")));
				t4.setSeatState(obj.optString("hardsleeperupstat"));
				tickets.add(t4);

				Ticket t5 = new Ticket();
				t5.setSeatType(Constants.TRAIN_TYPE[5]);
				t5.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("hardsleepermid")));
				t5.setSeatState(obj.optString("hardsleepermidstat"));
				tickets.add(t5);

				Ticket t6 = new Ticket();
				t6.setSeatType(Constants.TRAIN_TYPE[6]);

				t6.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("hardsleeperdown")));
				t6.setSeatState(obj.optString("hardsleeperdownstat"));
				tickets.add(t6);

				Ticket t7 = new Ticket();
				t7.setSeatType(Constants.TRAIN_TYPE[7]);
				t7.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("softsleeperup")));
				t7.setSeatState(obj.optString("softsleeperupstat"));
				tickets.add(t7);

				Ticket t8 = new Ticket();
				t8.setSeatType(Constants.TRAIN_TYPE[8]);
				t8.setSeatPrice(TrainUtil.replaceNoTime(obj
						.optString("softsleeperdown")));
				t8.setSeatState(obj.optString("softsleeperdownstat"));
				tickets.add(t8);

				train.setTickets(tickets);

				// The minimum price is computed after setTickets, so the train passed in already
				// carries all nine tickets.
				train.setMinPrice(TrainUtil.getMinPrice(train));
				trains.add(train);
			}
			// This step is reached only if every element parsed; otherwise the Result keeps its
			// code but has no trains.
			rs.setTrains(trains);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rs;
	}

}
