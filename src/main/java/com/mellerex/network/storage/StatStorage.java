/*
 * Persists and reads back analytics records in the tables that StatDbHelper defines: device base
 * info, a monthly traffic counter, app sessions, page visits and events. A single instance from
 * getInstance owns the helper. Every public database method is synchronized on that instance and
 * opens the database, does its work and closes it in finally, so one method cannot close the
 * connection while another is using it. Session, page and event writes are skipped once the file
 * passes 5 MB, and the list getters return up to 1000 rows per table, highest _id first.
 * Exceptions are swallowed throughout, so a failure shows up only as a missing insert, a null or
 * an empty list.
 */
package com.mellerex.network.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mellerex.network.entity.BaseInfo;
import com.mellerex.network.entity.EventRecord;
import com.mellerex.network.entity.PageRecord;
import com.mellerex.network.entity.SessionRecord;
import com.mellerex.network.entity.TrafficQuota;
import com.mellerex.network.util.NetworkInfoUtil;
import com.mellerex.network.stat.NetStat;

import java.util.ArrayList;
import java.util.List;

public class StatStorage {
	private StatDbHelper dbHelper;
	private static StatStorage instance;
	private Context context;

	/**
	 * Leaves dbHelper and context unset; the database methods need the helper that only the
	 * private constructor creates, so instances come from getInstance.
	 */
	public StatStorage() {
	}

	private StatStorage(Context context) {
		this.context = context;
		dbHelper = new StatDbHelper(context);
		new WebViewCacheHelper(context);
	}

	/**
	 * Lazily creates the shared instance; the Context passed on the first call is kept in the
	 * static field, and later arguments are ignored.
	 */
	public static synchronized StatStorage getInstance(Context context) {
		if (instance == null) {
			instance = new StatStorage(context);
		}
		return instance;
	}

	/**
	 * Each call inserts a new row rather than replacing one. getBaseInfo reads only the first row
	 * returned and updateBaseInfo rewrites every row, so saving once and updating afterwards keeps
	 * a single row.
	 */
	public final synchronized void saveBaseInfo(BaseInfo baseInfo) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("appid", baseInfo.appId);
		values.put("IMSI", baseInfo.subscriberId);
		values.put("IMEI", baseInfo.imei);
		values.put("model", baseInfo.clientType);
		values.put("clientOsVersion", baseInfo.osVersion);
		values.put("pixel", baseInfo.pixel);
		values.put("appVersion", baseInfo.appVersion);
		values.put("reportTime", baseInfo.lastReportTime);
		values.put("reportPeroid", baseInfo.reportPolicy);
		values.put("MAX_SEND_FLOW", baseInfo.flowLimit);

