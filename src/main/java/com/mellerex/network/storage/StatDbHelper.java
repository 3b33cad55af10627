/*
 * Defines the schema of netstat.db at version 3, which StatStorage opens through this helper.
 * onCreate builds six tables, each keyed by an AUTOINCREMENT _id, and onUpgrade drops them and
 * rebuilds them, so any version change empties every table.
 */
package com.mellerex.network.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatDbHelper extends SQLiteOpenHelper {
	public StatDbHelper(Context context) {
		super(context, "netstat.db", null, 3);
	}

	/**
	 * StatStorage reads base_info_table and app_use_table with no projection and by fixed index,
	 * so reordering or inserting columns here shifts those reads. BLOB affinity applies no type
	 * conversion, so each value keeps the type it was written with.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// id、appid、IMSI、IMEI、型号、操作系统版本、像素、appVersion、上报时间、上报周期、最大发送流量
		db.execSQL("CREATE TABLE base_info_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"appid BLOB,IMSI BLOB,IMEI BLOB," + 
				"model BLOB,clientOsVersion BLOB,pixel BLOB,appVersion BLOB,reportTime BLOB," + 
				"reportPeroid BLOB,MAX_SEND_FLOW BLOB)");

		// id、接收字节、发送字节、持续时间、接入点、流量类型
		db.execSQL("CREATE TABLE flow_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"receive_bytes BLOB,transmit_bytes BLOB,run_time BLOB," + 
				"access_type BLOB,flow_Type BLOB)");

		db.execSQL("CREATE TABLE event_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"event_id BLOB,otherMsg BLOB,create_time BLOB,subEvent BLOB)");

		db.execSQL("CREATE TABLE activity_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"activity_name BLOB,starttime BLOB,endtime BLOB)");
		db.execSQL("CREATE TABLE app_use_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"runStartTime BLOB,runEndTime BLOB,access_type BLOB)");

		db.execSQL("CREATE TABLE flow_limit(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"month BLOB,flow BLOB)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		// One buffer is reused: each DROP is appended, executed, then cleared so the next
		// statement does not run on after it.
		StringBuffer sqls = new StringBuffer();
		sqls.append("DROP TABLE IF EXISTS stat_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS base_info_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS flow_action_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS event_action_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS activity_action_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS app_use_table");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());

		sqls.append("DROP TABLE IF EXISTS flow_limit");
		db.execSQL(sqls.toString());
		sqls.delete(0, sqls.length());
		// Rebuilding must follow every drop, since the CREATE TABLE statements lack IF NOT EXISTS
		// and would fail on a table that is still present.
		onCreate(db);
	}

}
