/*
 * Stand-in for the user server's frequent passengers.
 */
package com.welnelio.stub;

public final class PassengerServer {
	private PassengerServer() {
	}

	static void register() {
	}
}
