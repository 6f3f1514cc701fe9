/*
 * Stores and reads message records in the datingmessage_info table through the shared DBUtil
 * connection. Each method fetches DBUtil with the stored application context, and setValues and
 * getValues map between MoNotificationModel and the table's columns in both directions. The list
 * queries and the read-status methods only touch rows whose account equals the account string in
 * preferences, and the lists come back sorted by timestamp, newest first, compared as stored text.
 */
package com.peldatro.moran.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;

import java.util.ArrayList;
import java.util.List;

public class DatingMessageInfoDao {
	private static DatingMessageInfoDao instance = null;
	private Context context = null;

	/**
	 * DBUtil builds this table's CREATE statement from getTableName, so a renamed table is only
	 * created in a new database file.
	 */
	private static final String TABLE_NAME = "datingmessage_info";
	public static final String FILED_ID = "id";
	public static final String FILED_TYPE = "type";
	public static final String FILED_TITLE = "title";
	public static final String FILED_SUB_TITLE = "subTitle";
	public static final String FILED_IMAGE_ID = "imageId";
	public static final String FILED_IMAGE_URL = "imageUrl";
	public static final String FILED_TIME_STAMP = "timestamp";
	public static final String FILED_READ_STATUS = "readStatus";
	public static final String FILED_NICK_NAME = "nickname";
	public static final String FILED_USE_SEX = "userSex";
	public static final String FILED_USER_ID = "userId";
	public static final String FILED_DATING_ID = "dating";
	public static final String FILED_EXTRA = "extra";
	public static final String FILED_ACCOUNT = "account";

	/**
	 * Projection for getRecordById; it must include every column getValues reads, or
	 * getColumnIndex returns -1 and the read fails.
	 */
	private static final String[] fileds = { FILED_ID, FILED_TYPE,
			FILED_TITLE, FILED_SUB_TITLE, FILED_IMAGE_ID, FILED_IMAGE_URL,
			FILED_TIME_STAMP, FILED_TIME_STAMP, FILED_READ_STATUS,
			FILED_NICK_NAME, FILED_USE_SEX, FILED_USER_ID, FILED_DATING_ID,
			FILED_EXTRA, FILED_ACCOUNT };

	private final static String lock = "";

