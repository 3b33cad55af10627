/*
 * Parses a train's station-list JSON into a TrainInfoSet, with one TrainInfo per "list" element
 * and every field cleaned by TrainUtil.replaceNoTime. parserJson returns a status string and must
 * run before getTrainInfoSet reads the set.
 */
package com.welnelio.highrail.handler;

import com.welnelio.highrail.model.TrainInfo;
import com.welnelio.highrail.model.TrainInfoSet;
import com.welnelio.highrail.util.TrainUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainGetDetailHandler {

	private TrainInfoSet trainInfoSet = null;

	public TrainInfoSet getTrainInfoSet() {
		return trainInfoSet;
	}

	public String parserJson(String result) {
		// The set is replaced on every call, even for null input. After a "-1" result the getter
		// therefore returns an empty set.
		trainInfoSet = new TrainInfoSet();
		if (result == null) {
			return "-1";
		}
		String code = "0";
		try {
			JSONObject o = new JSONObject(result);
			code = o.optString("code");
			if (o.isNull("list")) {
				// A null or missing list reports "2" and overrides whatever code the server sent.
				code = "2";
				return code;
			}
			JSONArray jsonarray = o.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);

				// Each entry is appended first and then filled through getLastTrainInfoItem.
				trainInfoSet.getTrainLists().add(new TrainInfo());
				trainInfoSet.getLastTrainInfoItem().setStation_No(
						"" + obj.optString("stationseq"));
				trainInfoSet.getLastTrainInfoItem().setName(
						TrainUtil.replaceNoTime(obj.optString("stationname")));
				trainInfoSet.getLastTrainInfoItem().setArr_Time(
						TrainUtil.replaceNoTime(obj.optString("arrivetime")));
				trainInfoSet.getLastTrainInfoItem().setStart_Time(
						TrainUtil.replaceNoTime(obj.optString("starttime")));
				trainInfoSet.getLastTrainInfoItem().setYTime(
						TrainUtil.replaceNoTime(obj.optString("costtime")));
				trainInfoSet.getLastTrainInfoItem().setDistance(
						TrainUtil.replaceNoTime(obj.optString("mile")));
			}

		} catch (JSONException e) {
			// On a parse error the stations parsed so far stay in the set. The return value is "0"
			// if the text was not valid JSON, or else the server's code.
			e.printStackTrace();
		}
		return code;
	}

}
