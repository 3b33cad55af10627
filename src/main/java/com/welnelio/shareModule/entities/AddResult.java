/*
 * Result of an add call: status, description, spid and new id.
 */
package com.welnelio.shareModule.entities;

public class AddResult {
	public String result;
	public String description;
	public String spid;
	public int id;
}
