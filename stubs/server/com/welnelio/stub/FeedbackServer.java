/*
 * Stand-in for the feedback server.
 */
package com.welnelio.stub;

public final class FeedbackServer {
	private FeedbackServer() {
	}

	static void register() {
	}
}
