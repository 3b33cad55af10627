package com.welnelio.statapi;

/**
 * One report sent by StatApi; fields left null are left out of the JSON.
 */
class ActionInfo {
	/** 进入模块*/
	static String ACTION_TYPE_ENTER="1";
	/** 退出模块*/
	static String ACTION_TYPE_EXIT="2";
	/** 事件点击: 日志，图表类等点击事件*/
	static String ACTION_TYPE_EVENT="3";

	/** 动作类型*/
	String actionType;
	/** 动作内容*/
	String actionContent;
	/** 当前页面滞留时长：单位（时长精确到秒）*/
	String statDuration;
	/** 之前激活的页面*/
	String statPrevious;
}
