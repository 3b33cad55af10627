/*
 * Stand-in for the product-ad service (an ads stand-in).
 */
package com.welnelio.stub;

public final class AdServer {
	private AdServer() {
	}

	static void register() {
	}
}
