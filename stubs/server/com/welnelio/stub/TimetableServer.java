/*
 * Stand-in for the train server's timetable: train searches and a train's stops.
 */
package com.welnelio.stub;

public final class TimetableServer {
	private TimetableServer() {
	}

	static void register() {
	}
}
