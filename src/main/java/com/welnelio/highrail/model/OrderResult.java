/*
 * Pairs a user id with that user's Order list and offers a lookup by position that returns null
 * when out of range.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订单的订单结果集合
 * 
 */
public class OrderResult implements Serializable {

	private static final long serialVersionUID = -801854561890363820L;

	private String welnelioUserId;
	private ArrayList<Order> orders = new ArrayList<Order>();

	public String getWelnelioUserId() {
		return welnelioUserId;
	}

	public void setWelnelioUserId(String welnelioUserId) {
		this.welnelioUserId = welnelioUserId;
	}

	public ArrayList<Order> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<Order> orders) {
		this.orders = orders;
	}
	
	/**
	 * Position 3 with 3 orders yields null; a negative position passes the check, and
	 * ArrayList.get then throws.
	 */
	public Order getOrder(int position){
		if(orders.size() > 0 && position < orders.size()){
			return orders.get(position);
		}else{
			return null;
		}
	}
}
