/*
 * Uploads one session record from NetStat.exit immediately in every reportMode, and stores it with
 * saveAppUse only when the reply is not a success, so a later ReportFlushTask can send it in a
 * batch. Exceptions, including those from storage, are swallowed.
 */
package com.mellerex.network.stat;

import java.util.List;

import com.mellerex.network.entity.SessionRecord;
import com.mellerex.network.http.HttpUploader;
import com.mellerex.network.util.ReportBuilder;
import com.mellerex.network.util.ReportJson;
import com.mellerex.network.storage.StatStorage;

/**
 * 上传会话记录任务
 */
final class PageRecordUploader implements Runnable {
	private final List sessionList;
	private final SessionRecord sessionRecord;

	/**
	 * 构造函数
	 */
	PageRecordUploader(List sessionList, SessionRecord sessionRecord) {
		this.sessionList = sessionList;
		this.sessionRecord = sessionRecord;
	}

	@Override
	public void run() {
		try {
			// The session list fills the sessions slot of buildBatchQuery, which ReportBuilder
			// sends as the "bases" block.
			String res = HttpUploader
					.sendRequest(
							NetStat.context,
							"https://upload.stats-collector.example/statisGether/androidGzipGether.html",
							ReportBuilder.buildBatchQuery(sessionList, null, null,
									null));

			// 如果反馈错误信息则保存
			if (!ReportJson.isSuccess(res))
				StatStorage.getInstance(NetStat.context).saveAppUse(
						sessionRecord);

		} catch (Exception ex) {
		}
	}

}
