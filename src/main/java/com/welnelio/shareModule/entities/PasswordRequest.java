/*
 * Input fields for a password set or change request.
 */
package com.welnelio.shareModule.entities;

public class PasswordRequest {
	public String setPwdType;
	public String oldPassword;
	public String newPassword;
	public String ticket;
	public String phone;
}
