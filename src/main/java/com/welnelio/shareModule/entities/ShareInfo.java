/*
 * Share details: a class id, sender and user phone numbers, and user name.
 */
package com.welnelio.shareModule.entities;

public class ShareInfo {
	public String classid;
	public String senderPhonenum;
	public String userPhonenum;
	public String userName;

}
