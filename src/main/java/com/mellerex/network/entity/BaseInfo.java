/*
 * Plain data holder for app and device details plus reporting limits and timing; copy returns a
 * shallow field-by-field duplicate.
 */
package com.mellerex.network.entity;

/**
 * 应用及设备的基本信息实体
 */
public final class BaseInfo implements Cloneable {
	/** 应用编号 */
	public short appId;

	/** IMSI */
	public String subscriberId;

	/** IMEI */
	public String imei;

	/** 机型 */
	public String clientType;

	/** 操作系统版本 */
	public String osVersion;

	/** 应用版本 */
	public String appVersion;

	/** 分辨率 */
	public String pixel;

	/** 每月上报流量上限(字节) */
	public long flowLimit;

	/** 上报间隔(秒) */
	public long reportPolicy;

	/** 上次上报时间(毫秒) */
	public long lastReportTime;

	/**
	 * The class implements Cloneable, so Object.clone succeeds and the null branch is not reached.
	 */
	public BaseInfo copy() {
		try {
			return (BaseInfo) clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
