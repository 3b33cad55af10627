/*
 * Builds the form-style body of a batch upload: fixed fields that identify the app and device,
 * taken from NetStat.appId, NetStat.channel and NetStat.appInfo, followed by four JSON blocks from
 * ReportJson. NetStat.appInfo must have been set by init first. Values are appended as they are,
 * without URL-encoding.
 */
package com.mellerex.network.util;

import com.mellerex.network.stat.NetStat;

import java.util.List;

/**
 * 上报数据包装类
 */
public final class ReportBuilder {
	/**
	 * 根据 Json 前后台对应的数据，组成一串内容，即为发送到后台的数据串
	 * 
	 * @param sessions
	 *            会话
	 * @param flows
	 *            流量
	 * @param pages
	 *            页面
	 * @param events
	 *            事件
	 * @return The query string
	 */
	public static String buildBatchQuery(List sessions, List flows, List pages,
			List events) {
		StringBuilder sr = new StringBuilder();
		sr.append("method=").append("reportAllBatch");
		sr.append("&applicationID=").append(NetStat.appId);
		sr.append("&clientImei=").append(NetStat.appInfo.imei);
		sr.append("&clientImsi=").append(NetStat.appInfo.subscriberId);
		sr.append("&clientType=").append(NetStat.appInfo.clientType);
		sr.append("&clientOsVersion=").append(NetStat.appInfo.osVersion);
		sr.append("&userNumber=").append("");
		sr.append("&version=").append(NetStat.appInfo.appVersion);
		sr.append("&pixel=").append(NetStat.appInfo.pixel);
		sr.append("&sdkVersion=").append("A1.0.0.7");
		sr.append("&channel=").append(NetStat.channel);
		// The sessions list goes under the "bases" key; a null or empty list gives the fixed block
		// "{bases:[]}", and likewise for events and activities.
		sr.append("&bases=").append(ReportJson.basesToJson(sessions));
		sr.append("&events=").append(ReportJson.eventsToJson(events));
		sr.append("&flows=").append(ReportJson.flowsToJson(null));
		sr.append("&activities=").append(ReportJson.activitiesToJson(pages));
		return sr.toString();
	}
}
