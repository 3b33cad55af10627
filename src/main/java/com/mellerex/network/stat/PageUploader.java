/*
 * Delivers one page visit from NetStat.onPausePage. In real-time mode (reportMode 2) it uploads
 * the page list and stores the record only when the reply is not a success; in modes 0 and 1 it
 * only stores it with saveActivityAction for a later batch. Exceptions are swallowed.
 */
package com.mellerex.network.stat;

import java.util.List;

import com.mellerex.network.entity.PageRecord;
import com.mellerex.network.http.HttpUploader;
import com.mellerex.network.util.ReportBuilder;
import com.mellerex.network.util.ReportJson;
import com.mellerex.network.storage.StatStorage;

/**
 * 上传页面数据任务
 */
final class PageUploader implements Runnable {
	private final List pageList;
	private final PageRecord pageRecord;

	/**
	 * 构造函数
	 */
	PageUploader(List pageList, PageRecord pageRecord) {
		this.pageList = pageList;
		this.pageRecord = pageRecord;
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
								ReportBuilder.buildBatchQuery(null, null,
										pageList, null));
				// A null reply, from an exceeded quota or a network error, also counts as failure,
				// so the page is stored.
				if (!ReportJson.isSuccess(res))
					StatStorage.getInstance(NetStat.context).saveActivityAction(
							pageRecord);
			} else
				StatStorage.getInstance(NetStat.context).saveActivityAction(
						pageRecord);
		} catch (Exception ex) {
		}
	}
}
