package com.mellerex.network.entity;

/**
 * 事件记录实体
 */
public final class EventRecord {
	/** 事件ID */
	public String eventId;

	/** 子事件 */
	public String subEvent;

	/** 其他信息 */
	public String otherMsg;

	/** 事件产生时间 */
	public String createTime;
}
