/*
 * Keeps recently seen push timestamps in the database so that repeats can be detected. The shared
 * instance comes from getInstance or init, and building it deletes every row older than one day.
 * addTimestamp records a value and getIsExist checks for an exact match. Each method opens the
 * database and closes it again before returning.
 */
package com.oblatix.push.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatix.push.sdk.utils.Logger;

public class DBUtils{
	
	public  DBSqlHelper mDBSqlHelper;
	private static DBUtils mDButils;
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return it and ignore the
	 * context passed in.
	 */
	public static DBUtils getInstance(Context context) {
		if (mDButils == null) {
			mDButils = new DBUtils(context);
		}
		return mDButils;
	}

	public static void init(Context context){
		if (mDButils == null) {
			mDButils = new DBUtils(context);
		}
	}
	public DBUtils(Context context) {
		if (mDBSqlHelper == null) {
			mDBSqlHelper = new DBSqlHelper(context);
		}
		deletTimestamp(System.currentTimeMillis());
	}

	// 新增
	public void addTimestamp(final long timestamp) {
		ContentValues values = new ContentValues();
		values.put(DBSqlHelper.DB_TIMESTAMP, timestamp);
		Logger.d("DBUTILS", "dbtuils  timestamp addTimestamp  = "+timestamp);
		SQLiteDatabase db = mDBSqlHelper.getWritableDatabase();
		// A timestamp that is already stored violates the primary key, so insert returns -1
		// instead of adding a second row.
		db.insert(DBSqlHelper.DB_TABLE_NAME, null, values);
		db.close();
	}

	public void getAllTimestamp(){
	    	Logger.d("DBUTILS", "dbtuils  timestamp getAllTimestamp");
		Cursor cursor = null;
		SQLiteDatabase db = mDBSqlHelper.getReadableDatabase();
		try {
			// Only logs each stored value above 0 and returns nothing; any failure is printed and
			// then swallowed.
			cursor = db.query(DBSqlHelper.DB_TABLE_NAME, new String[] { DBSqlHelper.DB_TIMESTAMP }, 
					DBSqlHelper.DB_TIMESTAMP + ">?",new String[] { String.valueOf(0)},null, null, null);
			if (cursor.moveToFirst()) {  
	                do {  
	                    Logger.d("DBUTILS", "dbtuils  getAllTimestamp   = "
	                    		+cursor.getLong(cursor.getColumnIndex("timestamp")));  
	                } while (cursor.moveToNext());  
	            }  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	// 查询
	public boolean getIsExist(long timestamp){
	    	getAllTimestamp();
	    	Logger.d("DBUTILS", "dbtuils  timestamp getIsExist  = "+timestamp);
		boolean isExist = false;
		Cursor cursor = null;
		SQLiteDatabase db = mDBSqlHelper.getReadableDatabase();
		try {
			cursor = db.query(DBSqlHelper.DB_TABLE_NAME, new String[] { DBSqlHelper.DB_TIMESTAMP }, 
					DBSqlHelper.DB_TIMESTAMP + "=?",new String[] { String.valueOf(timestamp)},null, null, null);
			// Any matching row counts as present; a failed query leaves isExist false.
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;// 存在
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		Logger.d("DBUTILS", "dbtuils  timestamp getIsExist  = "+isExist);
		return isExist;
	}
	
	// 删除
	public void  deletTimestamp(long currentTime) {
		SQLiteDatabase db = mDBSqlHelper.getWritableDatabase();
		Logger.d("DBUTILS", "dbtuils  delete timestamp  = "+currentTime);
		// Deletes rows more than 86,400,000 ms (one day) older than currentTime. With currentTime
		// 100,000,000 the cutoff is 13,600,000, so a row at 13,599,999 is removed and a row at
		// 13,600,000 stays.
		int count = db.delete(DBSqlHelper.DB_TABLE_NAME, DBSqlHelper.DB_TIMESTAMP + "<?", 
				new String[] { String.valueOf( currentTime - 24L*3600L*1000L) }); // 一天
		Logger.d("DBUTILS", "delete  count = "+count);
		db.close();
	}
}
