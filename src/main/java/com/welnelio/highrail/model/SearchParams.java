/*
 * Bundles search inputs: date, start and end city, station, train, checi and an int search type;
 * the strings stay null until set.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * @category 查询所需的参数信息
 * 
 */
public class SearchParams implements Serializable {

	private static final long serialVersionUID = -8219041032670092361L;
	/**
	 * Date is kept as text; this class does not fix or check its format.
	 */
	private String date;
	private String start_city;
	private String end_city;
	private String station;
	private String train;
	private String checi;
	/**
	 * As a primitive int, an unset search type reads 0, the same as an explicit 0; what each value
	 * means is decided by whoever reads this object.
	 */
	private int search_type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStart_city() {
		return start_city;
	}

	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}

	public String getEnd_city() {
		return end_city;
	}

	public void setEnd_city(String end_city) {
		this.end_city = end_city;
	}

	public int getSearch_type() {
		return search_type;
	}

	public void setSearch_type(int search_type) {
		this.search_type = search_type;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public String getCheci() {
		return checi;
	}

	public void setCheci(String checi) {
		this.checi = checi;
	}

}
