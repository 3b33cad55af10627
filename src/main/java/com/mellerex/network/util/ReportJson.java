/*
 * Turns stored records into the JSON blocks of an upload and reads upload replies. Each ...ToJson
 * method wraps its list in an object with a single array key and passes string fields through
 * sanitize. A null or empty list, or an error while building, gives a fixed empty block such as
 * "{events:[]}". isSuccess accepts only a JSON reply whose "errorcode" is "00".
 */
package com.mellerex.network.util;

import java.util.List;

import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.entity.PageRecord;
import com.mellerex.network.entity.SessionRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 上报数据 JSON 解析类
 */
public final class ReportJson {
	/**
	 * 解析出返回数据内容是否成功
	 * 
	 * @param res
	 *            上报返回的数据内容
	 * @return true/false
	 */
	public static boolean isSuccess(String res) {
		try {
			JSONObject obj = new JSONObject(res);
			// A null or non-JSON reply throws and gives false; a missing errorcode yields "" and
			// also gives false.
			return obj.optString("errorcode").equals("00");
		} catch (Exception e) {
			return false;
		}
	}

	/***
	 * 屏蔽特殊字符
	 * 
	 * @param s
	 *            待屏蔽符内容
	 * @return 已屏蔽字符的内容
	 */
	private static String sanitize(String s) {
		if (s == null || "".equals(s)) {
			return "";
		}
		// Removes square brackets, braces and quote characters; e.g. {"a":[1,2]} becomes a:1,2,
		// and the next step makes it a:1，2.
		s = s.replaceAll("[\\[\\]\\{\\}\"\"'']", "");// 去掉中括号、大括号和引号
		// Every ASCII comma becomes a full-width comma, so no ASCII comma is left in the value.
		s = s.replace(',', '，');// 逗号转成全角
		return s;
	}

	/**
	 * 事件转换成 JSON 格式数据串
	 * 
	 * @param events
	 *            事件列表
	 * @return JSON 格式数据串
	 */
	public static String eventsToJson(List events) {
		String str = "{events:[]}";
		if (events == null || events.size() == 0) {
			return str;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			jsonObj.put("events", array);
			for (int i = 0, l = events.size(); i < l; i++) {
				JSONObject obj = new JSONObject();

				// Each string field goes through sanitize, so a null field is sent as "".
				obj.put("eventID", sanitize(((EventRecord) events.get(i)).eventId));
				obj.put("otherMsg", sanitize(((EventRecord) events.get(i)).otherMsg));
				obj.put("createTime", sanitize(((EventRecord) events.get(i)).createTime));
				obj.put("subEvent", sanitize(((EventRecord) events.get(i)).subEvent));
				array.put(obj);
			}
			// JSONObject.toString quotes the keys, e.g. {"events":[{"eventID":...}]}; the key
			// order inside each object is not guaranteed.
			str = jsonObj.toString();
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 会话转换成 JSON 格式数据串
	 * 
	 * @param sessions
	 *            会话列表
	 * @return JSON 格式数据串
	 */
	public static String basesToJson(List sessions) {
		String str = "{bases:[]}";
		if (sessions == null || sessions.size() == 0) {
			return str;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			jsonObj.put("bases", array);
			for (int i = 0, l = sessions.size(); i < l; i++) {
				JSONObject obj = new JSONObject();

				// Keys are spelled exactly as written here; runFlag is copied as a number without
				// sanitize.
				obj.put("runStartTtime", sanitize(((SessionRecord) sessions.get(i)).startTime));
				obj.put("runEndTime", sanitize(((SessionRecord) sessions.get(i)).endTime));
				obj.put("internetAsserssType", sanitize(((SessionRecord) sessions.get(i)).accessType));
				obj.put("runFlag", ((SessionRecord) sessions.get(i)).runFlag);
				array.put(obj);
			}
			str = jsonObj.toString();
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 页面转换成 JSON 格式数据串
	 * 
	 * @param pages
	 *            页面列表
	 * @return JSON 格式数据串
	 */
	public static String activitiesToJson(List pages) {
		String str = "{activities:[]}";
		if (pages == null || pages.size() == 0) {
			return str;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			jsonObj.put("activities", array);
			for (int i = 0, l = pages.size(); i < l; i++) {
				JSONObject obj = new JSONObject();

				// pageName is sent as "activity", resumeTime as "startTime" and pauseTime as
				// "endTime".
				obj.put("activity", sanitize(((PageRecord) pages.get(i)).pageName));
				obj.put("startTime", sanitize(((PageRecord) pages.get(i)).resumeTime));
				obj.put("endTime", sanitize(((PageRecord) pages.get(i)).pauseTime));

				array.put(obj);
			}
			str = jsonObj.toString();
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 流量转换成 JSON 格式数据串
	 * 
	 * @param flows
	 *            流量列表
	 * @return JSON 格式数据串
	 */
	public static String flowsToJson(List flows) {
		String str = "{flows:[]}";
		if (flows == null || flows.size() == 0) {
			return str;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			jsonObj.put("flows", array);
			// Each list element yields the same zero-valued entry whatever it holds, so only the
			// number of elements matters.
			for (int i = 0, l = flows.size(); i < l; i++) {
				JSONObject obj = new JSONObject();

				obj.put("flowType", 0);// 流量类型
				obj.put("flowSendValue", 0L);// 发送流量
				obj.put("flowRecieveValue", 0L);// 接收流量
				// In org.json, put with a null value removes the key, so createTime and netType
				// are absent from each entry.
				obj.put("createTime", null);// 记录时间
				obj.put("netType", null);
				array.put(obj);
			}
			str = jsonObj.toString();
		} catch (Exception ex) {
		}
		return str;
	}
}
