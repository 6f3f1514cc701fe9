/*
 * Exercises PersonalCenterActivity, tab 4 of the tab screen. The first test checks the overview
 * and applies to a dating through its processor. It then fires the swipe listener to see the
 * applied count refresh, and clicks each row, matching the started activity by index in two
 * parallel arrays. The second test registers PhoneContacts as the contacts provider, confirms the
 * upload dialog, and asks MoGetSameContactsProcessor which contacts the seeded member shares with
 * the new user. The third sends feedback and reads it back through a new FeedbackAgent.
 */
package com.peldatro.moran.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.AntiHarassActivity;
import com.peldatro.moran.activity.personal.FeedBackActivity;
import com.peldatro.moran.activity.personal.FollowedListActivity;
import com.peldatro.moran.activity.personal.FollowedMeListActivity;
import com.peldatro.moran.activity.personal.MetListActivity;
import com.peldatro.moran.activity.personal.PersonalSettingActivity;
import com.peldatro.moran.activity.personal.SettingActivity;
import com.peldatro.moran.activity.personal.invitelist.EnrolledInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.FavInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.PublishedInviteListActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;
import com.umeng.fb.FeedbackAgent;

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
import java.util.List;

/** The personal centre tab: the overview, its rows, uploading the phone contacts and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
	/** Seeded member 13900000001 (uid 10001) has this number in her uploaded contacts. */
	private static final long SEED_UID = 10001;

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void overviewRefreshesAndEachRowOpensItsScreen() {
		MainTabActivity tabs = AppHarness.openTabs("中心", "0");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		TextView name = (TextView) center.findViewById(R.id.tv_user_name);
		// The name shows once the overview has loaded; with sex "0" passed to openTabs, the women
		// icon is expected.
		AppHarness.waitFor("overview", () -> "中心".equals(name.getText().toString()));
		assertEquals(R.drawable.women, shadowOf(((ImageView) center.findViewById(R.id.iv_user_sex)).getDrawable()).getCreatedFromResId());
		TextView applied = (TextView) center.findViewById(R.id.tv_applied_count);
		assertEquals("0", applied.getText().toString());
		// A zero count has no background; once the count is non-zero it gets the danshu badge.
		assertNull(applied.getBackground());

		// The application goes through the processor, so the server's count changes without any UI
		// in this activity.
		apply("2");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) center.findViewById(R.id.swipe_refresh_widget);
		// The listener is read from the private mListener field and called directly, which
		// imitates a pull-to-refresh without a gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		AppHarness.waitFor("refreshed count", () -> "1".equals(applied.getText().toString()));
		assertEquals(R.drawable.danshu, shadowOf(applied.getBackground()).getCreatedFromResId());
		// The spinner must be stopped once the refreshed count has arrived.
		assertFalse(swipe.isRefreshing());

		// rows and screens are parallel arrays: rows[i] must start screens[i], so a new row needs
		// its screen at the same index.
		int[] rows = { R.id.rl_sent, R.id.bt_edit_personal, R.id.rl_enrolled, R.id.rl_fav, R.id.rl_followed,
				R.id.rl_met, R.id.tv_followed_me_count, R.id.rl_anti_annoy, R.id.rl_feedback };
		Class<?>[] screens = { PublishedInviteListActivity.class, PersonalSettingActivity.class,
				EnrolledInviteListActivity.class, FavInviteListActivity.class, FollowedListActivity.class,
				MetListActivity.class, FollowedMeListActivity.class, AntiHarassActivity.class, FeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		// Settings is started for a result, so it is read with getNextStartedActivityForResult,
		// outside the loop.
		center.findViewById(R.id.rl_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void uploadedContactsAreSharedWithOthers() {
		// Registered under the contacts authority, PhoneContacts answers the app's contact
		// queries.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		MainTabActivity tabs = AppHarness.openTabs("通讯录", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		// Before the upload, the seeded member shares no contacts with this new user.
		assertTrue(sharedWithSeed().isEmpty());

		center.findViewById(R.id.rl_addto_contacts).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm button posted; the extra 1000 ms lets delayed steps run
		// before the test waits for the success toast.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		AppHarness.waitFor("upload", () -> "上传联系人成功".equals(ShadowToast.getTextOfLatestToast()));

		List<MoContactUserModel> shared = sharedWithSeed();
		assertEquals(1, shared.size());
		// The spaces in the provider's number are gone on the server: "138 0000 0099" comes back
		// as "13800000099".
		assertEquals("13800000099", shared.get(0).getPhone());
	}

	@Test
	public void feedbackGoesToTheFeedbackAgentAndCloses() {
		MainTabActivity tabs = AppHarness.openTabs("反馈", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_feedback).performClick();
		FeedBackActivity feedback = AppHarness.startNext(center);
		// With both fields empty, Send is disabled.
		assertFalse(feedback.findViewById(R.id.btn_send).isEnabled());
		((EditText) feedback.findViewById(R.id.tv_feedback_email)).setText("me@example.com");
		((EditText) feedback.findViewById(R.id.tv_feedback_content)).setText("希望增加夜宵");
		feedback.findViewById(R.id.btn_send).performClick();

		assertTrue(feedback.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// A fresh agent reads the stored conversation and user info, so the last reply and the
		// contact show what the activity saved.
		FeedbackAgent agent = new FeedbackAgent(feedback);
		List<String> replies = agent.getDefaultConversation().getReplyList();
		assertEquals("希望增加夜宵", replies.get(replies.size() - 1));
		assertEquals("me@example.com", agent.getUserInfo().getContact().get("email"));
	}

	private static void apply(String did) {
		// did is the dating id handed to the apply processor, under the current session.
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(RuntimeEnvironment.getApplication(), l,
				AuthManager.get().getAuthInfo().getSessionId(), did).process());
	}

	private static List<MoContactUserModel> sharedWithSeed() {
		// Asks, with the current user's session, for the contacts this user shares with SEED_UID.
		return AppHarness.<MoContactUserListOutputInfo>answer("shared contacts", l -> new MoGetSameContactsProcessor(
				RuntimeEnvironment.getApplication(), l, AuthManager.get().getAuthInfo().getSessionId(), SEED_UID).process())
				.getData();
	}

	/** The phone's contacts: one person, her number written as people type it. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so the two values fill the first two
			// requested columns; addRow throws unless exactly two columns were asked for.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张老师", "138 0000 0099" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
