/*
 * Manages the "province" table in the shared database file, created on each writable open like the
 * city and area tables. Unlike the other two helpers, insert writes the caller's id straight into
 * _id instead of letting AUTOINCREMENT choose it. Name and code lookups run through select and
 * read columns by fixed index, keeping the last matching row.
 */
package com.welnelio.shareModule.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProvinceDBHelper extends SQLiteOpenHelper {

    public static final String _ID = "_id";
    public static final String PROVINCE_NAME = "provincename";
    public static final String PROVINCE_CODE = "provincecode";

    /**
     * The indexes follow the CREATE TABLE order (_id, provincename, provincecode) and assume a
     * cursor over every column.
     */
    public static final int PROVINCE_ID_INDEX = 0;
    public static final int PROVINCE_NAME_INDEX = 1;
    public static final int PROVINCE_CODE_INDEX = 2;

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "province";

    public ProvinceDBHelper(Context context) {
        super(context, "welnelio_commonmodule.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls from onOpen harmless once the table exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PROVINCE_NAME + " TEXT," + PROVINCE_CODE + " TEXT)");
    }

    /** 三个表共用一个数据库文件，onCreate只在文件新建时执行一次，打开时补建本表 */
    @Override
    public void onOpen(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            onCreate(db);
        }
    }

    /**
     * Upgrading drops the province table and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /** 删除表中所有行 */
    public void deleteAll() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /** 查询所有查询结果并定义为Cursor对象返回，它类似于JDBC的ResultSet */
    public Cursor selectAll(String[] columns) {
        // Returns null when the query throws, since the exception is swallowed.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columns, null, null, null,
                    null, null);
        } catch (Exception e) {
        }
        return c;
    }

    /** 按条件查询表中的数据 */
    public Cursor select(String column, String text) {
        String[] selectionArgs = { text };
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, column + "=?", selectionArgs,
                    null, null, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    /** 向province表中插入数据 */
    public long insert(String provinceid, String provincename, String provincecode) {
        // Because _id is set explicitly, inserting an id that already exists violates the primary
        // key, and SQLiteDatabase.insert then returns -1 instead of a row id.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = getContentValues(provinceid, provincename, provincecode);
        return db.insert(TABLE_NAME, null, cv);
    }

    /** 获取Content对象的方法 */
    private ContentValues getContentValues(String provinceid, String provincename, String provincecode) {
        ContentValues cv = new ContentValues();
        // The id is stored as a String; SQLite's INTEGER PRIMARY KEY only accepts it when the text
        // is an integer, so "12" becomes rowid 12, while a non-numeric value makes the insert
        // fail.
        cv.put(_ID, provinceid);
        cv.put(PROVINCE_NAME, provincename);
        cv.put(PROVINCE_CODE, provincecode);
        return cv;
    }

    /**
     * Reads every row with this provincecode and returns the last one's name, or "" when none
     * match.
     */
    public String getProvinceName(String provincecode) {
        String name = "";
        Cursor c = select(PROVINCE_CODE, provincecode);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            name = c.getString(PROVINCE_NAME_INDEX);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return name;
    }

    /**
     * Returns the provincecode of the last row whose provincename matches, or "" when there is
     * none.
     */
    public String getProvinceCode(String provincename) {
        String code = "";
        Cursor c = select(PROVINCE_NAME, provincename);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            code = c.getString(PROVINCE_CODE_INDEX);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return code;
    }
}
