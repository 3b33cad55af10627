/*
 * Response to a password request: status, description, spid and muid.
 */
package com.welnelio.shareModule.entities;

public class PasswordResult {
	public String result;
	public String description;
	public String spid;
	public String muid;
}
