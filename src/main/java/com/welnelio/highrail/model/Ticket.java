/*
 * Holds one seat offer for a product: its produceId, seat type, price, state and remaining count,
 * all kept as strings.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * @category 车票
 * 
 * 
 */
public class Ticket implements Serializable {

	private static final long serialVersionUID = -2057802460946892843L;
	private String produceId;
	private String seatType;// 座位类型 seatPrice 价格 seatSurplus 数量 seatState 是否有票
	/**
	 * Price stays text, so callers must parse it before comparing or summing.
	 */
	private String seatPrice;
	/**
	 * State and surplus are independent fields; nothing here keeps a zero surplus consistent with
	 * the state value.
	 */
	private String seatState;
	private String seatSurplus;

	public String getProduceId() {
		return produceId;
	}

	public void setProduceId(String produceId) {
		this.produceId = produceId;
	}

	public String getSeatType() {
		return seatType;
	}

	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}

	public String getSeatPrice() {
		return seatPrice;
	}

	public void setSeatPrice(String seatPrice) {
		this.seatPrice = seatPrice;
	}

	public String getSeatState() {
		return seatState;
	}

	public void setSeatState(String seatState) {
		this.seatState = seatState;
	}

	public String getSeatSurplus() {
		return seatSurplus;
	}

	public void setSeatSurplus(String seatSurplus) {
		this.seatSurplus = seatSurplus;
	}

}
