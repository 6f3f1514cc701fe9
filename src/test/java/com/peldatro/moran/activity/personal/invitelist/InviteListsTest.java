/*
 * Drives the personal-centre invitation screens end to end under Robolectric. Each test creates
 * accounts and invitations through AppHarness and the processors, opens one list screen from the
 * personal centre, and checks its rows, paging, cancel and withdraw confirmations, and the
 * activity a row starts. Worker answers reach the list only through the main looper. dataRows
 * idles the looper before counting, and rowsNow counts without idling, so the first test can see a
 * list both before and after a queued answer is handled. The current account is whichever one
 * AppHarness registered last, and sid() reads that account's session.
 */
package com.peldatro.moran.activity.personal.invitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerJoinActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.cancel.MoCancelDatingProcessor;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.follow.MoFollowDatingProcessor;
import com.peldatro.moran.processor.dating.invite.MoInviteDatingProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** My published invitations (cancel), the ones I applied to (paged, withdraw) and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class InviteListsTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void cancelledInvitationLeavesMyPublishedList() throws InterruptedException {
		AppHarness.registerAccount("发布者", "1");
		publish("取消前的邀约");
		PublishedInviteListActivity list = open(R.id.rl_sent);
		ListView rows = (ListView) list.findViewById(R.id.lv_publishedinvite);
		// dataRows idles the main looper on every poll, so the list answer that the screen
		// requested after its 100 ms delay is applied before it is counted.
		AppHarness.waitFor("my invitation", () -> dataRows(rows) == 1);
		assertEquals("取消前的邀约", ((TextView) row(rows, 0).findViewById(R.id.invitelist_tv_dubai)).getText().toString());

		// The cancel link is part of the row view that the adapter builds. Clicking it opens a
		// confirmation dialog, which yes() accepts.
		row(rows, 0).findViewById(R.id.ll_cancel).performClick();
		yes();
		AppHarness.waitFor("cancelled", () -> "取消邀约成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, dataRows(rows));
		// The published list is queried again from the server as well as counted on screen. This
		// shows that the cancel took effect remotely and not only in the adapter.
		assertEquals(0, myPublished().size());

		// the reload's and the cancel's answers wait for the main thread: until then the rows stay as ListView knows them
		publish("另一个邀约");
		// mHandler and mRefresh are private fields of the activity. Running mRefresh by hand
		// triggers the reload without a swipe.
		Handler handler = ReflectionHelpers.getField(list, "mHandler");
		ReflectionHelpers.<Runnable>getField(list, "mRefresh").run();
		// Waits without idling until message 101 is queued on the activity's handler, so the
		// answer is pending but not yet handled.
		untilQueued(() -> handler.hasMessages(101));
		// The count is still 0 although a new invitation exists, because the queued answer has not
		// run.
		assertEquals(0, rowsNow(rows));
		// Idling now runs the queued answer, and the new invitation appears as the one row.
		AppHarness.waitFor("reloaded", () -> dataRows(rows) == 1);
		MoDatingListOutputInfo.DataModel item = (MoDatingListOutputInfo.DataModel) rows.getAdapter().getItem(0);
		// The processor is given the adapter's private mCancelDatingListener, so its answer goes
		// to the same listener that a cancel clicked in a row would use. The adapter is unwrapped
		// from HeaderViewListAdapter because footers are attached.
		MoCancelDatingProcessor cancel = new MoCancelDatingProcessor(list, ReflectionHelpers.getField(
				((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter(), "mCancelDatingListener"), sid(), item.getDid());
		cancel.setParam(item);
		cancel.process();
		// The cancel's answer is known to be posted once the main looper stops being idle. Until
		// it runs, the row is still listed.
		untilQueued(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(1, rowsNow(rows));
		// Idling applies the cancel, and the list is empty again.
		AppHarness.waitFor("cancelled again", () -> dataRows(rows) == 0);
	}

	@Test
	public void appliedListPagesAndWithdrawnApplicationLeavesIt() {
		List<String> dids = new ArrayList<String>();
		// Eleven accounts each publish one invitation. That is one more than the first page of 10,
		// so a second page is needed.
		for (int i = 0; i < 11; i++) {
			AppHarness.registerAccount("邀约人" + i, "0");
			dids.add(publish("第" + i + "个邀约"));
		}
		// A twelfth account applies to all eleven invitations, so each one shows in its applied
		// list.
		AppHarness.registerAccount("报名者", "1");
		for (String did : dids) {
			apply(did);
		}
		EnrolledInviteListActivity list = open(R.id.rl_enrolled);
		ListView rows = (ListView) list.findViewById(R.id.lv_publishedinvite);
		AppHarness.waitFor("first page", () -> dataRows(rows) == 10);
		// Row 0 holds the last invitation published, number 10, so the list runs newest first.
		assertEquals("第10个邀约", ((TextView) row(rows, 0).findViewById(R.id.invitelist_tv_dubai)).getText().toString());
		assertEquals("报名状态：等待接受", ((TextView) row(rows, 0).findViewById(R.id.tv_enrolled_status)).getText().toString());
		// The last adapter position is the footer, because the header-wrapping adapter counts
		// footers. Clicking the footer loads the next page.
		int foot = rows.getAdapter().getCount() - 1;
		rows.performItemClick(rows.getAdapter().getView(foot, null, rows), foot, foot);
		AppHarness.waitFor("second page", () -> dataRows(rows) == 11);
		// The second page adds only the oldest invitation, number 0, at position 10.
		assertEquals("第0个邀约", ((TextView) row(rows, 10).findViewById(R.id.invitelist_tv_dubai)).getText().toString());

		// Withdraws the application on the row that came with the second page.
		row(rows, 10).findViewById(R.id.ll_cancel).performClick();
		yes();
		AppHarness.waitFor("withdrawn", () -> "取消报名成功".equals(ShadowToast.getTextOfLatestToast()));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_widget);
		// The swipe layout's private mListener is called directly, as a pull-to-refresh gesture
		// would call it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// After the refresh, 10 applications remain, exactly one page. The footer is therefore
		// again at position foot.
		AppHarness.waitFor("refreshed", () -> dataRows(rows) == 10);
		rows.performItemClick(rows.getAdapter().getView(foot, null, rows), foot, foot);
		// With 10 left, clicking the footer must not add rows.
		assertEquals("no page after the last", 10, dataRows(rows));
	}

	@Test
	public void favouriteShowsInMyFavouritesAndOpensItsDetail() {
		AppHarness.registerAccount("收藏对象", "0");
		String did = publish("值得收藏");
		AppHarness.registerAccount("收藏者", "1");
		// The favouriting account is the current one, so its session is used for the follow
		// request.
		AppHarness.succeed("favourite",
				l -> new MoFollowDatingProcessor(RuntimeEnvironment.getApplication(), AppHarness.bind(l), sid(), did).process());

		FavInviteListActivity list = open(R.id.rl_fav);
		ListView rows = (ListView) list.findViewById(R.id.lv_publishedinvite);
		AppHarness.waitFor("my favourite", () -> dataRows(rows) == 1);
		assertEquals("值得收藏", ((TextView) row(rows, 0).findViewById(R.id.invitelist_tv_dubai)).getText().toString());
		// Clicking a data row starts DinnerDetailActivity. The row's model is passed as the
		// "DINNER_ITEM" parcelable extra.
		rows.performItemClick(row(rows, 0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DinnerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(did, detail.<MoDatingListOutputInfo.DataModel>getParcelableExtra("DINNER_ITEM").getDid());
	}

	@Test
	public void invitedMeListShowsBothInvitationsAndOneIsSignedUpFor() {
		AppHarness.registerAccount("邀请人甲", "0");
		// Each publisher's session is captured right after it registers. Later registrations
		// change the current account, but invite() must still act as that publisher.
		String firstSid = sid(), first = publish("甲的邀请");
		AppHarness.registerAccount("邀请人乙", "0");
		String secondSid = sid(), second = publish("乙的邀请");
		AppHarness.registerAccount("受邀者", "1");
		// Both invitations target the current account, which is the invited one.
		invite(firstSid, first);
		invite(secondSid, second);

		InvitedMeInviteListActivity list = open(R.id.rl_invite_me);
		ListView rows = (ListView) list.findViewById(R.id.lv_publishedinvite);
		AppHarness.waitFor("both invitations", () -> dataRows(rows) == 2);
		// Row 1 holds the first publisher's invitation, so the newer invitation comes first.
		assertEquals("甲的邀请", ((TextView) row(rows, 1).findViewById(R.id.invitelist_tv_dubai)).getText().toString());
		rows.performItemClick(row(rows, 1), 1, 1);
		DinnerDetailActivity detail = AppHarness.startNext(list);
		// The sign-up button sits in the detail screen's custom action bar view, not in its
		// content view.
		detail.getSupportActionBar().getCustomView().findViewById(R.id.tv_sign_up).performClick();
		DinnerJoinActivity join = AppHarness.startNext(detail);
		assertEquals(first, join.getIntent().getStringExtra(DinnerJoinActivity.DINNER_ID));
		join.findViewById(R.id.join_dinner_confirm).performClick();
		// The join screen finishes once the sign-up has succeeded. Its success toast is then
		// checked.
		AppHarness.waitFor("signed up", join::isFinishing);
		assertEquals(join.getString(R.string.dinner_join_success_toast), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the personal centre of the current account and the screen behind one of its rows. */
	private static <T extends Activity> T open(int row) {
		// setup() takes MainTabActivity through create, start and resume. Tab 4 is then shown and
		// the given row clicked, and startNext starts the activity that the click requested.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(row).performClick();
		T screen = AppHarness.startNext(center);
		// the lists load 100 ms after they open
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	/** Waits, without running the main looper, until a worker's answer is queued on it (and a little more). */
	private static void untilQueued(BooleanSupplier queued) throws InterruptedException {
		AppHarness.waitQueued("answer", queued);
		// The sleep leaves the main looper untouched, so whatever is queued stays unhandled for
		// the assertion that follows.
		Thread.sleep(200);
	}

	/** Rows of invitations, the footers left out. */
	private static int dataRows(ListView rows) {
		// Idling runs every main-looper task that is due, so answers posted by workers are applied
		// before rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return rowsNow(rows);
	}

	/** The same, without running the main looper. */
	private static int rowsNow(ListView rows) {
		ListAdapter adapter = rows.getAdapter();
		// With footers attached, the ListView wraps its adapter in HeaderViewListAdapter, whose
		// count includes them. The wrapped adapter counts invitations only.
		return adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	private static View row(ListView rows, int position) {
		// A null convertView makes the adapter inflate a fresh row view for the position.
		return rows.getAdapter().getView(position, null, rows);
	}

	private static void yes() {
		// The first idle lets the dialog requested by the click appear. The last idle runs what
		// the positive button started.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String sid() {
		return AuthManager.get().getAuthInfo().getSessionId();
	}

	private static String publish(String words) {
		return AppHarness.publish(sid(), words);
	}

	private static List<MoDatingListOutputInfo.DataModel> myPublished() {
		// Queries the server directly for the current account's published invitations, bypassing
		// any screen.
		return AppHarness.<MoDatingListOutputInfo>answer("my invitations",
				l -> new MoPublishedDatingListProcessor(RuntimeEnvironment.getApplication(), l, sid()).process()).getData();
	}

	/** Invites the current account to an invitation, as its publisher (whose session is given). */
	private static void invite(String publisherSid, String did) {
		// The current account's uid is the one invited, while the request carries the publisher's
		// session.
		long me = AuthManager.get().getAuthInfo().getUid();
		AppHarness.succeed("invite",
				l -> new MoInviteDatingProcessor(RuntimeEnvironment.getApplication(), l, publisherSid, did, me).process());
	}

	private static void apply(String did) {
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(RuntimeEnvironment.getApplication(), l, sid(), did).process());
	}
}
