/*
 * Exercises the two message DAOs against the app's SQLite database. The account stored under the
 * "account" preference decides which rows each query returns. The first test checks how rows split
 * by type across the list queries, their order, unread detection, marking rows read, replacing a
 * row by id and deleting. The second checks that after DBUtil clears client data, a new row still
 * lands in the moran.db file.
 */
package com.peldatro.moran.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The message tables: rows of the logged-in account only, the visitor split, unread and read rows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInfoDaoTest {

	@Test
	public void accountFilterVisitorSplitAndUnreadCounting() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationInfoDao notes = NotificationInfoDao.getInstance(app);
		DatingMessageInfoDao dating = DatingMessageInfoDao.getInstance(app);
		// Timestamps are fixed-width digit strings, so later rows sort after earlier ones. For
		// example, n3 at 12:00 is listed before n1 at 10:00.
		notes.addRecord(row("dao-n1", 108, "20261201100000000", 0, "dao-a"));
		notes.addRecord(row("dao-n2", 106, "20261201110000000", 0, "dao-a"));
		notes.addRecord(row("dao-n3", 101, "20261201120000000", 1, "dao-a"));
		// n4 belongs to dao-b, so it must not appear in any dao-a query.
		notes.addRecord(row("dao-n4", 101, "20261201130000000", 0, "dao-b"));
		dating.addRecord(row("dao-d1", 201, "20261201100000000", 0, "dao-a"));
		dating.addRecord(row("dao-d2", 202, "20261201110000000", 1, "dao-a"));
		dating.addRecord(row("dao-d3", 203, "20261201120000000", 1, "dao-a"));

		// From here on the DAO queries return only dao-a's rows.
		PreferenceUtil.setPreference("account", "dao-a");
		// Types 108 and 101 go to the notification list and type 106 to the separate list. The
		// dating types 201, 202 and 203 each go to their own list.
		assertEquals(ids("dao-n3", "dao-n1"), ids(notes.getNotificationList()));
		assertEquals(ids("dao-n2"), ids(notes.getRecNotificationList()));
		assertEquals(ids("dao-d2"), ids(dating.getDatingMessageList()));
		assertEquals(ids("dao-d1"), ids(dating.getApplyManageMessageList()));
		assertEquals(ids("dao-d3"), ids(dating.getRecDatingMessageList()));
		// n1 and n2 are unread with read status 0, and so is d1. That makes both tables report
		// unread rows.
		assertTrue(notes.ishasUnReadNotification());
		assertTrue(dating.ishasUnReadNotification());

		// reading the unread rows: the visitor by update, the rest of the account at once
		MoNotificationModel visitor = notes.getRecNotificationList().get(0);
		visitor.setReadStatus(1);
		notes.updateRecordById(visitor);
		notes.updateAllListReaded();
		dating.updateAllListReaded();
		assertFalse(notes.ishasUnReadNotification());
		assertFalse(dating.ishasUnReadNotification());

		// the other account's row is still unread; a push with the same id replaces its row
		PreferenceUtil.setPreference("account", "dao-b");
		// dao-b's n4 is still unread, which shows that the read updates touched only dao-a's rows.
		assertTrue(notes.ishasUnReadNotification());
		// Adding n4 again with read status 1 replaces the row instead of adding one. The list then
		// holds one row and nothing is unread.
		notes.addRecord(row("dao-n4", 108, "20261201140000000", 1, "dao-b"));
		assertEquals(ids("dao-n4"), ids(notes.getNotificationList()));
		assertFalse(notes.ishasUnReadNotification());
		// deleteRecordById returns true for an existing id, after which the list is empty.
		assertTrue(notes.deleteRecordById("dao-n4"));
		assertEquals(0, notes.getNotificationList().size());
	}

	/** A row written after the client data is cleared is in the database file that the next start opens. */
	@Test
	public void rowWrittenAfterClearingClientDataIsKept() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the static singleton makes getInstance build a fresh DBUtil for this test.
		ReflectionHelpers.setStaticField(DBUtil.class, "instance", null);
		DBUtil.getInstance(app).clearClientData(app);
		NotificationInfoDao.getInstance(app).addRecord(row("dao-c1", 108, "20261201100000000", 0, "dao-c"));
		// The file is opened separately and read-only, so the check sees what is on disk rather
		// than through the DAO's connection.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("moran.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor rows = file.rawQuery("select id from " + NotificationInfoDao.getTableName(), null);
		assertTrue(rows.moveToFirst());
		assertEquals("dao-c1", rows.getString(0));
		rows.close();
		file.close();
	}

	private static MoNotificationModel row(String id, int type, String time, int read, String account) {
		// Title, subtitle and extra are fixed, because the tests compare only ids, types, times,
		// read status and account.
		MoNotificationModel model = new MoNotificationModel();
		model.setId(id);
		model.setType(type);
		model.setTitle("t");
		model.setSubTitle("s");
		model.setExtra("e");
		model.setTimeStamp(time);
		model.setReadStatus(read);
		model.setAccount(account);
		return model;
	}

	private static List<String> ids(List<MoNotificationModel> rows) {
		List<String> ids = new ArrayList<String>();
		for (MoNotificationModel row : rows) {
			ids.add(row.getId());
		}
		return ids;
	}

	private static List<String> ids(String... ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			list.add(id);
		}
		return list;
	}
}