	private DatingMessageInfoDao(Context context) {
		super();
		// Keeping the application context means this process-long singleton holds on to no
		// Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later calls get the same instance.
	 */
	public static DatingMessageInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DatingMessageInfoDao(context);
				}
			}
		}
		return instance;

	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Because of the table's conflict clause, adding a record whose id already exists replaces the
	 * stored row rather than failing.
	 */
	public boolean addRecord(MoNotificationModel dInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(dInfo);
		return db.addRecord(getTableName(), values);
	}

	public boolean deleteRecordById(String id) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(), FILED_ID + "=?",
				new String[] { id });
	}

	/**
	 * The values also carry the id, so the matched row keeps the same id; when no row has that id
	 * nothing changes and true is still returned.
	 */
	public boolean updateRecordById(MoNotificationModel dInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(dInfo);
		return db.updateRecord(getTableName(), values, FILED_ID + "=?",
				new String[] { dInfo.getId() });
	}

	public MoNotificationModel getRecordById(String id) {
		return getRecordById(id, false);
	}

	/**
	 * Not limited to the current account. Returns null when no row has the id or the query threw,
	 * and closes the cursor before returning.
	 */
	public MoNotificationModel getRecordById(String id, boolean isTempTable) {
		MoNotificationModel dinfo = null;
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(getTableName(), fileds, FILED_ID + "=?",
				new String[] { id });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dinfo = getValues(cursor);
			}
			cursor.close();
		}
		return dinfo;
	}

	public List<MoNotificationModel> getDatingMessageList() {
		// With no stored account the default is still bound as the value, so only rows whose
		// account equals it match.
		String account = PreferenceUtil.getPreference("account", "");
		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db = DBUtil.getInstance(context);
		MoNotificationModel dInfo = new MoNotificationModel();
		// Rows of type 203 and 201 are left out here. getRecDatingMessageList and
		// getApplyManageMessageList return exactly those, so the three lists together cover every
		// row of the current account.
		String sql = "SELECT * FROM "
				+ getTableName()
				+ " WHERE "
				+ FILED_TYPE
				+ "<>  203 AND "
				+ FILED_TYPE
				+ "<>  201 AND "
				+ FILED_ACCOUNT
				+ " = ?"
				+ " ORDER BY "
				+ DatingMessageInfoDao.FILED_TIME_STAMP
				+ " DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { account });
		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing; a null cursor also gives an empty list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dInfo = getValues(cursor);
				list.add(dInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	public List<MoNotificationModel> getRecDatingMessageList() {
		String account = PreferenceUtil.getPreference("account", "");
		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db = DBUtil.getInstance(context);
		MoNotificationModel dInfo = new MoNotificationModel();
		// Same reading loop as getDatingMessageList, limited to rows of type 203.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + FILED_TYPE
				+ "= 203 AND " + FILED_ACCOUNT + "= ?"
				+ " ORDER BY " + DatingMessageInfoDao.FILED_TIME_STAMP
				+ " DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { account });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dInfo = getValues(cursor);
				list.add(dInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	public List<MoNotificationModel> getApplyManageMessageList() {
		String account = PreferenceUtil.getPreference("account", "");
		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db = DBUtil.getInstance(context);
		MoNotificationModel dInfo = new MoNotificationModel();
		// Same reading loop as getDatingMessageList, limited to rows of type 201.
		String sql = "SELECT * FROM " + getTableName() + " WHERE " + FILED_TYPE
				+ "= 201 AND " + FILED_ACCOUNT + "= ?"
				+ " ORDER BY " + DatingMessageInfoDao.FILED_TIME_STAMP
				+ " DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { account });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dInfo = getValues(cursor);
				list.add(dInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns rows of every type for the current account, newest first, unlike the no-argument
	 * overload, which drops types 201 and 203.
	 */
	public List<MoNotificationModel> getDatingMessageList(int type) {
		String account = PreferenceUtil.getPreference("account", "");
		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db = DBUtil.getInstance(context);
		MoNotificationModel dInfo = new MoNotificationModel();
		String sql = "SELECT * FROM " + getTableName() + " WHERE "
				+ FILED_ACCOUNT + "= ? ORDER BY "
				+ DatingMessageInfoDao.FILED_TIME_STAMP + " DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { account });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dInfo = getValues(cursor);
				list.add(dInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Marks every row of the current account as read by setting readStatus to 1; SQL errors are
	 * swallowed by DBUtil.execSQL.
	 */
	public void updateAllListReaded() {
		String account = PreferenceUtil.getPreference("account", "");
		String sql = "UPDATE " + getTableName() + " SET " + FILED_READ_STATUS
				+ "  = 1 " + " WHERE " + FILED_ACCOUNT + "= ?";
		DBUtil.getInstance(this.context).execSQL(sql, new String[] { account });
	}

	/**
	 * Scans the account's rows and returns true at the first readStatus of 0, closing the cursor
	 * first. With statuses 1 then 0 it returns true on the second row; with no rows, or only 1s,
	 * it returns false.
	 */
	public boolean ishasUnReadNotification() {
		String account = PreferenceUtil.getPreference("account", "");
		String sql = "SELECT " + FILED_READ_STATUS + " FROM " + getTableName()
				+ " WHERE " + FILED_ACCOUNT + "= ? "
				+ "ORDER BY " + DatingMessageInfoDao.FILED_TIME_STAMP + " DESC";
		Cursor cursor = DBUtil.getInstance(this.context).rawQuery(sql,
				new String[] { account });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int readStatus = cursor.getInt(cursor
						.getColumnIndex(FILED_READ_STATUS));
				if (readStatus == 0) {
					cursor.close();
					return true;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Puts all 14 model fields into values, id included, so the same map serves both insert and
	 * update.
	 */
	private ContentValues setValues(MoNotificationModel dInfo) {
		ContentValues values = new ContentValues();
		values.put(FILED_ID, dInfo.getId());
		values.put(FILED_TYPE, dInfo.getType());
		values.put(FILED_TITLE, dInfo.getTitle());
		values.put(FILED_SUB_TITLE, dInfo.getSubTitle());
		values.put(FILED_IMAGE_ID, dInfo.getImageId());
		values.put(FILED_IMAGE_URL, dInfo.getImageUrl());
		values.put(FILED_TIME_STAMP, dInfo.getTimeStamp());
		values.put(FILED_READ_STATUS, dInfo.getReadStatus());
		values.put(FILED_NICK_NAME, dInfo.getNickName());
		values.put(FILED_USE_SEX, dInfo.getUserSex());
		values.put(FILED_USER_ID, dInfo.getUserId());
		values.put(FILED_DATING_ID, dInfo.getDating());
		values.put(FILED_EXTRA, dInfo.getExtra());
		values.put(FILED_ACCOUNT, dInfo.getAccount());
		return values;
	}

	/**
	 * Columns are looked up by name rather than position, so any cursor holding all these columns
	 * works, such as SELECT * or the fileds projection.
	 */
	private MoNotificationModel getValues(Cursor cursor) {
		MoNotificationModel dinfo = new MoNotificationModel();
		dinfo.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		dinfo.setType(cursor.getInt(cursor.getColumnIndex(FILED_TYPE)));
		dinfo.setTitle(cursor.getString(cursor.getColumnIndex(FILED_TITLE)));
		dinfo.setSubTitle(cursor.getString(cursor
				.getColumnIndex(FILED_SUB_TITLE)));
		dinfo.setImageId(cursor.getString(cursor.getColumnIndex(FILED_IMAGE_ID)));
		dinfo.setImageUrl(cursor.getString(cursor
				.getColumnIndex(FILED_IMAGE_URL)));
		dinfo.setTimeStamp(cursor.getString(cursor
				.getColumnIndex(FILED_TIME_STAMP)));
		dinfo.setReadStatus(cursor.getInt(cursor
				.getColumnIndex(FILED_READ_STATUS)));
		dinfo.setNickName(cursor.getString(cursor
				.getColumnIndex(FILED_NICK_NAME)));
		dinfo.setUserSex(cursor.getInt(cursor.getColumnIndex(FILED_USE_SEX)));
		dinfo.setUserId(cursor.getString(cursor.getColumnIndex(FILED_USER_ID)));
		dinfo.setDating(cursor
				.getString(cursor.getColumnIndex(FILED_DATING_ID)));
		dinfo.setExtra(cursor.getString(cursor.getColumnIndex(FILED_EXTRA)));
		dinfo.setAccount(cursor.getString(cursor.getColumnIndex(FILED_ACCOUNT)));
		return dinfo;
	}
}
