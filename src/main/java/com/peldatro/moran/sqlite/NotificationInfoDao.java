/*
 * A singleton that stores notification records in the notification_info table through the shared
 * DBUtil instance. setValues turns a model into column values for inserts and updates, and
 * getValues rebuilds a model from a cursor row for every read. The list, unread-check and
 * mark-as-read methods each read the current account from preferences and only touch that
 * account's rows. Callers need getInstance before any other method, since it supplies the Context
 * that each DBUtil.getInstance call receives.
 */
package com.peldatro.moran.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知数据库操作类
 *
 */
public class NotificationInfoDao {
	/**
	 * Also exposed through getTableName so other code can name the same table.
	 */
	private static final String TABLE_NAME = "notification_info";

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
	 * Projection used by getRecordById; the list queries use SELECT * instead, and getValues looks
	 * up every column by name, so column order does not matter.
	 */
	private static final String[] fileds = { 
		FILED_ID, 
		FILED_TYPE, 
		FILED_TITLE,
		FILED_SUB_TITLE, 
		FILED_IMAGE_ID, 
		FILED_IMAGE_URL, 
		FILED_TIME_STAMP, 
		FILED_TIME_STAMP,
		FILED_READ_STATUS, 
		FILED_NICK_NAME, 
		FILED_USE_SEX, 
		FILED_USER_ID, 
		FILED_DATING_ID, 
		FILED_EXTRA,
		FILED_ACCOUNT };

	private static final String lock = "";
	/**
	 * Built once and reused; the Context stored at creation serves every later call.
	 */
	private static NotificationInfoDao instance = null;
	private Context context;

