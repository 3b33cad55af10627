/*
 * Result of a user-change call: status, description and spid.
 */
package com.welnelio.shareModule.entities;

public class ChangeUserResult {
	public String result;
	public String description;
	public String spidString;
}
