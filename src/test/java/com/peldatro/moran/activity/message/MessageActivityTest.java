package com.peldatro.moran.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.activity.personal.EnrollListActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.activity.personal.PersonalSettingActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.fragment.message.DatingMessageFragment;
import com.peldatro.moran.fragment.message.NotificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Pushes reaching the message lists, and the message centre on tab 2. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private long mNow;

	@Before
	public void setUp() {
		AppHarness.setUp();
		mNow = System.currentTimeMillis();
	}

	/** Pushes that arrive before the message tab was ever shown light its dot and fill both lists. */
	@Test
	public void pushesReachTheListsAndTheTabDot() {
		MainTabActivity tabs = AppHarness.openTabs("推送", "0");
		View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_new_tips);
		assertEquals(View.GONE, dot.getVisibility());

		assertTrue(JPushInterface.deliverNotification(alias(), "p1", "有人关注了你", payload("p1", 108, 60,
				"\"nickName\":\"阿杰\",\"userId\":\"10002\",\"userSex\":1,\"imageUrl\":\"\"")));
		assertTrue(JPushInterface.deliverMessage(alias(), "p2", "报名", payload("p2", 201, 30,
				"\"nickName\":\"佳佳\",\"userId\":\"10003\",\"dating\":\"2\",\"extra\":\"午餐\"")));
		AppHarness.waitFor("tab dot", () -> dot.getVisibility() == View.VISIBLE);

		MessageActivity messages = AppHarness.showTab(tabs, 2);
		ListView notifications = list(messages, NotificationFragment.class);
		assertEquals(2, notifications.getCount());
		assertEquals("阿杰", text(row(notifications, 1), R.id.tv_title));
		ListView dating = list(messages, DatingMessageFragment.class);
		View header = row(dating, 0);
		assertEquals("佳佳报名了您的邀约", text(header, R.id.tv_subTitle_manager));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.iv_segment_notification_tips).getVisibility());
	}

	/**
	 * With the message centre open: rows newest first, each opens its target by type and stops
	 * counting once read, long press deletes, the headers open the applicants and the replies, and
	 * the tab dot goes when nothing is unread.
	 */
	@Test
	public void rowsOpenTheirTargetsReadRowsStopCountingLongPressDeletes() {
		MainTabActivity tabs = AppHarness.openTabs("消息中心", "1");
		View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_new_tips);
		MessageActivity messages = AppHarness.showTab(tabs, 2);
		JPushInterface.deliverNotification(alias(), "a", "", payload("a", 108, 300,
				"\"nickName\":\"阿杰\",\"userId\":\"10002\",\"userSex\":1,\"imageUrl\":\"\""));
		JPushInterface.deliverNotification(alias(), "b", "", payload("b", 101, 100, ""));
		JPushInterface.deliverNotification(alias(), "c", "", payload("c", 105, 200, ""));
		JPushInterface.deliverNotification(alias(), "d", "", payload("d", 202, 100,
				"\"nickName\":\"小雨\",\"userId\":\"10001\",\"dating\":\"1\",\"imageUrl\":\"\""));
		JPushInterface.deliverNotification(alias(), "e", "", payload("e", 201, 100,
				"\"nickName\":\"大伟\",\"userId\":\"10004\",\"dating\":\"1\",\"extra\":\"晚餐\""));
		JPushInterface.deliverNotification(alias(), "f", "", payload("f", 203, 100,
				"\"nickName\":\"佳佳\",\"userId\":\"10003\",\"dating\":\"1\",\"extra\":\"我也想去！\""));
		JPushInterface.deliverNotification(alias(), "g", "", payload("g", 206, 50,
				"\"nickName\":\"老周\",\"userId\":\"10006\",\"imageUrl\":\"\""));
		ListView notifications = list(messages, NotificationFragment.class);
		AppHarness.waitFor("notifications", () -> notifications.getCount() == 4);
		assertEquals(View.VISIBLE, dot.getVisibility());

		messages.findViewById(R.id.rl_segment_notification).performClick();
		// newest first: 101 (100 s ago), 105, 108 (300 s ago)
		assertEquals(messages.getString(R.string.welcome_info), text(row(notifications, 1), R.id.tv_subTitle));
		assertEquals("阿杰", text(row(notifications, 3), R.id.tv_title));
		click(notifications, 3);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(10002L, detail.getLongExtra("uid", 0));
		assertEquals(View.INVISIBLE, row(notifications, 3).findViewById(R.id.tv_unread_count).getVisibility());
		click(notifications, 1);
		assertEquals(PersonalSettingActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.iv_segment_notification_tips).getVisibility());
		notifications.getOnItemLongClickListener().onItemLongClick(notifications, row(notifications, 2), 2, 2);
		AppHarness.waitFor("delete dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor("deleted", () -> notifications.getCount() == 3);
		assertEquals(View.GONE, messages.findViewById(R.id.iv_segment_notification_tips).getVisibility());

		messages.findViewById(R.id.rl_segment_dating).performClick();
		ListView dating = list(messages, DatingMessageFragment.class);
		// the accepted invitation opens the must-read before the date
		click(dating, 1);
		FuyuebiduActivity mustRead = AppHarness.startNext(messages);
		ViewGroup page = (ViewGroup) mustRead.findViewById(R.id.ll_summary).getParent();
		page.getChildAt(page.getChildCount() - 1).performClick();
		assertTrue(mustRead.isFinishing());
		click(dating, 2);
		Intent dinner = shadowOf(messages).getNextStartedActivity();
		assertEquals(DinnerDetailActivity.class.getName(), dinner.getComponent().getClassName());
		assertEquals("1", dinner.getStringExtra("EXTRA_DINNER_ID"));
		View header = row(dating, 0);
		assertEquals("佳佳:我也想去！", text(header, R.id.tv_subTitle_recent));
		header.findViewById(R.id.ll_manager).performClick();
		Intent applicants = shadowOf(messages).getNextStartedActivity();
		assertEquals(EnrollListActivity.class.getName(), applicants.getComponent().getClassName());
		assertEquals("1", applicants.getStringExtra("EXTRA_DATE_ID"));
		row(dating, 0).findViewById(R.id.ll_recent).performClick();
		assertEquals(DinnerDetailActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		AppHarness.waitFor("tab dot gone", () -> dot.getVisibility() == View.GONE);
		assertEquals(View.GONE, messages.findViewById(R.id.iv_segment_dating_tips).getVisibility());
	}

	/** The visitors header opens the recent visitors, whose rows open the visitor's profile. */
	@Test
	public void recentVisitorsOpenTheVisitorsProfile() {
		MainTabActivity tabs = AppHarness.openTabs("访客", "0");
		JPushInterface.deliverNotification(alias(), "v", "", payload("v", 106, 10,
				"\"nickName\":\"阿杰\",\"userId\":\"10002\",\"userSex\":1,\"imageUrl\":\"\""));
		MessageActivity messages = AppHarness.showTab(tabs, 2);
		messages.findViewById(R.id.rl_segment_notification).performClick();
		ListView notifications = list(messages, NotificationFragment.class);
		View header = row(notifications, 0);
		assertEquals("阿杰浏览过你的资料", text(header, R.id.tv_subTitle));
		assertEquals(View.VISIBLE, header.findViewById(R.id.tv_unread_count).getVisibility());
		header.performClick();
		RecentViewListActivity visitors = AppHarness.startNext(messages);
		AppHarness.waitFor("visitor read", () -> messages.findViewById(R.id.iv_segment_notification_tips)
				.getVisibility() == View.GONE);

		ListView list = (ListView) visitors.findViewById(R.id.lv_enrolllist);
		assertEquals("阿杰", text(row(list, 0), R.id.tv_username));
		click(list, 0);
		PersonalDetailActivity profile = AppHarness.startNext(visitors);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView nickname = (TextView) profile.getSupportActionBar().getCustomView().findViewById(R.id.title);
		AppHarness.waitFor("visitor's profile", () -> "阿杰".equals(nickname.getText().toString()));
	}

	private static String alias() {
		return AuthManager.get().getAuthInfo().getPush();
	}

	/** The extras JSON of a push of this type, sent secondsAgo. */
	private String payload(String id, int type, int secondsAgo, String fields) {
		return "{\"id\":\"" + id + "\",\"type\":" + type + ",\"timeStamp\":\"" + (mNow - secondsAgo * 1000L) + "\""
				+ (fields.isEmpty() ? "" : "," + fields) + "}";
	}

	private static ListView list(Activity activity, Class<? extends Fragment> cls) {
		for (Fragment fragment : ((MessageActivity) activity).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.lv_notification);
			}
		}
		throw new AssertionError("no " + cls);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		AppHarness.waitFor("click", () -> true);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
