/*
 * Checks other members' profile screens and my own people lists by driving real screens, while
 * setting up accounts and relationships directly through processors. `member` registers an account
 * and fills its profile with uploaded photos. Because each registration becomes the app's session,
 * the members are created before `AppHarness.openTabs` registers the viewer. The `Member`
 * snapshots keep each session usable afterwards. `ask` and `done` run processors and wait for
 * their answer. `settle` advances the main looper in 50 ms steps until a condition holds, failing
 * after 10 s. `untilAnswered` runs a screen's private reload and stops once its answer is queued
 * but not yet handled, so a test can see the list before and after the answer is applied.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;
import com.peldatro.moran.activity.message.ChatActivity;
import com.peldatro.moran.activity.personal.invitelist.OtherPublishedInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.PublishedInviteListActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmInputInfo;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.evaluate.MoEvaluateDatingProcessor;
import com.peldatro.moran.processor.dating.evaluate.MoEvaluateInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.model.MoChatModel;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoFollowListOutputInfo;
import com.peldatro.moran.processor.model.MoAlertUserInfoOutputInfo;
import com.peldatro.moran.processor.model.MoImageUploadOutputInfo;
import com.peldatro.moran.processor.model.MoPersonListOutputInfo;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;
import com.peldatro.moran.processor.model.MoUserDetailInfo;
import com.peldatro.moran.processor.model.MoUserOverviewOutputInfo;
import com.peldatro.moran.processor.social.black.MoAddBlackProcessor;
import com.peldatro.moran.processor.social.follow.MoFollowProcessor;
import com.peldatro.moran.processor.upload.MoImageUploadProcessor;
import com.peldatro.moran.processor.userinfo.alertinfo.MoAlertUserInfoProcessor;
import com.peldatro.moran.processor.userinfo.contact.MoContactModel;
import com.peldatro.moran.processor.userinfo.contact.MoUploadContactListProcessor;
import com.peldatro.moran.processor.userinfo.follow.MoGetFollowListProcessor;
import com.peldatro.moran.processor.userinfo.overview.MoGetOverviewUserInfoProcessor;
import com.peldatro.moran.processor.userinfo.userlist.MoGetBlackListProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Other people's profiles (info, photos, follow, chat, invitations, ratings, contacts, report,
 * invite) and my people lists (followed, fans, met, black list), from the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	/** The seeded member who only chats with the people he follows (the sixth seeded account). */
	private static final long ONLY_FOLLOWED_CHAT_UID = 10006L;

	/**
	 * The application from `AppHarness.setUp`, passed to processors and used to build intents.
	 */
	private Application app;

	/** A member's session and id, kept after the app's session moves on to the next account. */
	private static final class Member {
		/**
		 * Session id used to run processors as this member after the app has moved to another
		 * account.
		 */
		String sid;
		long uid;
	}

	@Before
	public void setUp() {
		app = AppHarness.setUp();
	}

	@Test
	public void profileFromFollowersShowsInfoTagsAndPhotosFullScreen() throws Exception {
		// Two photos and two tags. The profile assertions below count the same numbers.
		Member b = member("乙", "1", "周末爬山", 2, "运动", "电影");
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		// 乙 follows 甲, which puts 乙 in 甲's fans list, where `profileFromFans` finds them.
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);

		assertEquals("周末爬山", text(profile, R.id.tv_sign));
		assertEquals(2, ((LinearLayout) profile.findViewById(R.id.lv_tags)).getChildCount());
		// With two photos, the second avatar slot shows and the third stays hidden.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_head_2).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.iv_head_3).getVisibility());
		// Nobody follows 乙 yet: the only relation is 乙 following 甲.
		assertEquals("被0人关注", text(profile, R.id.tv_followed));
		// The career every `member` sets.
		assertEquals("工程师", text(profile, R.id.textview_job));
		// my own profile is not complete: the detail part stays hidden behind the tip
		assertEquals(View.GONE, profile.findViewById(R.id.personal_detail_layout).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_show_detail).getVisibility());

		// Opening the viewer from the second photo starts it on that page, hence the title "2/2".
		profile.findViewById(R.id.iv_head_2).performClick();
		DetailPictureViewActivity viewer = AppHarness.startNext(profile);
		settle("pages", () -> ((ViewPager) viewer.findViewById(R.id.pager)).getChildCount() == 2);
		assertEquals("2/2", barTitle(viewer));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		settle("pictures shown, without the loading view", () -> pager.getChildAt(0).findViewById(R.id.detail_pager_loading)
				.getVisibility() == View.GONE && pager.getChildAt(1).findViewById(R.id.detail_pager_loading).getVisibility() == View.GONE);
		// Drags from 10% to 80% of the width, left to right, which pages back to the first
		// picture.
		swipe(pager, 0.1f, 0.8f);
		settle("swiped", () -> "1/2".equals(barTitle(viewer)));
		// Equal fractions make a tap. Tapping a picture finishes the viewer.
		swipe(pager.getChildAt(0), 0.5f, 0.5f);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void followRaisesTheirFollowerCount() {
		Member b = member("乙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);
		assertEquals("被0人关注", text(profile, R.id.tv_followed));

		// After the follow toast, the profile is reloaded by hand so the count comes from fresh
		// data: 0 becomes 1.
		profile.findViewById(R.id.bt_follow).performClick();
		settle("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		profile.onRefresh();
		settle("count", () -> "被1人关注".equals(text(profile, R.id.tv_followed)));
	}

	@Test
	public void chatOpensAfterThePermissionCheck() {
		Member b = member("乙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);

		profile.findViewById(R.id.bt_chat).performClick();
		// The chat screen starts only after an asynchronous permission answer, so the test waits
		// for a started intent.
		settle("chat", () -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent chat = next(profile);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		MoChatModel model = chat.getParcelableExtra(PersonalDetailActivity.EXTRA_KEY_USERID);
		// The chat id is "moran" followed by the uid: uid 10002 would give "moran10002".
		assertEquals("moran" + b.uid, model.getEmUid());
		assertEquals("乙", model.getNickName());
	}

	@Test
	public void userWithoutPhotosOpensChatAndRatings() {
		Member b = member("乙", "1", "", 0);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);

		profile.findViewById(R.id.bt_chat).performClick();
		settle("chat", () -> shadowOf(profile).peekNextStartedActivity() != null);
		MoChatModel model = next(profile).getParcelableExtra(PersonalDetailActivity.EXTRA_KEY_USERID);
		// With no photos, the chat model carries an empty image URL.
		assertEquals("", model.getImageUrl());
		profile.findViewById(R.id.rl_comment).performClick();
		CommentActivity ratings = AppHarness.startNext(profile);
		settle("ratings", () -> "暂无评价".equals(text(ratings, R.id.tv_head_real)));

		// tapped before the profile has loaded (it loads 100 ms after opening)
		PersonalDetailActivity early = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent(app, PersonalDetailActivity.class).putExtra("uid", b.uid)).setup().get();
		// The profile was not settled, so its user data is still missing. The tap only toasts an
		// error and starts nothing.
		early.findViewById(R.id.rl_comment).performClick();
		assertEquals("用户信息有误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(early).getNextStartedActivity());
	}

	@Test
	public void chatPermissionAnswers() {
		Member b = member("乙", "1", "", 1);
		// 甲 is registered without opening tabs. `profile` below builds each profile screen
		// directly.
		AppHarness.registerAccount("甲", "0");
		Member a = me();

		// he chats only with the people he follows: 602
		PersonalDetailActivity profile = profile(ONLY_FOLLOWED_CHAT_UID);
		profile.findViewById(R.id.bt_chat).performClick();
		settle("602", () -> "对方只允许TA关注的人和TA私聊".equals(ShadowToast.getTextOfLatestToast()));

		// a user who has black-listed me refuses the chat
		done(l -> new MoAddBlackProcessor(app, l, b.sid, a.uid));
		profile = profile(b.uid);
		profile.findViewById(R.id.bt_chat).performClick();
		settle("refused", () -> "设置聊天权限，目前不能聊天".equals(ShadowToast.getTextOfLatestToast()));

		// any other failure (chatting with myself on my own profile)
		profile = profile(a.uid);
		profile.findViewById(R.id.bt_chat).performClick();
		settle("own", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void profileOpensTheirInvitationsAndSharedContacts() {
		Member b = member("乙", "1", "", 1);
		// 乙 publishes and uploads a contact before 甲 is registered, while 乙 is still the session.
		publish(b, "相约晚餐");
		contacts(b, "13800000077", "王老师");
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);

		profile.findViewById(R.id.rl_friends).performClick();
		// 甲 has uploaded no contacts yet, so no shared contact exists and a toast says so.
		settle("no shared", () -> "您目前和乙没有共同的通讯录好友".equals(ShadowToast.getTextOfLatestToast()));
		// The same phone under 甲's own name. The shared-contact dialog then lists it under 甲's
		// name, "王哥", not 乙's.
		contacts(me(), "13800000077", "王哥");
		profile.findViewById(R.id.rl_friends).performClick();
		settle("shared", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "共同的通讯录好友".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("王哥:13800000077", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

		profile.findViewById(R.id.rl_sent).performClick();
		OtherPublishedInviteListActivity published = AppHarness.startNext(profile);
		// The bar title shows the list's state "发布中" followed by a space.
		assertEquals("发布中 的邀约", barTitle(published));
		ListView list = (ListView) published.findViewById(R.id.lv_publishedinvite);
		settle("published", () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void reportAndBlackList() {
		Member b = member("乙", "1", "", 1);
		Member c = member("丙", "0", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		Member a = me();
		follow(b, a);
		PersonalDetailActivity profile = profileFromFans(tabs);

		((ActionBarActivity) profile).getSupportActionBar().getCustomView().findViewById(R.id.bt_save).performClick();
		AddToBlackListActivity report = AppHarness.startNext(profile);
		report.findViewById(R.id.radio_report_garbage).performClick();
		// Turns on the black-list switch, so submitting both reports and black-lists.
		report.findViewById(R.id.iv_add_to_blackList).performClick();
		report.findViewById(R.id.btn_add_to_black_list).performClick();
		// Two toasts are shown, so `showedToast` checks each was shown at any point, not only the
		// latest one.
		settle("reported and black-listed", () -> ShadowToast.showedToast("举报成功") && ShadowToast.showedToast("拉黑成功"));
		assertTrue(report.isFinishing());
		assertEquals(b.uid, blackList(a).get(0).getUid());

		// without the switch only the report goes out
		Intent intent = new Intent(app, AddToBlackListActivity.class).putExtra("uid", c.uid);
		report = Robolectric.buildActivity(AddToBlackListActivity.class, intent).setup().get();
		report.findViewById(R.id.btn_add_to_black_list).performClick();
		settle("reported", report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// Still only 乙, because 丙 was reported but not black-listed.
		assertEquals(1, blackList(a).size());
	}

	@Test
	public void inviteToOneOfMyInvitationsOrPublishANewOne() {
		Member b = member("乙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		follow(b, me());
		PersonalDetailActivity profile = profileFromFans(tabs);

		// Item 0 of the invite menu lists my published invitations. With none, only a toast
		// appears.
		inviteItem(profile, 0);
		settle("none yet", () -> "您还没有发布中的邀约".equals(ShadowToast.getTextOfLatestToast()));

		publish(me(), "相约午餐");
		inviteItem(profile, 0);
		settle("my invitations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The pick list labels each invitation starting with its type.
		assertTrue(shadowOf(pick).getItems()[0].toString().startsWith("相约午餐"));
		shadowOf(pick).clickOnItem(0);
		settle("sent", () -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// 乙's overview counts the one invitation sent to them.
		assertEquals(1, overview(b).getInvited_person());

		inviteItem(profile, 0);
		settle("my invitations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Sending the same invitation to the same member again is refused.
		settle("twice", () -> "邀请失败，已经邀请过TA了".equals(ShadowToast.getTextOfLatestToast()));

		inviteItem(profile, 1);
		// Item 1 opens the create-invitation screen instead.
		assertEquals(CreateInviteActivity.class.getName(), next(profile).getComponent().getClassName());

		// my own profile, from my published invitations
		Activity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_sent).performClick();
		PublishedInviteListActivity mine = AppHarness.startNext(center);
		ListView list = (ListView) mine.findViewById(R.id.lv_publishedinvite);
		settle("mine", () -> list.getAdapter().getCount() == 1);
		// The avatar in my published-invitation row opens my own profile, titled with my nickname.
		row(list, 0).findViewById(R.id.iv_head_portrait).performClick();
		PersonalDetailActivity own = AppHarness.startNext(mine);
		settle("own profile", () -> "甲".equals(barTitle(own)));
	}

	@Test
	public void followedListUnfollowsAfterConfirm() throws Exception {
		Member b = member("乙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		// Here 甲 follows 乙, so 乙 is in 甲's followed list.
		follow(me(), b);
		Activity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_followed).performClick();
		FollowedListActivity followed = AppHarness.startNext(center);
		ListView list = (ListView) followed.findViewById(R.id.lv_followedlist);
		settle("followed", () -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("乙", text(row, R.id.tv_username));
		row.findViewById(R.id.iv_black_head).performClick();
		// The avatar starts the profile with 乙's uid as the "uid" extra.
		assertEquals(b.uid, next(followed).getLongExtra("uid", 0));

		row.findViewById(R.id.bt_release_followed).performClick();
		// Unfollowing asks for confirmation first. Only the positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle("unfollowed", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// the reload's answer waits for the main thread: until then the rows stay as ListView knows them
		Handler handler = ReflectionHelpers.getField(followed, "mHandler");
		ReflectionHelpers.<Runnable>getField(followed, "mRefresh").run();
		// Polls every 20 ms, up to 500 times (about 10 s), until the reload's ready message is
		// queued.
		for (int i = 0; i < 500 && !handler.hasMessages(FollowedListActivity.MESSAGE_REFRESH_DATA_READY); i++) {
			Thread.sleep(20);
		}
		// The answer is not handled yet, so the adapter still counts the unfollowed row.
		assertEquals(1, list.getAdapter().getCount());
		// After handling, the count is still 1, but now it is the list's single footer: the list
		// is empty.
		settle("empty", () -> list.getAdapter().getCount() == 1 && list.getFooterViewsCount() == 1);
		assertEquals(0, overview(b).getFans());
	}

	@Test
	public void fanIsFollowedBackFromTheFansList() {
		Member b = member("乙", "1", "", 0);
		Member c = member("丙", "1", "", 0);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		Member a = me();
		follow(b, a);
		Activity center = AppHarness.showTab(tabs, 4);
		// The followers count on the personal center opens the fans list.
		center.findViewById(R.id.tv_followed_me_count).performClick();
		FollowedMeListActivity fans = AppHarness.startNext(center);
		ListView list = (ListView) fans.findViewById(R.id.lv_followedlist);
		settle("fans", () -> list.getAdapter().getCount() == 1);
		// On a fans row, this button follows the fan back. A second tap is refused as a duplicate.
		row(list, 0).findViewById(R.id.bt_release_followed).performClick();
		settle("followed back", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		row(list, 0).findViewById(R.id.bt_release_followed).performClick();
		settle("again", () -> "关注失败，已经关注过TA了".equals(ShadowToast.getTextOfLatestToast()));

		// a second fan: the reload's answer waits for the main thread, as ListView knows the rows
		follow(c, a);
		// 2 is the message id the fans screen queues when its reload answer is ready.
		untilAnswered(fans, "mRefresh", 2);
		assertEquals(1, list.getAdapter().getCount());
		settle("two fans", () -> list.getAdapter().getCount() == 2);

		// 甲's follow list now starts with 乙, and 乙 has one fan.
		assertEquals(b.uid, this.<MoFollowListOutputInfo>ask(l -> new MoGetFollowListProcessor(app, l, a.sid)).getData().get(0).getUid());
		assertEquals(1, overview(b).getFans());
	}

	@Test
	public void metListShowsBothRatingsAndOpensRating() {
		Member c = member("丙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		Member a = me();
		String did = publish(a, "相约晚餐");
		done(l -> new MoApplyDatingProcessor(app, l, c.sid, did));
		MoConfirmInputInfo confirm = new MoConfirmInputInfo();
		confirm.setDid(did);
		confirm.setType("apply");
		confirm.setUid(c.uid);
		// 甲 confirms 丙's application, which makes them a met pair. `AppHarness.bind` wraps the
		// listener for this processor.
		done(l -> new MoConfirmDatingProcessor(app, AppHarness.bind(l), a.sid, confirm));
		// 甲 rates 丙: broke 0, real image 1, one tag. Next, 丙 rates 甲: broke 1, real image 1, two
		// tags.
		rate(a, c, 0, 1, "幽默");
		rate(c, a, 1, 1, "靠谱", "准时");

		Activity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_met).performClick();
		MetListActivity met = AppHarness.startNext(center);
		ListView list = (ListView) met.findViewById(R.id.lv_metlist);
		settle("met", () -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("丙", text(row, R.id.tv_username));
		// "tome" shows 丙's rating of me (broke 1, so "爽约", with 2 tags). "tota" shows mine of 丙
		// (broke 0, so "准时赴约", with 1 tag).
		assertEquals("爽约", text(row, R.id.tv_invite_joined_tome));
		assertEquals("准时赴约", text(row, R.id.tv_invite_joined_tota));
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.lv_impression_buttons_tome)).getChildCount());
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.lv_impression_buttons_tota)).getChildCount());
		row.findViewById(R.id.bt_edit_comment).performClick();
		Intent rate = next(met);
		// The rating editor is the message package's `CommentActivity`, not this package's ratings
		// summary.
		assertEquals(com.peldatro.moran.activity.message.CommentActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(c.uid, rate.getLongExtra("extra_userid", 0));

		// their ratings summary, from their profile
		row.findViewById(R.id.iv_head_portrait).performClick();
		PersonalDetailActivity profile = AppHarness.startNext(met);
		settle("profile", () -> "丙".equals(barTitle(profile)));
		profile.findViewById(R.id.rl_comment).performClick();
		CommentActivity ratings = AppHarness.startNext(profile);
		// 丙's summary comes from 甲's rating: 0 missed appointments, real image "是", one tag.
		settle("ratings", () -> "0次".equals(text(ratings, R.id.tv_ungo_times_real)));
		assertEquals("是", text(ratings, R.id.tv_head_real));
		assertEquals(1, ((LinearLayout) ratings.findViewById(R.id.lv_tags)).getChildCount());
	}

	@Test
	public void blackListOpensProfileAndRemoves() {
		Member b = member("乙", "1", "", 1);
		MainTabActivity tabs = AppHarness.openTabs("甲", "0");
		Member a = me();
		// 甲 black-lists 乙 before any screen opens, so the list loads with one row.
		done(l -> new MoAddBlackProcessor(app, l, a.sid, b.uid));
		Activity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = AppHarness.startNext(center);
		setting.findViewById(R.id.rl_black_list).performClick();
		BlackListActivity black = AppHarness.startNext(setting);
		ListView list = (ListView) black.findViewById(R.id.lv_blacklist);
		settle("black list", () -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("乙", text(row, R.id.tv_username));
		row.findViewById(R.id.iv_black_head).performClick();
		assertEquals(b.uid, next(black).getLongExtra("uid", 0));

		row.findViewById(R.id.bt_release_black).performClick();
		settle("removed", () -> "黑名单已解除".equals(ShadowToast.getTextOfLatestToast()));
		// This list shows no footer, so empty means a count of 0.
		settle("empty", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, blackList(a).size());

		// black-listed again: the reload's answer waits for the main thread, as ListView knows the rows
		done(l -> new MoAddBlackProcessor(app, l, a.sid, b.uid));
		// Re-adds 乙, then catches the reload answer while queued. The list stays at 0 until it is
		// handled.
		untilAnswered(black, "mRefresh", 2);
		assertEquals(0, list.getAdapter().getCount());
		settle("again", () -> list.getAdapter().getCount() == 1);

		// a failed reload stops the spinner with a notice
		AuthManager.get().getAuthInfo().setSessionId("expired");
		black.onRefresh();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) black.findViewById(R.id.swipe_refresh_widget);
		settle("failed", () -> !swipe.isRefreshing() && app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// A failed reload keeps the rows already shown.
		assertEquals(1, list.getAdapter().getCount());
	}

	// ------------------------------------------------------------ helpers

	/** Tab 4, the users who follow me, the first one's avatar: their profile, loaded. */
	private PersonalDetailActivity profileFromFans(MainTabActivity tabs) {
		Activity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.tv_followed_me_count).performClick();
		FollowedMeListActivity fans = AppHarness.startNext(center);
		ListView list = (ListView) fans.findViewById(R.id.lv_followedlist);
		// Assumes exactly one fan, so row 0 is the member just set up to follow.
		settle("fans", () -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.iv_black_head).performClick();
		PersonalDetailActivity profile = AppHarness.startNext(fans);
		// The bar title stays empty until the profile has loaded.
		settle("profile", () -> !"".equals(barTitle(profile)));
		return profile;
	}

	private PersonalDetailActivity profile(long uid) {
		// Opens a profile directly by uid, without going through the lists.
		Intent intent = new Intent(app, PersonalDetailActivity.class).putExtra("uid", uid);
		PersonalDetailActivity profile = Robolectric.buildActivity(PersonalDetailActivity.class, intent).setup().get();
		settle("profile", () -> !"".equals(barTitle(profile)));
		return profile;
	}

	private void inviteItem(PersonalDetailActivity profile, int item) {
		// Cleared first so the latest dialog is the invite menu. It is cleared again after
		// reading, so a later wait on `getLatestAlertDialog` sees only a dialog that the chosen
		// item opens.
		ShadowAlertDialog.reset();
		profile.findViewById(R.id.bt_invite).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		shadowOf(dialog).clickOnItem(item);
	}

	/** A fresh account with a signature, photos and tags; the app's session moves on later. */
	private Member member(String nick, String sex, String signature, int photos, String... tags) {
		AppHarness.registerAccount(nick, sex);
		// Snapshotted right after registering, while this account is still the session.
		Member m = me();
		MoUserDetailInfo detail = new MoUserDetailInfo();
		MoUserDetailInfo.UserInfo info = new MoUserDetailInfo.UserInfo();
		info.setNickname(nick);
		info.setSignature(signature);
		info.setCareer("工程师");
		info.setTags(Arrays.asList(tags));
		List<MoUserDetailInfo.UserImage> images = new ArrayList<MoUserDetailInfo.UserImage>();
		for (int i = 0; i < photos; i++) {
			MoUserDetailInfo.UserImage image = detail.new UserImage();
			// Uploads a fresh generated JPEG for each photo and stores the returned image id in
			// the profile.
			image.setId(this.<MoImageUploadOutputInfo>ask(l -> new MoImageUploadProcessor(app, l, m.sid, photo())).getData().getImage_id());
			images.add(image);
		}
		info.setImages(images);
		this.<MoAlertUserInfoOutputInfo>ask(l -> new MoAlertUserInfoProcessor(app, l, m.sid, false, info));
		return m;
	}

	private Member me() {
		AuthInfo info = AuthManager.get().getAuthInfo();
		Member m = new Member();
		m.sid = info.getSessionId();
		m.uid = info.getUid();
		return m;
	}

	/**
	 * An 8×8 JPEG at quality 90 in a temp file that is removed when the JVM exits. Any I/O error
	 * fails the test.
	 */
	private File photo() {
		try {
			File file = File.createTempFile("photo", ".jpg");
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * `who` follows `whom`, using `who`'s session.
	 */
	private void follow(Member who, Member whom) {
		done(l -> new MoFollowProcessor(app, l, who.sid, whom.uid));
	}

	/** Publishes an invitation as the member; returns its id. */
	private String publish(Member m, String type) {
		MoPublishDatingInputInfo info = new MoPublishDatingInputInfo();
		info.setCity("北京市");
		info.setBusiness("测试餐厅");
		info.setType(type);
		// The expiry in seconds: 3 × 24 × 3600 = 259200, that is three days.
		info.setExpire(3 * 24 * 3600);
		this.<MoPublishDatingOutputInfo>ask(l -> new MoPublishDatingProcessor(app, l, m.sid, info));
		List<MoDatingListOutputInfo.DataModel> mine = this.<MoDatingListOutputInfo>ask(
				l -> new MoPublishedDatingListProcessor(app, l, m.sid)).getData();
		// Takes the first entry of the member's published list as the new invitation. The tests
		// publish once per member.
		return mine.get(0).getDid();
	}

	private void contacts(Member m, String phone, String name) {
		MoContactModel contact = new MoContactModel();
		contact.setPhone(phone);
		contact.setDn(name);
		// Uploads a one-entry contact list: the phone plus the display name stored for it.
		done(l -> new MoUploadContactListProcessor(app, l, m.sid, Collections.singletonList(contact)));
	}

	private void rate(Member from, Member to, int broke, int real, String... tags) {
		MoEvaluateInputInfo info = new MoEvaluateInputInfo();
		info.setUid(to.uid);
		// `broke` and `real` go straight into the rating. The met list shows broke 1 as "爽约" and
		// broke 0 as "准时赴约".
		info.setBroke(broke);
		info.setReal_image(real);
		info.setTags(Arrays.asList(tags));
		done(l -> new MoEvaluateDatingProcessor(app, l, from.sid, info));
	}

	private List<MoPersonListOutputInfo.MoUserModel> blackList(Member m) {
		return this.<MoPersonListOutputInfo>ask(l -> new MoGetBlackListProcessor(app, l, m.sid)).getData();
	}

	private MoUserOverviewOutputInfo.OverviewData overview(Member m) {
		return this.<MoUserOverviewOutputInfo>ask(l -> new MoGetOverviewUserInfoProcessor(app, l, m.sid)).getData();
	}

	/** Runs a processor as the screens do and returns its answer; an error answer fails the test. */
	@SuppressWarnings("unchecked")
	private <T> T ask(Function<IMoSyncRequestListener<T>, AbstractMoNetTaskProcessor> build) {
		// Holds the answer or an `AssertionError`, and null while waiting. A success carrying null
		// data looks like no answer and ends in the 10 s timeout.
		final AtomicReference<Object> result = new AtomicReference<Object>();
		build.apply(new IMoSyncRequestListener<T>() {
			@Override
			public void onSuccess(T data) {
				result.set(data);
			}

			@Override
			public void onFailed(int errorCode, String message) {
				result.set(new AssertionError(errorCode + " " + message));
			}
		}).process();
		settle("answer", () -> result.get() != null);
		// Rethrown on the test thread, since the listener may run elsewhere.
		if (result.get() instanceof AssertionError) {
			throw (AssertionError) result.get();
		}
		return (T) result.get();
	}

	private void done(Function<IMoSimpleRequestListener, AbstractMoNetTaskProcessor> build) {
		// Adapts the simple listener to `ask`: success reports "ok", so the result is non-null and
		// the wait ends.
		this.<Object>ask(l -> build.apply(new IMoSimpleRequestListener() {
			@Override
			public void onSuccess() {
				l.onSuccess("ok");
			}

			@Override
			public void onFailed(int errorCode, String message) {
				l.onFailed(errorCode, message);
			}
		}));
	}

	/** Runs the main looper, its clock included (the screens post delayed loads), until the condition holds. */
	private static void settle(String what, BooleanSupplier condition) {
		// The deadline uses the wall clock, because the looper's clock is advanced artificially.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advances the main looper and its clock by 50 ms, so delayed posts also run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// Gives background threads time to deliver their answers between looper steps.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the screen's load on the main thread, and waits for its answer to be queued there (not handled). */
	private static void untilAnswered(Activity screen, String load, int what) {
		// Private fields read by reflection. `what` is the message id the screen queues when its
		// data is ready.
		Handler handler = ReflectionHelpers.getField(screen, "mHandler");
		ReflectionHelpers.<Runnable>getField(screen, load).run();
		AppHarness.waitQueued(load, () -> handler.hasMessages(what));
	}

	private static Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with "nothing started" rather than returning null.
		assertNotNull("nothing started", intent);
		return intent;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String barTitle(Activity activity) {
		// These screens show their title in a custom action bar view.
		View bar = ((ActionBarActivity) activity).getSupportActionBar().getCustomView();
		return ((TextView) bar.findViewById(R.id.title)).getText().toString();
	}

	/** A finger from one point to another across the view, by fractions of its width (equal: a tap). */
	private static void swipe(View view, float fromX, float toX) {
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * fromX, y, 0));
		// Five moves, 10 ms apart, when the fractions differ. At width 100, 0.1 to 0.8 moves
		// through x = 24, 38, 52, 66, 80.
		for (int i = 1; i <= 5 && fromX != toX; i++) {
			float x = view.getWidth() * (fromX + (toX - fromX) * i / 5);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up event comes at t + 60, after the last move, at the target point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, view.getWidth() * toX, y, 0));
	}
}
