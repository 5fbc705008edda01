/*
 * Wraps SQLite access around one shared helper with a single lazily opened writable database.
 * Callers get the helper from getInstance, call open to get the database, and call closeDataBase
 * to release it. The inherited close does nothing, so a caller's close cannot shut the shared
 * connection.
 */
package com.quanevik.qqdistrict.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作
 * 
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	
	public static String DBNAME = "Qianqian.sqlite";
	public static int DBVERSION = 1;
	
	public SQLiteDatabase db;  // 数据库操作
	
	public String CREATE_TABLE_SQL = "create table allClassify(_id integer,name text,isdel integer," +
			"ranks integer,hivechild integer,isopen integer,num integer,pid integer," +
			"type integer,opentime text)";
	
	
	private static DataBaseHelper mInstance = null;
	
	/**
	 * Synchronized so concurrent first calls create only one helper. Later calls ignore their
	 * context and reuse the first one.
	 */
	public static synchronized DataBaseHelper getInstance(Context context)
	{
		if(null == mInstance)
		{
			mInstance = new DataBaseHelper(context,DBNAME,DBVERSION);
		}
		return mInstance;
	}
	
	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	public SQLiteDatabase open() throws SQLException {
		// Reuses the current handle while it is open and reopens only after closeDataBase or an
		// external close.
		if (db == null || db.isOpen() == false) {
			try {
				db = getWritableDatabase();
			} catch (SQLiteException e) {
			}
		}
		return db;
	}
	
	/**
	 * Left empty on purpose so the shared db handle stays open. closeDataBase is the method that
	 * really closes it.
	 */
	@Override
	public void close() {
	}
	
	public void closeDataBase(){
		if(db != null && db.isOpen())
		{
			db.close();
			// Clearing db makes the next open call getWritableDatabase again.
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, and creates the single allClassify
		// table.
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
