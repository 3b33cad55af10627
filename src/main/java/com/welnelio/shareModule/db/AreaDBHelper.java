/*
 * Manages the "area" table of the database file "welnelio_commonmodule.db", which CityDBHelper and
 * ProvinceDBHelper also open under the same name and version. Because that file is shared, onOpen
 * reruns the idempotent CREATE TABLE so this table exists even when another helper created the
 * file first. Lookups go through select, which returns a full-row cursor, and the getters then
 * read a column by fixed index. Insert and delete close the database handle when they finish; the
 * next getReadableDatabase or getWritableDatabase call opens it again.
 */
package com.welnelio.shareModule.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AreaDBHelper extends SQLiteOpenHelper {
    public static final String ID = "_id";
    public static final String AREA_NAME = "areaname";
    public static final String AREA_CODE = "areacode";
    public static final String CITY_CODE = "citycode";
    /**
     * These indexes follow the column order in onCreate (_id, areaname, areacode, citycode), so
     * they only hold for cursors that select every column, as select does by passing null columns.
     */
    public static final int ID_INDEX = 0;
    public static final int AREA_NAME_INDEX = 1;
    public static final int AREA_CODE_INDEX = 2;
    public static final int CITY_CODE_INDEX = 3;

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "area";

    public AreaDBHelper(Context context) {
        super(context, "welnelio_commonmodule.db", null, DATABASE_VERSION);
    }

    /** 创建数据库结构的方法，execSQL用于执行SQL语句 */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onOpen run this on every open without failing when the table is
        // already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                 + AREA_NAME + " TEXT," + AREA_CODE + " TEXT, " + CITY_CODE
                + " TEXT)");
    }

    /** 三个表共用一个数据库文件，onCreate只在文件新建时执行一次，打开时补建本表 */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // A read-only handle cannot run CREATE TABLE, so the table is only ensured when the
        // database was opened writable.
        if (!db.isReadOnly()) {
            onCreate(db);
        }
    }

    /**
     * An upgrade drops only this table and recreates it empty, so all area rows are lost and must
     * be inserted again.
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
        // Any query exception is swallowed and null is returned, so callers must check for null
        // and close a non-null cursor.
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

    /** 向area表中插入数据 */
    public long insert(String areaname, String areacode, String cityid) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = getContentValues(areaname, areacode, cityid);
        long rowId = db.insert(TABLE_NAME, null, cv);
        if (db != null) {
            db.close();
        }
        return rowId;
    }

    /** 根据_id更新表中的数据 */
    public int update(String areaname, String areacode, String cityid, String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = getContentValues(areaname, areacode, cityid);
        // Returns the number of rows changed, which is 0 when no row has that _id.
        return db.update(TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(_id) });
    }

    /** 获取Content对象的方法 */
    private ContentValues getContentValues(String areaname, String areacode, String citycode) {
        ContentValues cv = new ContentValues();
        cv.put(AREA_NAME, areaname);
        cv.put(AREA_CODE, areacode);
        cv.put(CITY_CODE, citycode);
        return cv;
    }

    /** 根据_id删除数据库表中的行 */
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ID + " = ?";
        String[] wherevalues = { Integer.toString(id) };
        db.delete(TABLE_NAME, where, wherevalues);
        if (db != null) {
            db.close();
        }
    }

    /**
     * Walks every row whose areacode matches and keeps the name from the last one, so duplicate
     * codes yield the last row's name; "" is returned when nothing matches.
     */
    public String getAreaName(String areacode){
        String areaname = "";
        Cursor c = select(AREA_CODE, areacode);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            areaname = c.getString(AREA_NAME_INDEX);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return areaname;
    }
    /**
     * Same walk as getAreaName but keyed on areaname, returning the last matching row's areacode,
     * or "" when none match.
     */
    public String getAreaCode(String areaname){
        String areacode = "";
        Cursor c = select(AREA_NAME, areaname);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            areacode = c.getString(AREA_CODE_INDEX);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        return areacode;
    }
}
