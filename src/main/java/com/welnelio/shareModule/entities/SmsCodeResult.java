/*
 * Plain holder for a result code, a description and a spid string.
 */
package com.welnelio.shareModule.entities;

public class SmsCodeResult {
	public String result;
	public String description;
	public String spid;
}
