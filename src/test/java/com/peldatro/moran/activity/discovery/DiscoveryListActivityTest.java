/*
 * Covers two ways into the people list. The first test adds five members so the list can reach a
 * second page of 10. It then pages through the footer, opens a profile, and applies a filter whose
 * result is fed back by hand; last, it checks that a refresh without a location only shows an
 * error. The second test registers two members with an invite code and opens the list from the
 * invite-code slide in the invitation list's header.
 */
package com.peldatro.moran.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.DinnerListActivity;
import com.peldatro.moran.activity.dinnerlist.slider.InvitedCodeUserSlider;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.processor.login.MoRegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Discovering people: tab 3 with its filter, and the invite-code slide of the invitation list. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryListActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	/** Nearby people page by page, a profile, the filter's choices, and no refresh without a location. */
	@Test
	public void discoverPeopleNearbyAndFilter() {
		// Five more members beside the seeded ones, so there is more than one page.
		for (int i = 0; i < 5; i++) {
			AppHarness.registerAccount("附近" + i, "0");
		}
		MainTabActivity tabs = AppHarness.openTabs("发现者", "1");
		DiscoveryListActivity discovery = AppHarness.showTab(tabs, 3);
		ListView list = (ListView) discovery.findViewById(R.id.lv_followedlist);
		// The first page holds exactly 10 people.
		AppHarness.waitFor("first page", () -> names(list).size() == 10);
		// The footer is the last position; tapping it loads the next page.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		AppHarness.waitFor("next page", () -> names(list).size() > 10);
		// Position 0 is the first person.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent profile = shadowOf(discovery).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getLongExtra("uid", 0) > 0);

		discovery.getSupportActionBar().getCustomView().findViewById(R.id.tv_filter).performClick();
		ShadowActivity.IntentForResult forFilter = shadowOf(discovery).getNextStartedActivityForResult();
		DiscoveryFilterActivity filter = Robolectric.buildActivity(DiscoveryFilterActivity.class, forFilter.intent)
				.setup().get();
		// The three prompts are joined in the order education, age and height.
		assertEquals("学历年龄身高", ((Spinner) filter.findViewById(R.id.spinner_education)).getPrompt().toString()
				+ ((Spinner) filter.findViewById(R.id.spinner_age)).getPrompt()
				+ ((Spinner) filter.findViewById(R.id.spinner_bodyheight)).getPrompt());
		((Spinner) filter.findViewById(R.id.spinner_education)).setSelection(4);
		((Spinner) filter.findViewById(R.id.spinner_age)).setSelection(2);
		((Spinner) filter.findViewById(R.id.spinner_bodyheight)).setSelection(2);
		filter.findViewById(R.id.btn_next_step).performClick();
		assertTrue(filter.isFinishing());
		// Robolectric does not deliver results, so the filter's result code and intent are passed
		// in by hand.
		shadowOf(discovery).receiveResult(forFilter.intent, shadowOf(filter).getResultCode(),
				shadowOf(filter).getResultIntent());
		// 博士, 26-30, 160-170: the sample member 晓梅
		AppHarness.waitFor("filtered", () -> names(list).contains("晓梅") && !names(list).contains("小雨"));

		// The location is cleared only around this one refresh and restored before the assertion,
		// so later steps see it again.
		BDLocation location = MoLocationManager.get().getLocation();
		MoLocationManager.get().setLocation(null);
		discovery.onRefresh();
		MoLocationManager.get().setLocation(location);
		// The refresh with no location shows only a toast.
		assertEquals(discovery.getString(R.string.error_no_location_info), ShadowToast.getTextOfLatestToast());
	}

	/** A user with an invite code taps the invite-code slide: only users with an invite code are listed. */
	@Test
	public void inviteCodeSlideListsOnlyInvitedUsers() {
		registerInvited("受邀甲");
		registerInvited("受邀乙");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		DinnerListActivity dinners = AppHarness.showTab(tabs, 0);
		ListView dinnerList = (ListView) dinners.findViewById(R.id.dinner_list);
		ViewPager pager = (ViewPager) dinnerList.getAdapter().getView(0, null, dinnerList).findViewById(R.id.slider_view);
		// Walks the pager's children and clicks the first one tagged with an
		// `InvitedCodeUserSlider`.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getTag() instanceof InvitedCodeUserSlider) {
				pager.getChildAt(i).performClick();
				break;
			}
		}
		DiscoveryListActivity invited = AppHarness.startNext(dinners);
		ListView list = (ListView) invited.findViewById(R.id.lv_followedlist);
		AppHarness.waitFor("invited users", () -> names(list).contains("受邀甲"));
		// A sample member without an invite code must not be listed.
		assertFalse(names(list).contains("小雨"));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Stops before any footer view, so the footer's row is never read as a name.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_username)).getText()
					.toString());
		}
		return names;
	}

	/** Registers an account with the promotion code of a member, as the register screen does. */
	private static void registerInvited(String nickname) {
		String phone = AppHarness.newPhone();
		AuthInfo info = new AuthInfo();
		info.setUserName(phone);
		info.setPassword(AppHarness.PASSWORD);
		MoRegisterInfo reg = info.getRegInfo();
		reg.setType("0");
		reg.setPhone(phone);
		reg.setPass(AppHarness.PASSWORD);
		reg.setVerifycode(AppHarness.requestCode(phone));
		reg.setExtracode("13900000001");
		reg.setNickname(nickname);
		reg.setSex("0");
		reg.setCareer("IT");
		reg.setEducation("本科");
		// Holds the callback's outcome so the wait below can poll it; null means neither callback
		// has fired yet.
		AtomicReference<String> result = new AtomicReference<String>();
		AuthManager.get().register(info, new ILoginCallback() {
			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(CommonException exception) {
				// Keeps the exception in the value, so the `assertEquals` failure shows why
				// registration failed.
				result.set("failed " + exception);
			}

			@Override
			public void onSuccess() {
				result.set("ok");
			}
		});
		// `onProgress` is ignored; only success or error ends the wait.
		AppHarness.waitFor("register", () -> result.get() != null);
		assertEquals("ok", result.get());
		// The member just registered is now current and reports an invite code.
		assertTrue(AuthManager.get().getAuthInfo().isHasInvitedCode());
	}
}
