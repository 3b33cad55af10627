/*
 * Stand-in for the train server's booking: delivery types, fees, orders and the pay page (a billing stand-in: it answers unpaid).
 */
package com.welnelio.stub;

public final class OrderServer {
	private OrderServer() {
	}

	static void register() {
	}
}
