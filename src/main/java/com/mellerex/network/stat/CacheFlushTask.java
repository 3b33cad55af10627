/*
 * Runnable that empties all stored statistics through StatStorage.clearAll, ignoring any failure.
 */
package com.mellerex.network.stat;

import com.mellerex.network.storage.StatStorage;

/**
 * 清空存储数据任务
 */
final class CacheFlushTask implements Runnable {
	@Override
	public void run() {
		try {
			StatStorage.getInstance(NetStat.context).clearAll();
		} catch (Exception ex) {
		}
	}
}
