/*
 * Carries a single selection as strings: checi, date, start and end station, seat type, remaining
 * count and price, a station type and an info text. There is no validation or derived value; every
 * getter returns what its setter last stored, or null.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * 车票详情页面所需的参数
 * 
 * 
 */
public class TrainParams implements Serializable {

	private static final long serialVersionUID = 7079164995537889062L;
	private String checi;
	private String date;
	private String startStation;
	private String endStation;
	/**
	 * seatType, seatSurplus and seatPrice share names and the String type with Ticket's fields,
	 * but the classes are unrelated, so values move between them only through explicit get and set
	 * calls.
	 */
	private String seatType;
	private String seatSurplus;
	private String seatPrice;
	private String stationType;
	private String info;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getCheci() {
		return checi;
	}

	public void setCheci(String checi) {
		this.checi = checi;
	}

	public String getStationType() {
		return stationType;
	}

	public void setStationType(String stationType) {
		this.stationType = stationType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSeatType() {
		return seatType;
	}

	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}

	public String getSeatSurplus() {
		return seatSurplus;
	}

	public void setSeatSurplus(String seatSurplus) {
		this.seatSurplus = seatSurplus;
	}

	public String getSeatPrice() {
		return seatPrice;
	}

	public void setSeatPrice(String seatPrice) {
		this.seatPrice = seatPrice;
	}

}
