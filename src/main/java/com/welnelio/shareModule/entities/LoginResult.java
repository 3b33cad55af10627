/*
 * Login response with status, description and session identifiers.
 */
package com.welnelio.shareModule.entities;

public class LoginResult {
	public String result;
	public String description;
	public String spid;
	public String tokenid;
	public String muid;
	public String ticket;
}