	private NotificationInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked creation under lock: after the first call, instance is set and any Context
	 * passed in later is ignored.
	 */
	public static NotificationInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new NotificationInfoDao(context);
				}
			}
		}
		return instance;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 增
	 * 
	 * @param dInfo
	 */
	public boolean addRecord(MoNotificationModel dInfo) {
		// Returns whatever DBUtil.addRecord reports for the insert of every column that setValues
		// fills.
		DBUtil db=DBUtil.getInstance(context);

		ContentValues values = setValues(dInfo);
		return db.addRecord(getTableName(), values);
	}

	/**
	 * 根据ID删
	 * 
	 * @param id
	 */
	public boolean deleteRecordById(String id) {
		DBUtil db=DBUtil.getInstance(context);
		// Binds id as a parameter, so only the row with that exact id is targeted.
		return db.deleteRecord(getTableName(), FILED_ID + "=?",
				new String[] { id });
	}

	/**
	 * 根据id更新
	 * 
	 * @param dInfo
	 */
	public boolean updateRecordById(MoNotificationModel dInfo) {
		DBUtil db=DBUtil.getInstance(context);
		ContentValues values = setValues(dInfo);
		// All columns, id included, are rewritten from the model; the row is chosen by the model's
		// own id, so a model whose id has no row changes nothing.
		return db.updateRecord(getTableName(), values, FILED_ID + "=?",
				new String[] { dInfo.getId() });
	}

	/**
	 * 根据ID查找
	 * 
	 * @param id
	 */
	public MoNotificationModel getRecordById(String id) {
		return getRecordById(id, false);
	}

	/**
	 * Gives null when the cursor is null or has no matching row; with several matches only the
	 * first is read.
	 */
	public MoNotificationModel getRecordById(String id, boolean isTempTable) {
		DBUtil db=DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(getTableName(), fileds, FILED_ID + "=?",
				new String[] { id });
		MoNotificationModel model = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				model = getValues(cursor);
			}
			// The cursor is closed only after getValues has copied the row into the model.
			cursor.close();
		}
		return model;
	}

	/**
	 * 获取当前账号type不为106的通知列表
	 */
	public List<MoNotificationModel> getNotificationList() {
		// 转义单引号，防止SQL注入
		String account=PreferenceUtil.getPreference("account", "").replace("'", "''");

		// The list is created before the query, so a null cursor still yields an empty, non-null
		// list.
		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db=DBUtil.getInstance(context);

		MoNotificationModel notificationInfo = new MoNotificationModel();
		// Filters out type 106 and orders newest first; the account is placed in a quoted SQL
		// literal, so the doubled quotes above keep a name like O'Neil as one value, O''Neil.
		String sql = "SELECT * FROM " + getTableName()
				+ " WHERE type<> 106 AND account = '"+account+"'"
				+ " ORDER BY " + FILED_TIME_STAMP + " DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				notificationInfo = getValues(cursor);
				list.add(notificationInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return list;
	}
	
	/**
	 * 获取当前账号type为106的通知列表
	 */
	public List<MoNotificationModel> getRecNotificationList() {
		// 转义单引号，防止SQL注入
		String account=PreferenceUtil.getPreference("account", "").replace("'", "''");

		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db=DBUtil.getInstance(context);

		MoNotificationModel notificationInfo = new MoNotificationModel();
		// The counterpart of getNotificationList(): the same account filter and ordering, but only
		// type 106 rows.
		String sql = "SELECT * FROM " + getTableName()
				+ " WHERE type= 106 AND account = '"+account+"'"
				+ " ORDER BY " + FILED_TIME_STAMP + " DESC"; 
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				notificationInfo = getValues(cursor);
				list.add(notificationInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return list;
	}

	/**
	 * 获取当前账号的通知列表
	 * 
	 * @param type
	 */
	public List<MoNotificationModel> getNotificationList(int type) {
		// 转义单引号，防止SQL注入
		String account=PreferenceUtil.getPreference("account", "").replace("'", "''");

		List<MoNotificationModel> list = new ArrayList<MoNotificationModel>();
		DBUtil db=DBUtil.getInstance(context);

		MoNotificationModel notificationInfo = new MoNotificationModel();
		// The SQL filters on account alone, so every type for the current account is returned,
		// newest first.
		String sql = "SELECT * FROM " + getTableName()
				+ " WHERE account = '"+account+"'"
				+ " ORDER BY " + FILED_TIME_STAMP + " DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				notificationInfo = getValues(cursor);
				list.add(notificationInfo);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return list;
	}

	public void updateAllListReaded()
	{
		// 转义单引号，防止SQL注入
		String account=PreferenceUtil.getPreference("account", "").replace("'", "''");
		// Sets readStatus to 1 on every row of the current account, regardless of type; other
		// accounts' rows are left unchanged.
		String sql = "UPDATE " + getTableName() + " SET " + FILED_READ_STATUS + "  = 1 "
				+ " WHERE account = '"+account+"'"; 
		DBUtil.getInstance(context).execSQL(sql);
	}

	/**
	 * Returns true as soon as any row of the current account has readStatus 0, and false when all
	 * rows are read, none exist, or the cursor is null.
	 */
	public boolean ishasUnReadNotification()
	{
		// 转义单引号，防止SQL注入
		String account=PreferenceUtil.getPreference("account", "").replace("'", "''");
		int readStatus=0;
		String sql = "SELECT " + FILED_READ_STATUS + " FROM " + getTableName()
				+ " WHERE account = '"+account+"'"
				+ " ORDER BY " + FILED_TIME_STAMP + " DESC"; 
		Cursor cursor = DBUtil.getInstance(context).rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				readStatus = cursor.getInt(cursor
						.getColumnIndex(FILED_READ_STATUS));
				if(readStatus==0)
				{
					// Closed before the early return, since the close after the loop would be
					// skipped.
					cursor.close();
					return true;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return false;
	}

	// 拼装数据库查询值
	private ContentValues setValues(MoNotificationModel dInfo) {
		// Must stay in step with getValues: type, readStatus and userSex go in as numbers, and the
		// rest are read back as strings.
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

	// 拼装model值
	private MoNotificationModel getValues(Cursor cursor) {
		// Each column is found by name with getColumnIndex, so this works both for the projection
		// in getRecordById and for the SELECT * list queries.
		MoNotificationModel model = new MoNotificationModel();
		model.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		model.setType(cursor.getInt(cursor.getColumnIndex(FILED_TYPE)));
		model.setTitle(cursor.getString(cursor.getColumnIndex(FILED_TITLE)));
		model.setSubTitle(cursor.getString(cursor
				.getColumnIndex(FILED_SUB_TITLE)));
		model.setImageId(cursor.getString(cursor
				.getColumnIndex(FILED_IMAGE_ID)));
		model.setImageUrl(cursor.getString(cursor
				.getColumnIndex(FILED_IMAGE_URL)));
		model.setTimeStamp(cursor.getString(cursor
				.getColumnIndex(FILED_TIME_STAMP)));
		model.setReadStatus(cursor.getInt(cursor
				.getColumnIndex(FILED_READ_STATUS)));
		model.setNickName(cursor.getString(cursor
				.getColumnIndex(FILED_NICK_NAME)));
		model.setUserSex(cursor.getInt(cursor.getColumnIndex(FILED_USE_SEX)));
		model.setUserId(cursor.getString(cursor.getColumnIndex(FILED_USER_ID)));
		model.setDating(cursor.getString(cursor
				.getColumnIndex(FILED_DATING_ID)));
		model.setExtra(cursor.getString(cursor.getColumnIndex(FILED_EXTRA)));
		model.setAccount(cursor.getString(cursor.getColumnIndex(FILED_ACCOUNT)));
		return model;
	}
}
