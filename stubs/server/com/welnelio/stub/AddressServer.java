/*
 * Stand-in for the user server's delivery addresses.
 */
package com.welnelio.stub;

public final class AddressServer {
	private AddressServer() {
	}

	static void register() {
	}
}
