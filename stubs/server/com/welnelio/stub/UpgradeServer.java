/*
 * Stand-in for the upgrade server (updateSoftVersion) and the package it offers.
 */
package com.welnelio.stub;

public final class UpgradeServer {
	private UpgradeServer() {
	}

	static void register() {
	}
}
