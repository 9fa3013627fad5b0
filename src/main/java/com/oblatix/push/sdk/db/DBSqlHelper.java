/*
 * Opens a SQLite database holding one table of push timestamps, created on first use at schema
 * version 1.
 */
package com.oblatix.push.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSqlHelper extends SQLiteOpenHelper {

	protected static final String DB_TABLE_NAME = "push_timestamp";
	protected static final String DB_TIMESTAMP = "timestamp";
	
	protected static String name = "push_timestamp.db";
	protected static int version = 1;

	public DBSqlHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			// The timestamp column is the primary key, so each value can be stored only once.
			String sql = "create table if not exists " + DB_TABLE_NAME
					+ "(timestamp LONG PRIMARY KEY)";
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
