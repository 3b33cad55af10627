/*
 * Carries the fee lines and total of a price quote as plain strings, so no arithmetic or format
 * check happens here.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

public class PriceResult implements Serializable {
	private static final long serialVersionUID = -2594744356533053906L;
	private String logisticsFee;// 配送费
	private String serviceFee;// 服务费
	private String payFee;// 手续费
	/**
	 * The total is stored as given, not computed from the three fees; whoever fills the object
	 * decides whether they agree.
	 */
	private String totalPrice;// 总费用
	
	public String getLogisticsFee() {
		return logisticsFee;
	}

	public void setLogisticsFee(String logisticsFee) {
		this.logisticsFee = logisticsFee;
	}

	public String getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

}
