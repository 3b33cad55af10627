/*
 * Stand-in for the user server: accounts, SMS codes, login tickets, profiles, passwords, single sign-on and the user-centre menu.
 */
package com.welnelio.stub;

public final class UserServer {
	private UserServer() {
	}

	static void register() {
	}
}
