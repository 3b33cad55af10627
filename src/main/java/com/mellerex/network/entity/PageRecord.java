package com.mellerex.network.entity;

/**
 * 页面记录实体
 */
public final class PageRecord {
	/** 切出后台，切入前台时间 */
	public String resumeTime;

	/** 切出前台，切入后台时间 */
	public String pauseTime;

	/** 页面名称 */
	public String pageName;
}
