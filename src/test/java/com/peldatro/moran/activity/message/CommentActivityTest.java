/*
 * Drives a full rating round in a Robolectric run: a host publishes an invitation, the signed-in
 * guest applies, and the host accepts. The guest's dating messages then open the invitation and
 * the rating screen, and the submitted rating is read back through the host's comments request.
 * Two more ratings are then tried, and the server refuses both. The helper click finds a dating
 * row by its subtitle, and refusedRating opens a bare rating screen for one uid and returns the
 * toast it shows.
 */
package com.peldatro.moran.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.fragment.message.DatingMessageFragment;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmInputInfo;
import com.peldatro.moran.processor.model.MoUserCommentsOutputInfo;
import com.peldatro.moran.processor.social.black.MoAddBlackProcessor;
import com.peldatro.moran.processor.userinfo.comment.MoGetUserCommentProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Rating the person met on a date, reached from the dating message that the date is over. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	/**
	 * Application returned by AppHarness.setUp and handed to every processor built in the test.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	/**
	 * The host accepts my application on his phone: I get the accepted and the date-over
	 * messages, which open the invitation and the rating of the host.
	 */
	@Test
	public void rateThePersonMetAndRefusedRatings() {
		// The host is created before openTabs, so the member AuthManager holds afterwards is the
		// guest the tabs were opened for.
		AuthInfo host = AppHarness.member("东道主", "0");
		String did = AppHarness.publish(host.getSessionId(), "一起吃晚饭");
		MainTabActivity tabs = AppHarness.openTabs("客人", "1");
		AuthInfo guest = AuthManager.get().getAuthInfo();
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(mApp, l, guest.getSessionId(), did).process());
		MoConfirmInputInfo accept = new MoConfirmInputInfo();
		accept.setDid(did);
		accept.setType("apply");
		accept.setUid(guest.getUid());
		AppHarness.succeed("accept",
				l -> new MoConfirmDatingProcessor(mApp, AppHarness.bind(l), host.getSessionId(), accept).process());

		MessageActivity messages = AppHarness.showTab(tabs, 2);
		messages.findViewById(R.id.rl_segment_dating).performClick();
		ListView dating = (ListView) messages.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DatingMessageFragment).findFirst().get().getView().findViewById(R.id.lv_notification);
		// Three rows are expected: the header at position 0 plus the accepted and the date-over
		// messages.
		AppHarness.waitFor("dating messages", () -> dating.getCount() == 3);
		click(dating, "已通过了你的报名申请");
		Intent invitation = shadowOf(messages).getNextStartedActivity();
		assertEquals(DinnerDetailActivity.class.getName(), invitation.getComponent().getClassName());
		assertEquals(did, invitation.getStringExtra("EXTRA_DINNER_ID"));
		click(dating, "您有个参与的邀约已完成，去评价下本次见面吧");
		CommentActivity comment = AppHarness.startNext(messages);

		// These two radio choices are expected to come back below as broke_times 1 and real_image
		// 0 in the host's ratings.
		comment.findViewById(R.id.radio_invite_shuangyue).performClick();
		comment.findViewById(R.id.radio_head_unreal).performClick();
		GridLayout tags = (GridLayout) comment.findViewById(R.id.gv_interest);
		// Four tags are clicked, yet the ratings read back hold three, so the fourth click is
		// expected not to add a tag.
		for (int i = 0; i < 4; i++) {
			tags.getChildAt(i).performClick();
		}
		assertEquals(comment.getString(R.string.comment_impression, "0"),
				((TextView) comment.findViewById(R.id.tv_tag)).getText().toString());
		comment.findViewById(R.id.iv_like).performClick();
		comment.findViewById(R.id.btn_confirm).performClick();
		AppHarness.waitFor("rated", comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The host's own session reads the ratings, which shows the guest's rating reached the
		// server and not just the screen.
		MoUserCommentsOutputInfo ratings = AppHarness.answer("ratings",
				l -> new MoGetUserCommentProcessor(mApp, l, host.getSessionId(), host.getUid()).process());
		assertEquals(1, ratings.getData().getBroke_times());
		assertEquals(0, ratings.getData().getReal_image());
		assertEquals(Arrays.asList("靠谱", "幽默", "守时"), ratings.getData().getTags());

		// blacklisted by the person met, then a person never met
		AppHarness.succeed("black", l -> new MoAddBlackProcessor(mApp, l, host.getSessionId(), guest.getUid()).process());
		assertEquals("评价失败，您已被对方拉黑", refusedRating(host.getUid()));
		assertEquals("评价失败", refusedRating(10003));
	}

	/** Clicks the row with this subtitle. */
	private static void click(ListView list, String subtitle) {
		// Starts at 1 because row 0 of the dating list is its header, which shows its text in
		// other views.
		for (int i = 1; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a new row, so the subtitle read is what
			// the adapter holds for that position now.
			View row = list.getAdapter().getView(i, null, list);
			if (subtitle.equals(((TextView) row.findViewById(R.id.tv_subTitle)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test, naming the subtitle, when no row matches.
		throw new AssertionError("no row " + subtitle);
	}

	private static String refusedRating(long uid) {
		// The screen gets only the uid to rate, with no invitation attached.
		Intent intent = new Intent().putExtra(CommentActivity.EXTRA_USERID, uid);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// Clears earlier toasts, such as the success toast of the first rating, so the wait below
		// ends only on this attempt's toast.
		ShadowToast.reset();
		comment.findViewById(R.id.btn_confirm).performClick();
		AppHarness.waitFor("refused", () -> ShadowToast.getTextOfLatestToast() != null);
		// A refused rating must leave the screen open, unlike the accepted one above, which
		// finishes it.
		assertTrue(!comment.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}
}
