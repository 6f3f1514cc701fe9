/*
 * Checks the message centre on tab 2 with two members: one signs in through the tabs, while
 * another acts through processors under his own session, and the pushes this causes fill the
 * notification and dating lists. The long test follows the unread dots from the tab down to each
 * row and checks where every row and header part leads; the two short tests each check a single
 * dating message. The private helpers find a fragment's list inside MessageActivity, build a row
 * from the adapter, perform an item click and read a TextView's text.
 */
package com.peldatro.moran.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.fragment.message.DatingMessageFragment;
import com.peldatro.moran.fragment.message.NotificationFragment;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.invite.MoInviteDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyInputInfo;
import com.peldatro.moran.processor.model.MoOtherUserDetailInfo;
import com.peldatro.moran.processor.social.follow.MoFollowProcessor;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetOtherUserInfoProcessor;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The message centre on tab 2, filled by the pushes that the push service brings when another
 * member, on his own phone, acts through the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	/**
	 * Application from AppHarness.setUp, handed to each processor.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	/**
	 * Another member applies to my invitation, replies to it, follows me and opens my profile
	 * before I ever show tab 2: its dot lights, and the lists show it all, newest first and
	 * unread. Each row opens its target and stops counting once read, long press deletes, the
	 * headers open the applicants, the invitation and the visitors, and the tab dot goes when
	 * nothing is unread.
	 */
	@Test
	public void anotherMembersActionsFillTheMessageCentre() {
		// The other member is registered before openTabs, so AuthManager then holds the member the
		// tabs were opened for.
		AuthInfo other = AppHarness.member("阿乙", "1");
		MainTabActivity tabs = AppHarness.openTabs("消息中心", "0");
		AuthInfo me = AuthManager.get().getAuthInfo();
		// The new-message dot of tab 2, kept so the test can check it is lit before the tab is
		// shown and gone at the end.
		View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_new_tips);
		String did = AppHarness.publish(me.getSessionId(), "周末吃火锅");
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(mApp, l, other.getSessionId(), did).process());
		MoReplyInputInfo reply = new MoReplyInputInfo();
		reply.setDid(did);
		reply.setContent("几点见？");
		AppHarness.succeed("reply", l -> new MoReplyDatingProcessor(mApp, l, other.getSessionId(), reply).process());
		AppHarness.succeed("follow", l -> new MoFollowProcessor(mApp, l, other.getSessionId(), me.getUid()).process());
		// The answer, the other user's details, is discarded; the request is made only for the
		// visit push it causes.
		AppHarness.<MoOtherUserDetailInfo>answer("visit", l -> new MoGetOtherUserInfoProcessor(mApp, l, other.getSessionId(), me.getUid()).process());
		// The visit is the last action, so the test waits for it to show in
		// NotificationInfoDao.getRecNotificationList() before checking the dot.
		AppHarness.waitFor("the visit's push", () -> !NotificationInfoDao.getInstance(mApp).getRecNotificationList().isEmpty());
		assertEquals(View.VISIBLE, dot.getVisibility());

		MessageActivity messages = AppHarness.showTab(tabs, 2);
		ListView notifications = list(messages, NotificationFragment.class);
		// Three rows, newest first: the visit, the follow by 阿乙, and the welcome message at the
		// bottom.
		assertEquals(3, notifications.getCount());
		View visitors = row(notifications, 0);
		assertEquals("阿乙浏览过你的资料", text(visitors, R.id.tv_subTitle));
		assertEquals(View.VISIBLE, visitors.findViewById(R.id.tv_unread_count).getVisibility());
		assertEquals("阿乙", text(row(notifications, 1), R.id.tv_title));
		assertEquals(View.VISIBLE, row(notifications, 1).findViewById(R.id.tv_unread_count).getVisibility());
		assertEquals(messages.getString(R.string.welcome_info), text(row(notifications, 2), R.id.tv_subTitle));
		ListView dating = list(messages, DatingMessageFragment.class);
		// Row 0 of the dating list is a header with two parts, a manager line for applications and
		// a recent line for replies.
		View header = row(dating, 0);
		assertEquals("阿乙报名了您的邀约", text(header, R.id.tv_subTitle_manager));
		assertEquals(View.VISIBLE, header.findViewById(R.id.tv_unread_count_manager).getVisibility());
		assertEquals("阿乙:几点见？", text(header, R.id.tv_subTitle_recent));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.iv_segment_dating_tips).getVisibility());

		messages.findViewById(R.id.rl_segment_notification).performClick();
		// Clicking the follow row opens the follower's profile by uid and marks the row read.
		click(notifications, 1);
		Intent profile = shadowOf(messages).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.getUid(), profile.getLongExtra("uid", 0));
		// A read row hides its count as INVISIBLE, not GONE, and the assertion checks that exact
		// value.
		assertEquals(View.INVISIBLE, row(notifications, 1).findViewById(R.id.tv_unread_count).getVisibility());
		// The welcome row opens the personal settings.
		click(notifications, 2);
		assertEquals(PersonalSettingActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		// The long press goes straight to the listener, on the welcome row at position 2.
		notifications.getOnItemLongClickListener().onItemLongClick(notifications, row(notifications, 2), 2, 2);
		AppHarness.waitFor("delete dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the dialog deletes the row, so the list then holds only the visit and the
		// follow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor("deleted", () -> notifications.getCount() == 2);
		// The segment dot stays because the visit row is still unread.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.iv_segment_notification_tips).getVisibility());
		// The visit row is clicked as a view rather than as a list item; it opens the visitor
		// list, and reading it is expected to hide the segment dot.
		row(notifications, 0).performClick();
		RecentViewListActivity visitorList = AppHarness.startNext(messages);
		AppHarness.waitFor("visitor read", () -> messages.findViewById(R.id.iv_segment_notification_tips)
				.getVisibility() == View.GONE);
		ListView visitorRows = (ListView) visitorList.findViewById(R.id.lv_enrolllist);
		assertEquals("阿乙", text(row(visitorRows, 0), R.id.tv_username));
		click(visitorRows, 0);
		PersonalDetailActivity visitor = AppHarness.startNext(visitorList);
		// Advances the main looper by 100 ms so the profile screen's posted work can run before
		// the nickname is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView nickname = (TextView) visitor.getSupportActionBar().getCustomView().findViewById(R.id.title);
		AppHarness.waitFor("visitor's profile", () -> "阿乙".equals(nickname.getText().toString()));

		messages.findViewById(R.id.rl_segment_dating).performClick();
		// The manager part of the header opens the invitation's applicant list under
		// EXTRA_DATE_ID.
		row(dating, 0).findViewById(R.id.ll_manager).performClick();
		Intent applicants = shadowOf(messages).getNextStartedActivity();
		assertEquals(EnrollListActivity.class.getName(), applicants.getComponent().getClassName());
		assertEquals(did, applicants.getStringExtra("EXTRA_DATE_ID"));
		// The recent part opens the invitation itself under EXTRA_DINNER_ID.
		row(dating, 0).findViewById(R.id.ll_recent).performClick();
		Intent invitation = shadowOf(messages).getNextStartedActivity();
		assertEquals(DinnerDetailActivity.class.getName(), invitation.getComponent().getClassName());
		assertEquals(did, invitation.getStringExtra("EXTRA_DINNER_ID"));
		// Once both header parts have been opened nothing is unread, so the tab dot and the dating
		// segment dot are both expected to go.
		AppHarness.waitFor("tab dot gone", () -> dot.getVisibility() == View.GONE);
		assertEquals(View.GONE, messages.findViewById(R.id.iv_segment_dating_tips).getVisibility());
	}

	/** An invitation from another member reaches the invited member as a dating message. */
	@Test
	public void anInvitationReachesTheInvitedMember() {
		// The inviter publishes and invites without a screen; only the invited member has tabs.
		AuthInfo inviter = AppHarness.member("邀请人", "0");
		String did = AppHarness.publish(inviter.getSessionId(), "一起吃饭");
		MainTabActivity tabs = AppHarness.openTabs("受邀人", "1");
		long me = AuthManager.get().getAuthInfo().getUid();
		AppHarness.succeed("invite", l -> new MoInviteDatingProcessor(mApp, l, inviter.getSessionId(), did, me).process());

		ListView dating = datingMessages(tabs);
		// Two rows: the header plus the invitation.
		AppHarness.waitFor("the invitation", () -> dating.getCount() == 2);
		assertEquals("邀请人", text(row(dating, 1), R.id.tv_title));
		assertEquals("邀请您参加Ta的邀约", text(row(dating, 1), R.id.tv_subTitle));
	}

	/** The member I invited applies: the dating message opens the must-read before the date. */
	@Test
	public void anInvitedMembersApplicationOpensTheMustRead() {
		AuthInfo guest = AppHarness.member("应邀者", "0");
		MainTabActivity tabs = AppHarness.openTabs("邀约者", "1");
		String sid = AuthManager.get().getAuthInfo().getSessionId();
		String did = AppHarness.publish(sid, "一起吃饭");
		// The signed-in member invites the guest to his own invitation, and only then does the
		// guest apply to it.
		AppHarness.succeed("invite", l -> new MoInviteDatingProcessor(mApp, l, sid, did, guest.getUid()).process());
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(mApp, l, guest.getSessionId(), did).process());

		ListView dating = datingMessages(tabs);
		AppHarness.waitFor("the application", () -> dating.getCount() == 2);
		assertEquals("已接受您的邀约邀请", text(row(dating, 1), R.id.tv_subTitle));
		// The row opens the must-read screen, started from the activity behind the current tab.
		click(dating, 1);
		MessageActivity messages = (MessageActivity) tabs.getCurrentActivity();
		FuyuebiduActivity mustRead = AppHarness.startNext(messages);
		ViewGroup page = (ViewGroup) mustRead.findViewById(R.id.ll_summary).getParent();
		// The last child of the page that holds ll_summary is clicked and is expected to close the
		// screen.
		page.getChildAt(page.getChildCount() - 1).performClick();
		assertTrue(mustRead.isFinishing());
	}

	/** The dating messages of tab 2, shown. */
	private static ListView datingMessages(MainTabActivity tabs) {
		// The dating segment is selected before its list is looked up.
		MessageActivity messages = AppHarness.showTab(tabs, 2);
		messages.findViewById(R.id.rl_segment_dating).performClick();
		return list(messages, DatingMessageFragment.class);
	}

	/**
	 * Both message fragments use the id lv_notification for their list, so the fragment class
	 * decides which list is returned; a missing fragment fails the test.
	 */
	private static ListView list(Activity activity, Class<? extends Fragment> cls) {
		for (Fragment fragment : ((MessageActivity) activity).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.lv_notification);
			}
		}
		throw new AssertionError("no " + cls);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call, so rows read after
		// a click or a delete show the current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position is passed as the item id as well.
		list.performItemClick(row(list, position), position, position);
		AppHarness.waitFor("click", () -> true);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
