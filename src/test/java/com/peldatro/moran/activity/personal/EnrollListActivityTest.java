/*
 * Seeds one owner with a published invitation and eleven applicants, then checks the owner's
 * applicant list for that invitation: paging, and the state of a row after it is accepted. Each
 * `registerAccount` call makes the new account the app's session, so `sid()` inside the loop
 * applies as that applicant, and `login` has to restore the owner's session before the screens
 * open. The test walks from the personal-center tab through the published-invitation list to
 * `EnrollListActivity`. It reads rows through the list adapter, using `applicants` for the count
 * without footers and `row` for a fresh row view.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.activity.personal.invitelist.PublishedInviteListActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The applicants of one of my invitations: paged, and accepting one. */
@RunWith(RobolectricTestRunner.class)
public class EnrollListActivityTest {
	@Before
	public void setUp() {
		// Runs before each test, so every test starts from what `AppHarness.setUp` prepares.
		AppHarness.setUp();
	}

	@Test
	public void applicantsPageAndAcceptedOneStaysAccepted() {
		// Registered first, so at the next line the session is the owner's and the invitation is
		// published as the owner. The returned string is later used as the login user name.
		String owner = AppHarness.registerAccount("主人", "0");
		String did = AppHarness.publish(sid(), "找人吃饭");
		// Eleven applicants is one more than the first page shows, so the second page holds
		// exactly one row.
		for (int i = 0; i < 11; i++) {
			AppHarness.registerAccount("报名" + i, "1");
			AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(RuntimeEnvironment.getApplication(), l, sid(), did).process());
		}
		// The last registration left the session on the eleventh applicant, so the owner must log
		// in again before the screens load "my" invitations.
		login(owner);

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_sent).performClick();
		PublishedInviteListActivity mine = AppHarness.startNext(center);
		// Advances the main looper's clock by 100 ms so that the list's delayed load gets posted
		// and run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView published = (ListView) mine.findViewById(R.id.lv_publishedinvite);
		AppHarness.waitFor("my invitation", () -> published.getAdapter().getCount() > 0);
		// Tapping the enroll-manage area of the only invitation row opens the applicant list for
		// that invitation.
		published.getAdapter().getView(0, null, published).findViewById(R.id.ll_enroll_manage).performClick();
		EnrollListActivity enrolls = AppHarness.startNext(mine);
		ListView rows = (ListView) enrolls.findViewById(R.id.lv_enrolllist);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The first page holds ten applicants, in the order they applied, so row 0 is the first
		// one registered.
		AppHarness.waitFor("first page", () -> applicants(rows) == 10);
		assertEquals("报名0", ((TextView) row(rows, 0).findViewById(R.id.tv_username)).getText().toString());
		// Position 10 is the view after the ten applicant rows. Clicking it loads the next page,
		// which brings the count to 11.
		rows.getAdapter().getView(10, null, rows).performClick();
		AppHarness.waitFor("second page", () -> applicants(rows) == 11);
		assertEquals("报名10", ((TextView) row(rows, 10).findViewById(R.id.tv_username)).getText().toString());

		// Row 1 is the second applicant. Accepting it is checked against row 0, which stays
		// unaccepted.
		row(rows, 1).findViewById(R.id.bt_apply_accept).performClick();
		// The expected toast text ends with a space.
		AppHarness.waitFor("accepted", () -> "成功接收 ".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After accepting, the list reloads to its first page of ten rows, so the rows are rebuilt
		// from fresh data.
		AppHarness.waitFor("reloaded", () -> applicants(rows) == 10);
		Button accepted = (Button) row(rows, 1).findViewById(R.id.bt_apply_accept);
		assertFalse(accepted.isEnabled());
		assertEquals(enrolls.getString(R.string.item_apply_accept_yet), accepted.getText().toString());
		assertTrue(row(rows, 0).findViewById(R.id.bt_apply_accept).isEnabled());
	}

	private static int applicants(ListView rows) {
		// Drains the main looper first, so that any posted adapter update is applied before
		// counting.
		shadowOf(Looper.getMainLooper()).idle();
		// Counts only the wrapped adapter's rows. The outer adapter would also count the paging
		// footer.
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView rows, int position) {
		// Passing a null convertView builds a new row view bound to the adapter's current data.
		return rows.getAdapter().getView(position, null, rows);
	}

	private static String sid() {
		return AuthManager.get().getAuthInfo().getSessionId();
	}

	/** Logs in as the login screen does. */
	private static void login(String phone) {
		// Logs in with the phone as the user name and the one password the harness gives every
		// account.
		AuthInfo info = new AuthInfo();
		info.setUserName(phone);
		info.setPassword(AppHarness.PASSWORD);
		// Stays null until a callback fires. It then holds "ok" or the failure text, so the wait
		// below ends either way.
		AtomicReference<String> result = new AtomicReference<String>();
		AuthManager.get().login(info, new ILoginCallback() {
			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onSuccess() {
				result.set("ok");
			}

			@Override
			public void onError(CommonException exception) {
				result.set("failed " + exception);
			}
		});
		AppHarness.waitFor("login", () -> result.get() != null);
		// Comparing against "ok" puts the login error text into the assertion message when login
		// fails.
		assertEquals("ok", result.get());
	}
}
