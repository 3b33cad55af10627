/*
 * Records a crash stack trace as a single "crashReport" event. In real-time mode (reportMode 2) it
 * uploads the event at once and stores it only when the reply is not a success; in other modes it
 * only stores it for a later batch. Context and upload URL come from the CrashReporter passed in,
 * and exceptions are swallowed.
 */
package com.mellerex.network.stat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.http.HttpUploader;
import com.mellerex.network.util.DateFormatter;
import com.mellerex.network.util.ReportBuilder;
import com.mellerex.network.util.ReportJson;
import com.mellerex.network.storage.StatStorage;

/**
 * 上传崩溃日志任务
 */
final class CrashUploader implements Runnable {
	private final String stacktrace;
	private CrashReporter crashHandler;

	/**
	 * 构造函数
	 */
	CrashUploader(CrashReporter callback, String stacktrace) {
		this.crashHandler = callback;
		this.stacktrace = stacktrace;
	}

	@Override
	public void run() {
		try {
			List eventList = new ArrayList();
			EventRecord eventRecord = new EventRecord();
			eventRecord.createTime = DateFormatter.formatDate(new Date());
			eventRecord.eventId = "crashReport";
			eventRecord.subEvent = "error log";
			// Unlike NetStat.onEvent, the full stack trace is kept, not cut to 30 characters.
			eventRecord.otherMsg = stacktrace;
			eventList.add(eventRecord);

			// 实时上传模式下直接上传，否则只保存
			if (NetStat.reportMode == 2) {
				// 上传失败时保存
				String res = HttpUploader.sendRequest(crashHandler.context,
						crashHandler.reportUrl,
						ReportBuilder.buildBatchQuery(null, null, null,
								eventList));
				// A null reply, from an exceeded quota or a network error, also counts as failure,
				// so the event is kept.
				if (!ReportJson.isSuccess(res)) {
					StatStorage.getInstance(crashHandler.context).saveEvent(
							eventRecord);
				}
			} else {
				StatStorage.getInstance(crashHandler.context).saveEvent(
						eventRecord);
			}
		} catch (Exception ex) {
		}
	}
}