		try {
			db = dbHelper.getWritableDatabase();
			db.insert("base_info_table", "", values);
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Columns are read by position after _id, in the order onCreate declares them. The method
	 * returns null when the table is empty or any step throws.
	 */
	public final synchronized BaseInfo getBaseInfo() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		BaseInfo baseInfo = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("base_info_table", null, null, null, null, null, null);
			if (cursor.moveToNext()) {
				baseInfo = new BaseInfo();
				baseInfo.appId = cursor.getShort(1);
				baseInfo.subscriberId = cursor.getString(2);
				baseInfo.imei = cursor.getString(3);
				baseInfo.clientType = cursor.getString(4);
				baseInfo.osVersion = cursor.getString(5);
				baseInfo.pixel = cursor.getString(6);
				baseInfo.appVersion = cursor.getString(7);
				baseInfo.lastReportTime = cursor.getLong(8);
				baseInfo.reportPolicy = cursor.getLong(9);
				baseInfo.flowLimit = cursor.getLong(10);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return baseInfo;
	}

	/**
	 * Only IMSI, appVersion, reportTime, reportPeroid and MAX_SEND_FLOW change; appid, IMEI,
	 * model, OS version and pixel stay as first saved. With no WHERE clause every row is updated,
	 * and on an empty table nothing is written, so saveBaseInfo must have run first.
	 */
	public final synchronized void updateBaseInfo(BaseInfo baseInfo) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("IMSI", baseInfo.subscriberId);
		values.put("appVersion", baseInfo.appVersion);
		values.put("reportTime", baseInfo.lastReportTime);
		values.put("reportPeroid", baseInfo.reportPolicy);
		values.put("MAX_SEND_FLOW", baseInfo.flowLimit);

		try {
			db = dbHelper.getWritableDatabase();
			db.update("base_info_table", values, null, null);
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Inserts a new row each time; getFlowLimit reads the first row and updateFlowLimit overwrites
	 * all rows, so this belongs before the first update only.
	 */
	public final synchronized void saveFlowLimit(TrafficQuota limit) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("month", limit.month);
		values.put("flow", limit.bytesSent);

		try {
			db = dbHelper.getWritableDatabase();
			db.insert("flow_limit", "", values);
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * The explicit projection makes index 0 month and index 1 flow regardless of _id; null means
	 * no row yet or an error.
	 */
	public final synchronized TrafficQuota getFlowLimit() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		TrafficQuota limit = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("flow_limit", new String[] { "month", "flow" }, null, null, null, null, null);
			if (cursor.moveToNext()) {
				limit = new TrafficQuota();
				limit.month = cursor.getInt(0);
				limit.bytesSent = cursor.getLong(1);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return limit;
	}

	/**
	 * With no WHERE clause every flow_limit row receives the same month and byte count; an empty
	 * table is left unchanged.
	 */
	public final synchronized void updateFlowLimit(TrafficQuota limit) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("month", limit.month);
		values.put("flow", limit.bytesSent);

		try {
			db = dbHelper.getWritableDatabase();
			db.update("flow_limit", values, null, null);
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * The size check runs on the same open connection before the insert, and a database over the
	 * limit drops the session without any signal to the caller.
	 */
	public final synchronized void saveAppUse(SessionRecord appUseAction) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("runStartTime", appUseAction.startTime);
		values.put("runEndTime", appUseAction.endTime);
		values.put("access_type", appUseAction.accessType);

		try {
			db = dbHelper.getWritableDatabase();
			// ** 当磁盘占用超出限定大小，则不写
			if (!isOverSizeLimit(db)) {
				db.insert("app_use_table", "", values);
			}
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized void saveActivityAction(PageRecord activityAction) {
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("activity_name", activityAction.pageName);
		values.put("starttime", activityAction.resumeTime);
		values.put("endtime", activityAction.pauseTime);

		try {
			db = dbHelper.getWritableDatabase();
			// ** 当磁盘占用超出限定大小，则不写
			if (!isOverSizeLimit(db)) {
				db.insert("activity_action_table", "", values);
			}
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Uses the same size-gated insert as saveAppUse; both catch branches return, so no failure
	 * reaches the caller.
	 */
	public final synchronized void saveEvent(EventRecord event) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("event_id", event.eventId);
		values.put("otherMsg", event.otherMsg);
		values.put("create_time", event.createTime);
		values.put("subEvent", event.subEvent);
		try {
			db = dbHelper.getWritableDatabase();
			// ** 当磁盘占用超出限定大小，则不写
			if (!isOverSizeLimit(db)) {
				db.insert("event_action_table", "", values);
			}
		} catch (SQLiteException sqlite_e) {
			return;
		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// ** 数据库占用空间(page_count * page_size)超过 5MB 时返回 true
	private static boolean isOverSizeLimit(SQLiteDatabase database) {
		boolean isOverSize = false;

		// get page_size
		long page_size = database.getPageSize();

		// get page_count
		long pageCount = 0;

		String sqlString = "pragma page_count";
		Cursor cursor = database.rawQuery(sqlString, null);
		if (cursor.moveToNext()) {
			pageCount = cursor.getLong(0);
		}

		// page_count times page_size gives the allocated file size in bytes. With 4096-byte pages,
		// 1280 pages is exactly 5242880 and stays false, while 1281 pages (5246976 bytes) returns
		// true. A zero or absent count leaves the result false.
		if (pageCount > 0) {
			if ((pageCount * page_size) > 5242880L) {
				isOverSize = true;
			}
		}

		cursor.close();

		return isOverSize;
	}

	// ** 删除按 _id 倒序排列的前 1000 条记录
	private static String buildDeleteOldestSql(String tableName) {
		// Ordering by _id desc with limit 1000 picks the largest ids, the same rows the list
		// getters return. For ids 1 to 1500 the statement removes 501 to 1500 and keeps 1 to 500.
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ");
		sql.append(tableName);
		sql.append(" where _id in (select _id from ");
		sql.append(tableName);
		sql.append(" order by  _id desc  limit 1000)");
		return sql.toString();
	}


	/**
	 * The first element is an open session built from the current network type and
	 * NetStat.sessionStartTime, with an empty end time and runFlag 1. Stored sessions follow,
	 * highest _id first, so the list holds up to 1001 entries. Because that entry is added before
	 * the try, the list is never empty, even when the query fails.
	 */
	public final synchronized List getAppUseList() {
		SQLiteDatabase db = null;
		List appUseList = new ArrayList();
		Cursor cursor = null;
		// ** 以本次启动时间插入一条当前会话记录
		SessionRecord appUse = new SessionRecord();
		appUse.accessType = NetworkInfoUtil.getNetworkType(context);
		appUse.startTime = NetStat.sessionStartTime;
		appUse.endTime = "";
		// 当前未闭合的session
		appUse.runFlag = 1;
		appUseList.add(appUse);
		// 读取最新的1000条
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("app_use_table", null, null,
					null, null, null, " _id desc ", "1000");
			while (cursor.moveToNext()) {
				appUse = new SessionRecord();
				cursor.getLong(cursor.getColumnIndex("_id"));
				// Indices 1 to 3 follow app_use_table's declared column order, because the query
				// passes no projection.
				appUse.startTime = cursor.getString(1);
				appUse.endTime = cursor.getString(2);
				appUse.accessType = cursor.getString(3);
				appUseList.add(appUse);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return appUseList;
	}

	/**
	 * Columns are looked up by name, so this does not depend on column order. It returns up to
	 * 1000 page records, highest _id first, or an empty list on error.
	 */
	public final synchronized List getActivityList() {
		List activityActionList = new ArrayList();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("activity_action_table", new String[] { "_id", "activity_name", "starttime", "endtime" }, null, null, null, null, " _id desc ",
					"1000");

			while (cursor.moveToNext()) {
				PageRecord activityAction = new PageRecord();
				cursor.getLong(cursor.getColumnIndex("_id"));
				activityAction.pageName = cursor.getString(cursor.getColumnIndex("activity_name"));
				activityAction.resumeTime = cursor.getString(cursor.getColumnIndex("starttime"));
				activityAction.pauseTime = cursor.getString(cursor.getColumnIndex("endtime"));
				activityActionList.add(activityAction);

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return activityActionList;
	}

	/**
	 * Same name-based pattern as getActivityList, applied to event_action_table with its four data
	 * columns.
	 */
	public final synchronized List getEventList() {
		List event = new ArrayList();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("event_action_table", new String[] { "_id", "event_id", "otherMsg", "create_time", "subEvent" }, null, null, null, null, " _id desc ",
					"1000");
			while (cursor.moveToNext()) {
				EventRecord eventActionModel = new EventRecord();
				cursor.getLong(cursor.getColumnIndex("_id"));
				eventActionModel.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
				eventActionModel.otherMsg = cursor.getString(cursor.getColumnIndex("otherMsg"));
				eventActionModel.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
				eventActionModel.subEvent = cursor.getString(cursor.getColumnIndex("subEvent"));
				event.add(eventActionModel);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return event;
	}

	// 每 76 个字符插入一个换行
	public static String insertLineBreaks(String s) {
		String ret = "";
		// Each 76-character slice, including a shorter final one, is followed by CRLF. A
		// 100-character input gives 76 characters, CRLF, 24 characters and CRLF; an empty string
		// returns empty.
		for (int i = 0; i < s.length(); i += 76) {
			ret += s.substring(i, Math.min(s.length(), i + 76));
			ret += "\r\n";
		}
		return ret;
	}

	public static String encodeBase64(String str) {
		String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		byte[] strby;
		try {

			strby = str.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default charset if the UTF-8 lookup throws.
			strby = str.getBytes();
		}
		// The bytes are zero-padded to a multiple of three so each loop pass reads three bytes and
		// emits four alphabet characters. For a 2-byte input, paddingCharcount is (3 - 2) % 3 = 1,
		// so the last of four characters is cut and one '=' is appended. A length divisible by
		// three gets no padding, and an empty input yields an empty string.
		int paddingCharcount = (3 - strby.length % 3) % 3;
		byte[] reaby = new byte[strby.length + paddingCharcount];
		System.arraycopy(strby, 0, reaby, 0, strby.length);
		String by64 = "";
		String result = "";

		for (int i = 0; i < reaby.length; i += 3) {
			int pint = ((reaby[0 + i] & 0xff) << 16) + ((reaby[1 + i] & 0xff) << 8) + (reaby[2 + i] & 0xff);
			by64 += charset.charAt((pint >> 18) & 0x3f);
			by64 += charset.charAt((pint >> 12) & 0x3f);
			by64 += charset.charAt((pint >> 6) & 0x3f);
			by64 += charset.charAt(pint & 0x3f);
		}
		result = by64.substring(0, by64.length() - paddingCharcount) + ("==").substring(0, paddingCharcount);
		// insertLineBreaks ends every line with CRLF; trim removes the trailing one so the result
		// ends on the last Base64 character.
		return insertLineBreaks(result).trim();
	}

	/**
	 * All four deletes run in one transaction: if any throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls back the whole trim. base_info_table and flow_limit are left
	 * untouched.
	 */
	public final synchronized void trimOldRecords() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			String deleteAppUseAction = buildDeleteOldestSql("app_use_table");
			String deleteEventAction = buildDeleteOldestSql("event_action_table");
			String deleteActivityAction = buildDeleteOldestSql("activity_action_table");
			String deleteFlowAction = buildDeleteOldestSql("flow_action_table");

			db.execSQL(deleteAppUseAction);
			db.execSQL(deleteEventAction);
			db.execSQL(deleteActivityAction);
			db.execSQL(deleteFlowAction);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				// finally also runs after the return in catch, so the transaction is ended and the
				// connection closed on both paths.
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Empties five tables in a single transaction, so either all or none are cleared.
	 * base_info_table is kept, so getBaseInfo still returns the saved device info afterwards.
	 */
	public final synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			db.delete("app_use_table", null, null);
			db.delete("event_action_table", null, null);
			db.delete("activity_action_table", null, null);
			db.delete("flow_action_table", null, null);
			db.delete("flow_limit", null, null);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
