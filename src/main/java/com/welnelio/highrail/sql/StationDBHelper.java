/*
 * Manages a local SQLite table of stations, each row holding a name, its pinyin, its first letter
 * and a hot column. SQLiteOpenHelper creates the table on first open and drops and recreates it
 * when DATABASE_VERSION rises, so stored rows do not survive an upgrade. Queries return cursors
 * sorted by the shared static order column, and the *_INDEX constants give column positions in the
 * order the table defines them.
 */
package com.welnelio.highrail.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class StationDBHelper extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "station";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "highrail.db";
	public static final String ID = BaseColumns._ID;
	/**
	 * Each index matches the column's position in CREATE TABLE, so it holds only for cursors that
	 * return all columns, or columns listed in that same order.
	 */
	public static final int ID_INDEX = 0;
	public static final String STATION = "station";
	public static final int STATION_INDEX = 1;
	public static final String PINYIN = "pinyin";
	public static final int PINYIN_INDEX = 2;
	public static final String FIRST_LETTER = "first_letter";
	public static final int FIRST_LETTER_INDEX = 3;
	public static final String HOT = "hot";
	public static final int HOT_INDEX = 4;
	/**
	 * Static and mutable, so changing it changes the sort of every later selectAll and select call
	 * in the process, for all helper instances.
	 */
	public static String order = PINYIN;

	public StationDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql = "CREATE TABLE " + TABLE_NAME + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + STATION + " TEXT,"
				+ PINYIN + " TEXT, " + FIRST_LETTER + " TEXT, " + HOT
				+ " TEXT " + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		// Upgrading throws away every stored row; callers have to fill the table again afterwards.
		sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/* 删除所有 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row while keeping the table.
		db.delete(TABLE_NAME, null, null);
	}

	/* 全查询 升序 */
	public Cursor selectAll(String[] columns) {
		SQLiteDatabase db = getReadableDatabase();
		// A null columns array returns every column, in table order, which fits the *_INDEX
		// constants.
		return db.query(TABLE_NAME, columns, null,
				null, null, null, order);
	}

	/* 条件 获得 游标实例 */
	public Cursor select(String colNames, String value) {
		String[] selectionArgs = { value };
		// The value goes in as a bound argument; the column name is joined into the SQL text as it
		// is given.
		String selection = colNames + "=?"; // 查询条件语句

		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, null, selection,
				selectionArgs, null, null, order);
	}

	/* 插入 */
	public long insert(String station, String pinyin, String first) {

		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = getContentValues(station, pinyin, first);

		// Returns the new row id, or -1 if SQLite rejects the insert; the hot column is not set
		// here, so it stays NULL.
		return db.insert(TABLE_NAME, null, cv);
	}

	/***
	 * 获得 对应的 ContentValues 实例
	 * 
	 */
	private ContentValues getContentValues(String station, String pinyin,
			String first) {
		ContentValues cv = new ContentValues();
		cv.put(STATION, station);
		cv.put(PINYIN, pinyin);
		cv.put(FIRST_LETTER, first);
		return cv;
	}

	/* 删除 */
	public void delete(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches on the autoincrement primary key, so at most one row is removed; an unknown id
		// deletes nothing.
		String whereClause = ID + " = ?";
		String[] wherevalues = { Integer.toString(id) };
		db.delete(TABLE_NAME, whereClause, wherevalues);
	}

}
