/*
 * Batch upload of all stored records. Holding the storage lock, it reads stored pages, events and
 * sessions, posts them in one request when any list has entries, and after a success reply trims
 * stored records and applies the server's settings. A reply may carry reportPolicy in seconds and
 * flowLimit in megabytes; both go into NetStat.appInfo, which is then saved.
 */
package com.mellerex.network.stat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.mellerex.network.http.HttpUploader;
import com.mellerex.network.util.ReportBuilder;
import com.mellerex.network.util.ReportJson;
import com.mellerex.network.storage.StatStorage;

/**
 * 按照上传策略进行统一上传任务
 */
final class ReportFlushTask implements Runnable {
	@Override
	public void run() {
		try {
			StatStorage dao = StatStorage.getInstance(NetStat.context);
			// 读取、上报到清理之间不写入新记录，以免新记录未经上报即被清理
			synchronized (dao) {
				List pageList = dao.getActivityList();
				List eventList = dao.getEventList();
				List sessionList = dao.getAppUseList();

				// When every list is null or empty no request is made.
				if ((pageList != null && pageList.size() > 0)
						|| (eventList != null && eventList.size() > 0)
						|| (sessionList != null && sessionList.size() > 0)) {
					String res = HttpUploader
							.sendRequest(
									NetStat.context,
									"https://upload.stats-collector.example/statisGether/androidGzipGether.html",
									ReportBuilder.buildBatchQuery(sessionList,
											null, pageList, eventList));
					if (ReportJson.isSuccess(res)) {
						// 上报成功后清理记录
						dao.trimOldRecords();

						// 解析回复内容
						int size = 0;
						long reportPolicy = 0;
						try {
							JSONObject obj = new JSONObject(res);
							reportPolicy = obj.optLong("reportPolicy");
							size = obj.optInt("flowLimit");
						} catch (JSONException e) {
						}

						// Example: flowLimit 5 gives 5 << 20 = 5242880 bytes; zero or a missing
						// key keeps the current limit.
						if (size > 0) {
							// 更新额度，以MB为单位
							NetStat.appInfo.flowLimit = size << 10 << 10;
						}

						// In interval mode a missing or zero reportPolicy falls back to 86400
						// seconds; in other modes zero is stored, while a positive stored value
						// makes the next init switch to interval mode.
						if (reportPolicy == 0
								&& NetStat.reportMode == 1)
							reportPolicy = NetStat.defaultReportPolicy;

						NetStat.appInfo.reportPolicy = reportPolicy;
						// lastReportTime is what init compares against the period before starting
						// the next interval upload.
						NetStat.appInfo.lastReportTime = System
								.currentTimeMillis();
						StatStorage.getInstance(NetStat.context).updateBaseInfo(
								NetStat.appInfo);
					}
				}
				// The lists are emptied after the attempt, whatever the reply was.
				pageList.clear();
				eventList.clear();
				sessionList.clear();
			}
		} catch (Exception ex) {
		}
	}
}
