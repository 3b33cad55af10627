package com.mellerex.network.entity;

/**
 * 会话（启动后）记录实体
 */
public final class SessionRecord {
	/** 会话开始时间 */
	public String startTime;

	/** 会话结束时间 */
	public String endTime;

	/** 会话使用的网络类型：（wifi/2G/3G） */
	public String accessType;

	/** 会话标记 */
	public int runFlag;
}
