/*
 * Holds one ticket order as a plain serializable bean: every value, prices and times included, is
 * a String stored exactly as set, next to a PostalInfo receiver and an ArrayList of Contact
 * passengers. Nothing is parsed, checked or derived here, so each getter returns whatever the last
 * setter stored, or null before that. Serializing an Order also writes the receiver and the
 * passengers, so their classes must be serializable too, or writing fails with
 * NotSerializableException.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.PostalInfo;

/**
 * @category 订单
 */
public class Order implements Serializable {

	/**
	 * Kept fixed so that serialized Orders still read back after compatible class changes;
	 * changing it makes forms written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 663983527312044724L;
	/**
	 * Any string is accepted, null included; no format or uniqueness is checked here.
	 */
	private String orderId;
	/**
	 * A String rather than an enum, so any value a caller supplies is kept as is and callers must
	 * compare the text themselves.
	 */
	private String state;
	private String checi;
	private String info;
	private String date;
	private String startStation;
	private String endStation;
	private String startTime;
	private String endTime;
	private String seatType;
	private String ticketNum;
	/**
	 * Like the other price and fee fields, a String: callers must parse it before doing any
	 * arithmetic, and a value that does not parse is only noticed there.
	 */
	private String price;
	private String orderDate;
	private String orderTime;
	private String payTime;
	private String paidPrice;
	private String totalPrice;
	private String servicePrice;
	private String payfee;
	private String ticketPriceCount;
	private String expressPrice;
	private String expressType;
	private String expressName;
	private String expressId;
	private String custId;
	/**
	 * Stored by reference, so later changes to the PostalInfo object show up in this order.
	 */
	private PostalInfo receiver;
	/**
	 * Stored and returned as the same ArrayList, with no copy made in either direction.
	 */
	private ArrayList<Contact> passengers;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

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

	public String getSeatType() {
		return seatType;
	}

	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}

	public String getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setPaidPrice(String paidPrice) {
		this.paidPrice = paidPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}

	public String getPayfee() {
		return payfee;
	}

	public void setPayfee(String payfee) {
		this.payfee = payfee;
	}

	public void setTicketPriceCount(String ticketPriceCount) {
		this.ticketPriceCount = ticketPriceCount;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(String expressPrice) {
		this.expressPrice = expressPrice;
	}

	public String getExpressType() {
		return expressType;
	}

	public void setExpressType(String expressType) {
		this.expressType = expressType;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public PostalInfo getReceiver() {
		return receiver;
	}

	public void setReceiver(PostalInfo receiver) {
		this.receiver = receiver;
	}

	/**
	 * Returns the live list, so adding or removing entries through it changes this order's
	 * passengers.
	 */
	public ArrayList<Contact> getPassengers() {
		return passengers;
	}

	/**
	 * Keeps the caller's list itself; a null argument leaves the order with no passenger list.
	 */
	public void setPassengers(ArrayList<Contact> passengers) {
		this.passengers = passengers;
	}
}
