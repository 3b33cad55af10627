package com.mellerex.network.entity;

/**
 * 网络流量额度实体
 */
public final class TrafficQuota {
	/** 当前月份 */
	public int month;

	/** 已使用流量 */
	public long bytesSent;
}
