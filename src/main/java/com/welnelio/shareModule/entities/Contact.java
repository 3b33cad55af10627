/*
 * Serializable contact record. cardType starts at -1 until a document type is set, and isDefault
 * is an int flag.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = -4988340484811552473L;
	public int id;
	public String type;
	public String name;
	public String phone;
	public String birthday;
	public String sex;
	/**
	 * 证件类型
	 */
	public int cardType = -1;
	public String cardNo;

	public int isDefault;
}
