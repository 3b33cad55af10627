/*
 * Serializable postal address record. Unlike Contact.isDefault, the default flag postalisDefault
 * is a String.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;

public class PostalInfo implements Serializable {
	private static final long serialVersionUID = 3578782096210099232L;
	public int id;
	public String postalname;
	public String postalphone;
	public String postalprovince;
	public String postalcity;
	public String postalarea;
	public String postaladdr;
	public String postalcode;
	public String postalisDefault;

}
