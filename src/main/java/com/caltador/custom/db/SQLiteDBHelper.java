/*
 * Process-wide singleton SQLiteOpenHelper for huangpu.db at version 3, whose schema comes from a
 * database file shipped in assets rather than from onCreate. onUpgrade adds columns one version
 * step at a time, and onDowngrade replaces the file with the asset copy. The data methods lazily
 * open one shared SQLiteDatabase and synchronize on the helper instance. copyDataBase overwrites
 * the database file from assets and resets three stored last-update times through initConfig;
 * copyDataBaseToSDCard exports the file to app-specific external storage.
 */
package com.caltador.custom.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caltador.custom.MyApplication;
import com.caltador.custom.util.LogUtil;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLite util
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "SQLiteDBHelper";

	public static final String DATABASE_NAME = "huangpu.db";
	private static final int DATABASE_VERSION = 3;

	/**
	 * Cleared by close, so the next getInstance builds a new helper.
	 */
	private static SQLiteDBHelper mInstance = null;
	/**
	 * Opened lazily by the first data call and cleared by close.
	 */
	private SQLiteDatabase db;

	SQLiteDBHelper() {
		super(MyApplication.mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so concurrent first callers share one instance.
	 */
	public static synchronized SQLiteDBHelper getInstance() {
		if (mInstance == null) {
			LogUtil.i(TAG, "SQLiteDBHelper is Instance");
			mInstance = new SQLiteDBHelper();
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.i(TAG, "SQL OnCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 当数据库升级时，向后执行不同的SQL
		for (int i = oldVersion; i < newVersion; i++) {
			// Each pass upgrades from version i to i+1. Example: old 1, new 3 runs i=1 (adds
			// familyname to user), then i=2 (adds four tb_relation columns).
			if (i == 1) {
				db.execSQL("ALTER TABLE user ADD familyname VARCHAR;");
			}
			if (i == 2) {
				db.execSQL("ALTER TABLE tb_relation ADD email VARCHAR;");
				db.execSQL("ALTER TABLE tb_relation ADD telno VARCHAR;");
				db.execSQL("ALTER TABLE tb_relation ADD telnet VARCHAR;");
				db.execSQL("ALTER TABLE tb_relation ADD photo_path VARCHAR;");
			}
		}
	}

	// 数据库降级时，删除数据库并从assets重新拷贝
	@SuppressLint("NewApi")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// deleteDatabase removes the file, copies the asset and closes this helper; copyDataBase
		// then writes the asset copy once more.
		deleteDatabase();
		copyDataBase(MyApplication.mContext);
	}

	/**
	 * Closes the shared handle and drops the singleton; a later data call on an old reference
	 * reopens db lazily, while getInstance creates a fresh helper.
	 */
	public synchronized void close() {
		LogUtil.i(TAG, "SQLiteDBHelper is close");
		if (db != null) {
			db.close();
			db = null;
		}
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		synchronized (this) {
			// Opened on first use and reused afterward.
			if (db == null) {
				db = getWritableDatabase();
			}
			// The inner block locks the same monitor, which Java allows reentrantly, so it adds no
			// further exclusion.
			synchronized (this) {
				return db.update(table, values, whereClause, whereArgs);
			}
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		synchronized (this) {
			if (db == null) {
				db = getWritableDatabase();
			}
			synchronized (this) {
				return db.insert(table, nullColumnHack, values);
			}
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		synchronized (this) {
			if (db == null)
				db = getWritableDatabase();
			synchronized (this) {
				return db.delete(table, whereClause, whereArgs);
			}
		}
	}

	/**
	 * The args bind to ? placeholders; any exception is swallowed, and the method returns null.
	 */
	public Cursor queryTheCursor(String strSQL, String... args) {
		synchronized (this) {
			Cursor c = null;
			if (db == null)
				db = getWritableDatabase();
			try {
				synchronized (this) {
					c = db.rawQuery(strSQL, args);
				}
			} catch (Exception e) {
			}
			return c;
		}
	}

	/**
	 * Returns null when opening or querying fails, after logging the stack trace.
	 */
	public Cursor queryTheCursor(String strSQL) {
		synchronized (this) {
			Cursor c = null;
			try {
				if (db == null)
					db = getWritableDatabase();

				synchronized (this) {
					c = db.rawQuery(strSQL, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return c;
		}
	}

	/**
	 * All non-null statements run in one transaction. If any statement fails,
	 * setTransactionSuccessful is skipped, so endTransaction rolls back all of them and false is
	 * returned. Example: if the second of two statements fails, the first is undone.
	 */
	public boolean excuteSQL(String... strSQL) {
		synchronized (this) {
			boolean status = false;
			if (db == null)
				db = getReadableDatabase();
			synchronized (this) {
				try {
					// 在一个事务中执行所有语句
					db.beginTransaction();
					for (String str : strSQL) {
						if (str != null) {
							db.execSQL(str);
						}
					}
					db.setTransactionSuccessful();
					status = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
			return status;
		}
	}

	public boolean deleteDatabase() {
		// True only if a database file existed and was deleted.
		boolean status = MyApplication.mContext.deleteDatabase(DATABASE_NAME);
		copyDataBase(MyApplication.mContext);
		// Also resets the singleton through close.
		close();
		return status;
	}

	public static void copyDataBase(Context mcontext) {
		Log.i("LeiTest", "copyDatabase");
		try {
			// The asset file has the same name as the database.
			InputStream myInput = mcontext.getAssets().open(DATABASE_NAME);
			File outFile = mcontext.getDatabasePath(DATABASE_NAME);

			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdirs();
			}

			// Any existing file is deleted first, so the asset fully replaces it.
			if (outFile.exists()) {
				// 已存在的数据库直接删除
				outFile.delete();
			}

			if (!outFile.exists()) {
				outFile.createNewFile();
			}

			Log.i("gwtest", "outFile:" + outFile.getAbsolutePath());
			OutputStream myOutput = new FileOutputStream(
					outFile.getAbsoluteFile());
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
			// Runs only after a complete copy; an IOException skips this reset.
			initConfig();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将数据库拷贝到SD卡上本应用自己的目录（getExternalFilesDir），不放在别的应用也能读的SD卡根目录
	 */
	public static void copyDataBaseToSDCard(Context mcontext) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			// 获取手机内部存储的数据库路径
			File file = mcontext.getDatabasePath(DATABASE_NAME);

			myInput = new FileInputStream(file);
			// FileOutputStream truncates, so an earlier copy is overwritten.
			File outFile = new File(mcontext.getExternalFilesDir(null) + "/"
					+ DATABASE_NAME);
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			myOutput = new FileOutputStream(
					outFile.getAbsoluteFile());
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// On error, both streams are closed on a best-effort basis.
				if (myInput != null) myInput.close();
				if (myOutput != null) myOutput.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void initConfig() {
		LogUtil.i(TAG, "初始化最后更新时间");
		// The same fixed value is written for all three last-update keys.
		SPUtils.setValue(MyApplication.mContext, PublicFunction.DEPT_TIME,
				1452922532512L);
		SPUtils.setValue(MyApplication.mContext, PublicFunction.USER_TIME,
				1452922532512L);
		SPUtils.setValue(MyApplication.mContext, PublicFunction.RELATION_TIME,
				1452922532512L);
	}

}
