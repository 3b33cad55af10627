/*
 * Delivers one event from NetStat.onEvent. In real-time mode (reportMode 2) it posts the event
 * list at once and stores the record only if the reply is not a success; in modes 0 and 1 it only
 * stores the record, leaving it for ReportFlushTask. Exceptions are swallowed.
 */
package com.mellerex.network.stat;

import java.util.List;

import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.http.HttpUploader;
import com.mellerex.network.util.ReportBuilder;
import com.mellerex.network.util.ReportJson;
import com.mellerex.network.storage.StatStorage;

/**
 * 上传事件数据任务
 */
final class EventUploader implements Runnable {
	private final List eventList;
	private final EventRecord eventRecord;

	/**
	 * 构造函数
	 */
	EventUploader(List eventList, EventRecord eventRecord) {
		// The list is what gets uploaded and the record is what gets stored, so the list is
		// expected to hold that record.
		this.eventList = eventList;
		this.eventRecord = eventRecord;
	}

	@Override
	public void run() {
		try {
			// 实时上传模式下直接上传，否则只保存
			if (NetStat.reportMode == 2) {
				// 上传失败时保存
				String res = HttpUploader
						.sendRequest(
								NetStat.context,
								"https://upload.stats-collector.example/statisGether/androidGzipGether.html",
								ReportBuilder.buildBatchQuery(null, null, null,
										eventList));

				if (!ReportJson.isSuccess(res))
					StatStorage.getInstance(NetStat.context).saveEvent(
							eventRecord);
			} else
				StatStorage.getInstance(NetStat.context).saveEvent(eventRecord);
		} catch (Exception ex) {
		}
	}
}
