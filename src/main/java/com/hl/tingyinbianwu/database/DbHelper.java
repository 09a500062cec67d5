/*
 * Copies a database bundled as a raw resource into the app's data directory and opens it
 * read-only. initDataBase copies only when the target file is missing, while createDatabase always
 * replaces it. Call openDataBase before closeDataBase, because only openDataBase sets the myDB
 * field that closeDataBase closes. onCreate does no schema work, and onUpgrade only logs the old
 * version.
 */
package com.hl.tingyinbianwu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hl.tingyinbianwu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase myDB;
	private Context myContext;

	/**
	 * These are copied from DbInfo when the class loads, so later reassigning the DbInfo fields
	 * does not change them.
	 */
	public static String DB_PATH = DbInfo.DB_PATH;
	public static String DB_NAME = DbInfo.DB_NAME;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// createDatabase needs this context to open the raw resource.
		myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 在第一次创建数据库的时候调用该方法
	}	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 当更新数据库的时候执行该方法
		Log.v("version", String.valueOf(oldVersion));
	}

	// 复制
	public void initDataBase() throws IOException {		
		File file = new File(DB_PATH + "/" + DB_NAME);
		// An existing file is kept as it is, even if the bundled copy differs.
		if (!file.exists()) {
			createDatabase();
		}
	}

	// 用 raw 资源中的数据库文件覆盖本地数据库
	public void createDatabase() throws IOException {
		File file = new File(DB_PATH + "/" + DB_NAME);
		if (file.exists()) {
			// This logs whether the delete succeeded, and a failed delete does not stop the copy,
			// because FileOutputStream truncates the file anyway.
			Log.v("s", String.valueOf(file.delete()));
		}
		InputStream input = myContext.getResources().openRawResource(R.raw.db);
		FileOutputStream fileOutputStream = new FileOutputStream(DB_PATH + "/" + DB_NAME);
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks until read returns zero or -1; an IOException mid-copy closes
		// both streams and deletes the partial file, so the next launch copies again.
		try {
			while (true) {
				int read = input.read(buffer);
				if (read > 0) {
					fileOutputStream.write(buffer, 0, read);
				} else {
					fileOutputStream.flush();
					fileOutputStream.close();
					input.close();
					return;
				}
			}
		} catch (IOException e) {
			fileOutputStream.close();
			input.close();
			file.delete();
			throw e;
		}

	}

	// 打开数据库
	public void openDataBase() {
		// This fails unless the file already exists, so initDataBase must run first, and the
		// handle allows queries only.
		myDB = SQLiteDatabase.openDatabase(DB_PATH + "/" + DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	// 关闭数据库
	public void closeDataBase() {
		myDB.close();
	}

}
