/*
 * Serializable bean for one train in a search result: train code, stations, times, duration,
 * mileage, station types, seat and sleeper status, lowest price and its ticket list. Every value
 * is a string as received, and nothing is parsed or checked here. stationType has a getter but no
 * setter, so a plainly constructed Train returns null for it.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 列车
 */
public class Train implements Serializable {

	private static final long serialVersionUID = 596974868640774187L;
	private String checi;
	private String info;
	private String startStation;
	private String endStation;
	private String startTime;
	private String endTime;
	/**
	 * costTime and mileage are plain text, so any arithmetic on them needs parsing first.
	 */
	private String costTime;
	private String mileage;
	private String startStationType;
	private String endStationType;
	private String stationType;
	private String seatStat;
	private String sleepStat;
	/**
	 * minPrice is a string; comparing prices as strings orders them by characters, not value, so
	 * "90" sorts after "120".
	 */
	private String minPrice;
	/**
	 * tickets starts null, unlike the trains list in Result, so callers must check it before
	 * iterating.
	 */
	private ArrayList<Ticket> tickets;

	public String getCheci() {
		return checi;
	}

	public void setCheci(String checi) {
		this.checi = checi;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getStartStationType() {
		return startStationType;
	}

	public void setStartStationType(String startStationType) {
		this.startStationType = startStationType;
	}

	public String getEndStationType() {
		return endStationType;
	}

	public void setEndStationType(String endStationType) {
		this.endStationType = endStationType;
	}

	public String getStationType() {
		return stationType;
	}

	public String getSeatStat() {
		return seatStat;
	}

	public void setSeatStat(String seatStat) {
		this.seatStat = seatStat;
	}

	public String getSleepStat() {
		return sleepStat;
	}

	public void setSleepStat(String sleepStat) {
		this.sleepStat = sleepStat;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public ArrayList<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(ArrayList<Ticket> tickets) {
		this.tickets = tickets;
	}
}
