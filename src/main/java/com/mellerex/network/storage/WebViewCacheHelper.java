/*
 * Opens a separate database file, webviewCache.db at version 1, whose onCreate builds one cache
 * table keyed by an integer _id, with URL, file path and HTTP response metadata columns.
 */
package com.mellerex.network.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WebViewCacheHelper extends SQLiteOpenHelper {

	public WebViewCacheHelper(Context context) {
		super(context, "webviewCache.db", null, 1);

	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE cache(");
		sql.append("_id INTEGER PRIMARY KEY ");
		sql.append(", url TEXT");
		sql.append(",filepath TEXT");
		sql.append(",lastmodify TEXT");
		sql.append(",expires INTEGER");
		sql.append(",expiresstring TEXT");
		sql.append(",mimetype TEXT");
		sql.append(",encoding TEXT");
		sql.append(",httpstatus INTEGER");
		sql.append(",location TEXT");
		sql.append(",contentlength INTEGER");
		sql.append(",contentdeposition TEXT");
		sql.append(",crossdomain TEXT");
		sql.append(")");
		db.execSQL(sql.toString());

	}

	/**
	 * Empty at version 1; raising the version would run no step and leave the cache table as
	 * created.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

	}

}
