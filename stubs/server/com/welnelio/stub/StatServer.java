/*
 * Stand-in for the two statistics collectors (NetStat, StatApi) and the reverse geocoder.
 */
package com.welnelio.stub;

public final class StatServer {
	private StatServer() {
	}

	static void register() {
	}
}
