/*
 * Keeps one shared SQLite connection for the app's message tables behind a lazily built singleton.
 * Building the singleton creates the nested helper, whose constructor opens the writable database
 * into the static db field; opening a new file runs onCreate, which creates both tables. Most
 * insert, update, delete, query and transaction methods then use that static db, while the
 * four-argument queryRecord asks the helper for a readable database instead. SQLite errors are
 * mostly caught and turned into false, a null cursor or a printed stack trace, so callers must
 * check what comes back.
 */
package com.peldatro.moran.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldatro.moran.base.debug.Logger;

public class DBUtil {
	private final static String TAG = "DBUtil";
	/**
	 * Set by the private constructor and replaced by setDbHelper; clearClientData and getInstance
	 * reopen db through whichever helper is here.
	 */
	private static DBHelper dbHelper;
	/**
	 * Shared connection for most methods, first filled inside the DBHelper constructor rather than
	 * here.
	 */
	private static SQLiteDatabase db = null;
	public final static String FILED_TIMESTAMP = "timestamp";
	public final static String FILED_DELETETAG = "deleteTag";
	private final static String lock = "";
	private static DBUtil instance = null;

	public void clearClientData(final Context context) {
		// Deletes the whole database file, not just its rows. The shared connection is closed
		// first and opened again after, on a new file with empty tables.
		close();
		context.deleteDatabase(DBHelper.DATABASE_NAME);
		db = dbHelper.getWritableDatabase();
	}

