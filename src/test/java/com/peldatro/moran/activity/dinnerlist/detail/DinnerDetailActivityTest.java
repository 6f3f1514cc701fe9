/*
 * Drives the invitation detail screen end to end against the harness's server. Each test has
 * members publish an invitation and reply to it in a city used by that test alone, then opens the
 * detail screen from the list row or by the invitation's id. `setUp` writes the fresh city into
 * the location property, and `tearDown` rebuilds the harness location from `AppHarness.LOCATION`.
 * `publishAs` must run first, because it records the owner's uid and session, which `replyAs`,
 * `latestDid` and the profile check rely on. The reply list has a header at position 0 and
 * sometimes a load-more footer, so the helpers offset positions and counts by both.
 */
package com.peldatro.moran.activity.dinnerlist.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.DinnerListActivity;
import com.peldatro.moran.activity.dinnerlist.create.BusinessdetailActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyInputInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;
import com.peldatro.moran.processor.model.Reply;
import com.peldatro.moran.processor.userinfo.contact.MoContactModel;
import com.peldatro.moran.processor.userinfo.contact.MoUploadContactListProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** An invitation's detail screen: header, replies and their actions, and signing up to it. */
@RunWith(RobolectricTestRunner.class)
public class DinnerDetailActivityTest {
	/**
	 * Written as the url inside the invitation's detail JSON; the restaurant page check expects
	 * the web view to load exactly this value.
	 */
	private static final String SHOP = "http://app-server.example/shop/3";
	/**
	 * Static, so each test in the same run adds a larger number to its city, even when the
	 * `nanoTime` remainders happen to match.
	 */
	private static int sCity;

	/**
	 * Set in `setUp` and used by `publishAs`, so the only invitation in that city is this test's
	 * own.
	 */
	private String mCity;
	private long mOwner;
	private String mOwnerSid;
	/**
	 * Assigned by `openListAs`; `openFromRow` taps rows in it, so `openListAs` must come first.
	 */
	private DinnerListActivity mList;

	@Before
	public void setUp() {
		AppHarness.setUp();
		// For example, the third test with a `nanoTime` remainder of 12345 gets "详情" + 3 + 12345 +
		// "市", which is "详情312345市".
		mCity = "详情" + (++sCity) + System.nanoTime() % 100000 + "市";
		// Same four comma-separated fields, latitude, longitude, city and district, that
		// `tearDown` splits back out of `AppHarness.LOCATION`.
		System.setProperty("moran.location", "39.915,116.404," + mCity + ",东区");
		// Drops the location the manager holds. `tearDown` later sets one built from the harness's
		// property.
		MoLocationManager.get().setLocation(null);
	}

