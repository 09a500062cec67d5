/*
 * Supplies the database directory and file name, which DbHelper joins with a slash.
 */
package com.hl.tingyinbianwu.database;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class DbInfo {		
	
	public static String DB_PATH = "/data/data/com.hl.tingyinbianwu";
	public static String DB_NAME = "db.sql";		
	
	/**
	 * Must equal DB_PATH, a slash and DB_NAME joined together.
	 */
	public static String DB_FULL_PATH = "/data/data/com.hl.tingyinbianwu/db.sql";
	public static int version = 1;

}
