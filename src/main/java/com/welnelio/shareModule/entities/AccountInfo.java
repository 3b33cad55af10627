/*
 * Serializable holder for one bank card record, with public fields read and written directly and
 * an int flag marking the default card.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 5744971902564414863L;
	public String bankCardNo;
	public String bankCode;
	public int isDefault;
	public String expiryDate;
	public String cvv2;
	public String idCardNo;
	public String cardHolder;
	public int id;
	
}
