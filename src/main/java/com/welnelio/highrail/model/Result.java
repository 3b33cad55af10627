/*
 * Serializable holder for one train search: query date, stations, result code and matching trains.
 * trains starts as an empty list, so it is null only if setTrains is given null. getTrain throws
 * IndexOutOfBoundsException for an index outside the list.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 列车查询结果
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 313141524995896533L;
	private String resultCode;
	private String date;
	private String startStation;
	private String endStation;
	private ArrayList<Train> trains = new ArrayList<Train>();

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public ArrayList<Train> getTrains() {
		return trains;
	}

	public void setTrains(ArrayList<Train> trains) {
		this.trains = trains;
	}

	public Train getTrain(int index) {
		return trains.get(index);
	}
}