	/** Leaves the harness's location (not this test's own city) to the tests that follow. */
	@After
	public void tearDown() {
		System.setProperty("moran.location", AppHarness.LOCATION);
		// Index 0 is latitude, 1 longitude, 2 city and 3 district, matching the order `setUp`
		// writes.
		String[] parts = AppHarness.LOCATION.split(",");
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(parts[0]));
		location.setLongitude(Double.parseDouble(parts[1]));
		location.setCity(parts[2]);
		location.setDistrict(parts[3]);
		MoLocationManager.get().setLocation(location);
	}

	@Test
	public void detailFromListRowShowsHeaderRepliesAndTheirActions() {
		// The owner and the viewer registered in `openListAs` both upload the same contact phone,
		// which gives them the shared contact that the header shows later.
		publishAs("请客的", "13800000077");
		// A count of 1 keeps the content unsuffixed, so the quote later reads exactly "我也去".
		long replier = replyAs("回复者", "我也去", 1);
		openListAs("13800000077");
		// Favourite from the list row: its count goes up.
		ListView list = (ListView) mList.findViewById(R.id.dinner_list);
		// Position 1 is the invitation, since position 0 of the list holds the slider header.
		list.getAdapter().getView(1, null, list).findViewById(R.id.invitelist_iv_shoucang_big).performClick();
		// The row view is rebuilt from the adapter on each poll, so the wait sees the updated
		// count.
		AppHarness.waitFor("row favourite",
				() -> "1".equals(textOf(list.getAdapter().getView(1, null, list), R.id.invitelist_bt_shoucang)));
		DinnerDetailActivity detail = openFromRow();
		ListView replies = replies(detail);
		// One reply, the replier's.
		AppHarness.waitFor("replies", () -> replyCount(detail) == 1);
		View header = header(detail);
		assertEquals("请客的", textOf(header, R.id.invitelist_tv_nickname));
		// The favourite added from the list row is carried into the detail header.
		assertEquals("1", textOf(header, R.id.invitelist_bt_shoucang));

		// A reply, then one quoting the other member's reply; the quote goes with that one alone.
		send(detail, "好啊");
		// Sending updates both the list and the header's reply count.
		AppHarness.waitFor("own reply", () -> replyCount(detail) == 2);
		assertEquals("2", textOf(header, R.id.invitelist_bt_huifu));
		// Rows run newest first, so position 2 (header 0 + row 1) is the replier's "我也去", not the
		// viewer's own "好啊".
		replies.performItemClick(null, 2, 2);
		EditText input = (EditText) detail.findViewById(R.id.input_reply_comment);
		assertEquals("回复回复者", input.getHint().toString());
		send(detail, "几点");
		AppHarness.waitFor("quoting reply", () -> replyCount(detail) == 3);
		// The picked reply is appended as a quote naming its author, and the new reply sits at row
		// 0.
		assertEquals("几点//【回复者】提到:我也去", reply(detail, 0).getContent());
		// The hint goes back to its default, and the plain reply that follows proves the pick
		// lasts for one send only.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dinner_detail_reply_hint),
				input.getHint().toString());
		send(detail, "到了");
		AppHarness.waitFor("plain reply", () -> replyCount(detail) == 4);
		assertEquals("到了", reply(detail, 0).getContent());

		// Contacts shared with the inviter.
		TextView common = (TextView) header.findViewById(R.id.invitelist_tv_commonfriends);
		// Visible because the viewer and the inviter uploaded the same contact phone.
		assertEquals(View.VISIBLE, common.getVisibility());
		common.performClick();
		AppHarness.waitFor("contacts dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "共同通讯录好友".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each item is the contact's name, two spaces, then the phone.
		assertEquals("王老师  13800000077", shadowOf(dialog).getItems()[0].toString());
		dialog.dismiss();

		// The inviter's and a replier's profile, and the restaurant's page.
		header.findViewById(R.id.iv_head_portrait).performClick();
		// The first profile start comes from the header portrait and carries the owner's uid.
		assertEquals(mOwner, startedProfile(detail));
		// After four replies, newest first, rows 0 to 3 are "到了", the quoting reply, "好啊" and
		// "我也去"; row 3 is therefore the replier's.
		View replierRow = replies.getAdapter().getView(replies.getHeaderViewsCount() + 3, null, replies);
		replierRow.findViewById(R.id.iv_head_portrait).performClick();
		assertEquals(replier, startedProfile(detail));
		// The map icon opens the restaurant screen, which should load the url from the
		// invitation's detail JSON.
		header.findViewById(R.id.invitelist_iv_dinner_map).performClick();
		BusinessdetailActivity shop = AppHarness.startNext(detail);
		// The web view is the first child of the container, not the container itself.
		WebView page = (WebView) ((ViewGroup) shop.findViewById(R.id.business_detail_webview)).getChildAt(0);
		assertEquals(SHOP, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void detailByIdLoadsAllRepliesFavouritesAndRefreshes() {
		publishAs("请客的", "");
		// Eleven replies, "第0" to "第10", so the count is one more than the first page loads.
		replyAs("话多的", "第", 11);
		// The viewer uploads no contact.
		MoDatingListOutputInfo.DataModel row = openListAs("");
		// As the message screens open it: by the invitation's id alone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DinnerDetailActivity.class);
		intent.putExtra(DinnerDetailActivity.EXTRA_DINNER_ID, row.getDid());
		// No list row is involved; the screen must fetch the invitation from the id extra alone.
		DinnerDetailActivity detail = Robolectric.buildActivity(DinnerDetailActivity.class, intent).setup().get();
		ListView replies = replies(detail);
		// Only 10 replies are shown at first, while the header reports all 11.
		AppHarness.waitFor("first replies", () -> replyCount(detail) == 10);
		View header = header(detail);
		assertEquals("11", textOf(header, R.id.invitelist_bt_huifu));
		assertEquals(1, replies.getFooterViewsCount());
		// The load-more footer is the last adapter position.
		View footer = replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies);
		footer.performClick();
		AppHarness.waitFor("all replies", () -> replyCount(detail) == 11);
		// The footer is removed once every reply is loaded.
		assertEquals(0, replies.getFooterViewsCount());

		header.findViewById(R.id.invitelist_iv_shoucang_big).performClick();
		AppHarness.waitFor("favourite", () -> "1".equals(textOf(header, R.id.invitelist_bt_shoucang)));

		// The last of the 11 replies is picked; the refresh brings back only 10, and the pick goes.
		replies.performItemClick(null, 11, 11);
		// Read before the refresh; the assertion below expects the refresh to add exactly one
		// view.
		String watched = textOf(header, R.id.invitelist_bt_chakan);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh_widget);
		// Calls the swipe layout's private listener through reflection, as a pull-down gesture
		// would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		AppHarness.waitFor("refreshed", () -> !watched.equals(textOf(header, R.id.invitelist_bt_chakan)));
		assertEquals(Integer.parseInt(watched) + 1, Integer.parseInt(textOf(header, R.id.invitelist_bt_chakan)));
		send(detail, "好");
		// Twelve: the 11 seeded replies plus this one.
		AppHarness.waitFor("plain reply", () -> replyCount(detail) == 12);
		// Sent with no quote, because the pick did not survive the refresh.
		assertEquals("好", reply(detail, 0).getContent());
	}

	@Test
	public void signUpAppliesOnceAndMarksTheInvitation() {
		publishAs("请客的", "");
		openListAs("");
		DinnerDetailActivity detail = openFromRow();
		// The sign-up button lives in the action bar's custom view, not in the content layout.
		TextView signUp = (TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.tv_sign_up);
		signUp.performClick();
		// Started for a result, so the detail screen learns the outcome only through the result
		// that is fed back below.
		ShadowActivity.IntentForResult forJoin = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(DinnerJoinActivity.class.getName(), forJoin.intent.getComponent().getClassName());

		// Built from the captured intent, so the join screen targets the same invitation.
		DinnerJoinActivity join = Robolectric.buildActivity(DinnerJoinActivity.class, forJoin.intent).setup().get();
		join.findViewById(R.id.join_dinner_confirm).performClick();
		// The join screen finishes only after a successful application.
		AppHarness.waitFor("applied", join::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
		assertEquals(text(R.string.dinner_join_success_toast), ShadowToast.getTextOfLatestToast());
		// Robolectric does not route results between activities, so the result is passed back by
		// hand.
		shadowOf(detail).receiveResult(forJoin.intent, Activity.RESULT_OK, null);
		// The label changes only after `RESULT_OK` arrives.
		assertEquals("已报名", signUp.getText().toString());

		// The server refuses a second application to the same invitation.
		DinnerJoinActivity again = Robolectric.buildActivity(DinnerJoinActivity.class, forJoin.intent).setup().get();
		again.findViewById(R.id.join_dinner_confirm).performClick();
		AppHarness.waitFor("refused", () -> "报名失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused application leaves the screen open.
		assertFalse(again.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static String textOf(View parent, int id) {
		// Expects the view under `id` to be a `TextView`; any other type fails with a cast error.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView replies(DinnerDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.invitee_list);
	}

	private static View header(DinnerDetailActivity detail) {
		// For a list with header views, position 0 returns the header view object itself, so later
		// reads of this one object show updated counts.
		return replies(detail).getAdapter().getView(0, null, replies(detail));
	}

	private static int replyCount(DinnerDetailActivity detail) {
		ListView view = replies(detail);
		// Returns -1 before the adapter is set, so waits keep polling instead of failing on null.
		return view.getAdapter() == null ? -1
				: view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The reply shown in the given row, newest first. */
	private static Reply reply(DinnerDetailActivity detail, int row) {
		ListView view = replies(detail);
		// Offsets by the header count; row 0 is the newest reply.
		return (Reply) view.getAdapter().getItem(view.getHeaderViewsCount() + row);
	}

	private static void send(DinnerDetailActivity detail, String text) {
		((EditText) detail.findViewById(R.id.input_reply_comment)).setText(text);
		// Sends whatever the input holds; the quoting test relies on any picked reply still being
		// set.
		detail.findViewById(R.id.btn_send_reply).performClick();
	}

	private static long startedProfile(Activity from) {
		// Robolectric removes the intent from its queue, so consecutive calls return successive
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Returns -1 when the intent has no uid extra.
		return intent.getLongExtra("uid", -1);
	}

	/** Registers a member with one phone contact (none when empty). */
	private static void registerWithContact(String nickname, String contactPhone) {
		AppHarness.registerAccount(nickname, "0");
		// An empty phone registers the member without uploading contacts.
		if (contactPhone.isEmpty()) {
			return;
		}
		MoContactModel contact = new MoContactModel();
		contact.setDn("王老师");
		contact.setPhone(contactPhone);
		List<MoContactModel> contacts = new ArrayList<MoContactModel>();
		contacts.add(contact);
		// Uploads under the session of the member just registered, who is now the current member.
		AppHarness.succeed("contacts", l -> new MoUploadContactListProcessor(RuntimeEnvironment.getApplication(), l,
				AuthManager.get().getAuthInfo().getSessionId(), contacts).process());
	}

	/** A new member publishes one invitation in this test's city. */
	private void publishAs(String nickname, String contactPhone) {
		registerWithContact(nickname, contactPhone);
		// Captured immediately, because later registrations replace the current auth info.
		mOwner = AuthManager.get().getAuthInfo().getUid();
		mOwnerSid = AuthManager.get().getAuthInfo().getSessionId();
		MoPublishDatingInputInfo info = new MoPublishDatingInputInfo();
		// Near the location set in `setUp` and in the same city, so the viewer's list includes it.
		info.setLatitude(39.92f);
		info.setLongitude(116.41f);
		info.setCity(mCity);
		info.setDistrict("东区");
		info.setRegion("甲");
		info.setBusiness("南风云南菜");
		info.setAddress("三里屯北小街6号");
		// Holds a thumbnail and `SHOP` as the url that the map icon opens.
		info.setDetail("{\"thumbnail\":\"http://app-server.example/photos/3.jpg\",\"url\":\"" + SHOP + "\"}");
		info.setType("相约晚餐");
		info.setDesc("一起吃饭");
		info.setExpire(604800);
		AppHarness.<MoPublishDatingOutputInfo>answer("publish",
				l -> new MoPublishDatingProcessor(RuntimeEnvironment.getApplication(), l, mOwnerSid, info).process());
	}

	/** A new member replies to the owner's invitation count times; returns its uid. */
	private long replyAs(String nickname, String content, int count) {
		// The replier becomes the current member, and replies go out under its session.
		AppHarness.registerAccount(nickname, "1");
		// Fetched with the owner's session, so the owner's invitation is found whoever is logged
		// in.
		String did = latestDid();
		for (int i = 0; i < count; i++) {
			MoReplyInputInfo info = new MoReplyInputInfo();
			info.setDid(did);
			// With `count` 11, "第" becomes "第0" to "第10"; a single reply keeps its text as given.
			info.setContent(count == 1 ? content : content + i);
			AppHarness.succeed("reply", l -> new MoReplyDatingProcessor(RuntimeEnvironment.getApplication(), l,
					AuthManager.get().getAuthInfo().getSessionId(), info).process());
		}
		return AuthManager.get().getAuthInfo().getUid();
	}

	/** A new member (with one phone contact, none when empty) opens the list; returns its one row. */
	private MoDatingListOutputInfo.DataModel openListAs(String contactPhone) {
		// A third member, so the viewer is neither the owner nor a replier.
		registerWithContact("看邀约", contactPhone);
		// Tab 0 is the invitation list.
		mList = AppHarness.showTab(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 0);
		ListView list = (ListView) mList.findViewById(R.id.dinner_list);
		// A count of 3 is the one invitation at position 1 plus the header at position 0 and one
		// more item.
		AppHarness.waitFor("the invitation", () -> list.getAdapter().getCount() == 3);
		return (MoDatingListOutputInfo.DataModel) list.getAdapter().getItem(1);
	}

	/** Taps the list's one row and opens the detail screen it starts. */
	private DinnerDetailActivity openFromRow() {
		ListView list = (ListView) mList.findViewById(R.id.dinner_list);
		// Passes the row's view along with the position, as a real tap would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return AppHarness.startNext(mList);
	}

	/** The id of the owner's invitation, from the owner's published list. */
	private String latestDid() {
		// The owner has published one invitation, so entry 0 is that invitation.
		return AppHarness.<MoDatingListOutputInfo>answer("published list",
				l -> new MoPublishedDatingListProcessor(RuntimeEnvironment.getApplication(), l, mOwnerSid).process())
				.getData().get(0).getDid();
	}
}
