/*
 * Registration input: phone, verification id, region, password and identity fields.
 */
package com.welnelio.shareModule.entities;

public class RegisterRequest {
	public String phone;
	public String checkMobileId;
	public String regioncode;
	public String password;
	public String email;
	public String realName;
	public String sex;
	public String certificateCode;
	public String certificateType;
	
}
