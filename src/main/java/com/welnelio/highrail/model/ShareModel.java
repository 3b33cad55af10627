package com.welnelio.highrail.model;

/**
 * Public fields with no accessors, each null until assigned. Unlike the other models, this class
 * does not implement Serializable.
 */
public class ShareModel {
	
	public String classid;//分类id
	public String userName;//用户名称
	public String userPhonenum;//用户手机号
	public String senderPhonenum;//发送方手机号码
	
}
