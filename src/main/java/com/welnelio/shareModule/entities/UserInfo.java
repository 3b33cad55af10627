/*
 * Serializable user profile returned with a result and description. It carries account ids,
 * personal details, certificate fields and region fields, all held as Strings, including the
 * province id field spelled povinceid.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -791451212763389425L;
	public String result;
	public String description;
	public String spid;
	public String muid;
	public String custId;
	public String username;
	public String nickname;
	public String sex;
	public String email;
	public String realname;
	public String phone;
	public String certificatecode;
	public String certificatetype;
	public String areaid; 
	public String povinceid; 
	public String regioncode; 
	
}
