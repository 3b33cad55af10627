/*
 * Stand-in for the share server (share text and sends).
 */
package com.welnelio.stub;

public final class ShareServer {
	private ShareServer() {
	}

	static void register() {
	}
}