	private DBUtil(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * The context is used only on the first call, to build the helper; later calls return the same
	 * instance whatever context they pass.
	 */
	public static DBUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DBUtil(context);
				}
			}
		}
		// After close() db is non-null but closed, so the next getInstance call opens a fresh
		// writable connection; before the first build db is null and this is skipped.
		if (db != null && !db.isOpen()) {
			Logger.d("dbHelperwwwwww", "new dbHelper");
			db = dbHelper.getWritableDatabase();
		}
		return instance;

	}

	/**
	 * Insert errors are caught inside the overload called here, so this method logs success and
	 * returns true whenever that call returns.
	 */
	public boolean addRecord(String tableName, ContentValues values) {
		try {
			addRecord(db, tableName, values);
			Logger.i(TAG, values.toString());
		} catch (SQLException ex) {
			Logger.w(TAG, "ex====" + ex.getMessage());
			return false;
		}
		Logger.i(TAG, "insert Success");
		return true;
	}

	/**
	 * nullColumnHack names a column that insert sets to NULL when values is empty, so the
	 * statement still has a column to write.
	 */
	public boolean addRecord(String tableName, String nullColumnHack,
			ContentValues values) {
		boolean ret;
		try {
			addRecord(db, tableName, nullColumnHack, values);
			ret = true;
		} catch (SQLException ex) {
			Logger.w(TAG, "ex====" + ex.getMessage());
			ret = false;
		}
		return ret;
	}

	public boolean addRecord(SQLiteDatabase db, String tableName,
			ContentValues values) {
		boolean ret = false;
		try {
			// The row id that insert returns, -1 when it fails, is not checked, so true means only
			// that no SQLException came out of the call.
			db.insert(tableName, null, values);
			ret = true;
		} catch (SQLException ex) {
			Logger.w(TAG, "ex====" + ex.getMessage());
		}
		return ret;
	}

	public boolean addRecord(SQLiteDatabase db, String tableName,
			String nullColumnHack, ContentValues values) {
		boolean ret = false;
		try {
			db.insert(tableName, nullColumnHack, values);
			ret = true;
		} catch (SQLException ex) {
			Logger.w(TAG, "ex====" + ex.getMessage());
		}
		return ret;
	}

	public boolean deleteRecord(String tableName, String whereClause,
			String[] whereArgs) {
		boolean ret = false;
		try {
			// True when the delete ran, even if no row matched; the same holds for updateRecord.
			ret = deleteRecord(db, tableName, whereClause, whereArgs);
		} catch (SQLException ex) {
		}
		return ret;
	}

	public boolean deleteRecord(SQLiteDatabase db, String tableName,
			String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			// The count is only logged; a where clause matching nothing still gives true.
			long count = db.delete(tableName, whereClause, whereArgs);
			Logger.d("成功删除", "共" + count + "条记录");
			ret = true;
		} catch (SQLException ex) {
		}
		return ret;
	}

	public boolean updateRecord(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			ret = updateRecord(db, tableName, values, whereClause, whereArgs);
		} catch (SQLException ex) {
		}
		return ret;
	}

	public boolean updateRecord(SQLiteDatabase db, String tableName,
			ContentValues values, String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			long count = db.update(tableName, values, whereClause, whereArgs);
			Logger.d(TAG, "共修改" + count + "条记录" + values.toString());
			ret = true;
		} catch (SQLException ex) {
		}
		return ret;
	}

	/**
	 * Leaves the cursor before its first row and returns null if the query throws; the caller must
	 * move and close it.
	 */
	public Cursor queryRecord(String tableName, String[] columns,
			String whereClause, String[] whereArgs) {
		Cursor cursor = null;
		try {
			SQLiteDatabase s_db = dbHelper.getReadableDatabase();
			cursor = s_db.query(tableName, columns, whereClause, whereArgs,
					null, null, null);
		} catch (SQLException ex) {
		}
		return cursor;
	}

	public Cursor queryRecord(String tableName, String[] columns,
			String whereClause, String[] whereArgs, String orderBy) {
		Cursor cursor = null;
		try {
			// The cursor is moved to its first row before it is returned; on an empty result
			// moveToFirst just returns false.
			cursor = db.query(tableName, columns, whereClause, whereArgs, null,
					null, orderBy);
			if (cursor != null)
				cursor.moveToFirst();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * limited is the LIMIT clause text, for example "10", or "5,10" to skip 5 rows and return up
	 * to 10.
	 */
	public Cursor queryRecord(String tableName, String[] columns,
			String whereClause, String[] whereArgs, String orderBy, String limited) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, columns, whereClause, whereArgs, null,
					null, orderBy, limited);
			if (cursor != null)
				cursor.moveToFirst();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	public boolean clearData(String tableName) {
		boolean ret = false;
		try {
			// Removes every row but keeps the table, unlike clearClientData, which deletes the
			// whole file.
			db.delete(tableName, null, null);
			ret = true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public void execSQL(String sql, String[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The cursor comes back unpositioned, or null when the statement throws; closing it is up to
	 * the caller.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * Calls must run in order on the shared db: beginTransaction, the writes,
	 * setTransactionSuccessful, then endTransaction, which commits only if the success mark was
	 * set and otherwise rolls the writes back.
	 */
	public void beginTransaction() {
		if (db != null) {
			db.beginTransaction();
		}
	}

	/***
	 * 标记事务，代表这次事务成功结束
	 */
	public void setTransactionSuccessful() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Only the helper is swapped; db keeps its current connection until a reopen goes through the
	 * new helper.
	 */
	public void setDbHelper(DBHelper dbHelper) {
		DBUtil.dbHelper = dbHelper;
	}

	/**
	 * Unlike the two-argument overload, an SQLException here reaches the caller, and nothing runs
	 * while db is null.
	 */
	public void execSQL(String sql) {
		if (db != null) {
			db.execSQL(sql);
		}
	}

	/**
	 * Opens the database named by DATABASE_NAME at version 2 and creates its tables the first time
	 * the file is made.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "moran.db";
		private final static int DATABASE_VERSION = 2;// 当前数据库版本

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening here runs onCreate for a new file, so the tables exist before any DBUtil
			// method can use db.
			DBUtil.db = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d(TAG, "初始化数据库.....");
			createTables(db);
		}

		/**
		 * Empty, so a file opened at an older version is marked as version 2 with its tables
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

		}

		private void createTables(SQLiteDatabase db) {
			for (int i = 0; i < CREATE_TABLES_V0.length; i++) {
				Logger.d(TAG, "建表:" + CREATE_TABLES_V0[i]);
				db.execSQL(CREATE_TABLES_V0[i]);
			}
		}

		/**
		 * Both tables have the same columns, except that extra is NOT NULL only in the first.
		 * UNIQUE(id) ON CONFLICT REPLACE makes an insert with an existing id replace that row: two
		 * inserts with id "a" leave one row holding the second values.
		 */
		private static final String CREATE_TABLES_V0[] = {
				("CREATE TABLE  if not exists  ["
						+ NotificationInfoDao.getTableName() + "] ( "
						+ "[id] CHAR(30) NOT NULL, "
						+ "[type] INTEGER(20)  DEFAULT (0), "
						+ "[title] CHAR(30) NOT NULL, "
						+ "[subTitle] CHAR(128) NOT NULL, "
						+ "[imageId] CHAR(30) , " + "[imageUrl] CHAR(128)  , "
						+ "[timestamp]  CHAR(17) NOT NULL, "
						+ "[readStatus]  TINYINT(1)  DEFAULT (0), "
						+ "[nickname]  CHAR(20) , "
						+ "[userSex]  TINYINT(1)  DEFAULT (1), "
						+ "[userId]  CHAR(14) , " + "[dating]  CHAR(14) , "
						+ "[account]  CHAR(14) , "
						+ "[extra]  CHAR(128) NOT NULL, "
						+ "CONSTRAINT [mspk] UNIQUE([id]) ON CONFLICT REPLACE);"),

				("CREATE TABLE  if not exists  ["
						+ DatingMessageInfoDao.getTableName() + "] ( "
						+ "[id] CHAR(30) NOT NULL, "
						+ "[type] INTEGER(20)  DEFAULT (0), "
						+ "[title] CHAR(30) NOT NULL, "
						+ "[subTitle] CHAR(128) NOT NULL, "
						+ "[imageId] CHAR(30) , " + "[imageUrl] CHAR(128)  , "
						+ "[timestamp]  CHAR(17) NOT NULL, "
						+ "[readStatus]  TINYINT(1)  DEFAULT (0), "
						+ "[nickname]  CHAR(20) , "
						+ "[userSex]  TINYINT(1)  DEFAULT (1), "
						+ "[userId]  CHAR(14) , " + "[dating]  CHAR(14) , "
						+ "[account]  CHAR(14) , " + "[extra]  CHAR(128) , "
						+ "CONSTRAINT [mspk] UNIQUE([id]) ON CONFLICT REPLACE);") };
	}

	/**
	 * Running any query through getInstance forces the helper to be built and the database opened
	 * and created at startup; the query's result is not used.
	 */
	public static void initial(Context context) {
		DBUtil.getInstance(context).rawQuery("select CURRENT_TIMESTAMP;", null);
	};
}
