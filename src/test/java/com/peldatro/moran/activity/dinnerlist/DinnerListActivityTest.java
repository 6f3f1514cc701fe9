/*
 * Robolectric tests drive the invitation list tab against invitations the tests publish
 * themselves. A test that needs its own data first calls useNewCity, which points the
 * moran.location property at a fresh city. It then publishes invitations through
 * MoPublishDatingProcessor, each under a newly registered member, opens the tabs and waits on the
 * list's adapter. Child screens (region, filter) are built by hand from the intent the list asked
 * with, and their results go back through receiveResult. setUp clears the location manager's fix
 * before each test, and tearDown restores the harness location in both the property and the
 * manager and clears the static district list.
 */
package com.peldatro.moran.activity.dinnerlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.dinnerlist.create.PickRestaurantActivity;
import com.peldatro.moran.activity.dinnerlist.filter.DinnerFilterActivity;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.activity.dinnerlist.slider.CreateDatingSlider;
import com.peldatro.moran.activity.dinnerlist.slider.FemaleUserSlider;
import com.peldatro.moran.activity.dinnerlist.slider.GotoAdvertisement;
import com.peldatro.moran.activity.dinnerlist.slider.MaleUserSlider;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.sliderview.SliderInfo;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingInputInfo;
import com.peldatro.moran.processor.dating.publish.MoPublishDatingProcessor;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The invitation list (tab 0): nearby invitations, paging, refresh, region and filter searches. */
@RunWith(RobolectricTestRunner.class)
public class DinnerListActivityTest {
	/**
	 * Counter mixed into each generated city name; it is static, so it keeps growing across the
	 * tests of one run.
	 */
	private static int sCity;

	@Before
	public void setUp() {
		AppHarness.setUp();
		// Drops any fix an earlier test left in the shared location manager.
		MoLocationManager.get().setLocation(null);
	}

	/** Leaves the harness's location (not this test's own city) to the tests that follow. */
	@After
	public void tearDown() {
		// AppHarness.LOCATION has the same four comma-separated parts that useNewCity writes:
		// latitude, longitude, city and district. The indexes below rely on that order.
		System.setProperty("moran.location", AppHarness.LOCATION);
		String[] parts = AppHarness.LOCATION.split(",");
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(parts[0]));
		location.setLongitude(Double.parseDouble(parts[1]));
		location.setCity(parts[2]);
		location.setDistrict(parts[3]);
		// Both the property and the manager's fix are restored, since tests in this class change
		// each of them.
		MoLocationManager.get().setLocation(location);
		// The field is static, so a district list loaded for this test's city would otherwise
		// remain for the next test.
		RegionActivity.mDistrictList = null;
	}

	@Test
	public void browsesNearbyPagesByCursorAndRefreshes() {
		String city = useNewCity("东区");
		// Eleven invitations make one page of ten plus one more. The first load shows 10 rows with
		// the show-more footer. A footer click fetches the eleventh, and the footer switches to
		// the empty text.
		for (int i = 0; i < 11; i++) {
			publish(city, "东区", "甲", "相约晚餐", "晚餐" + i);
		}
		DinnerListActivity list = openList();
		waitForRows(list, 10);
		assertEquals(text(R.string.list_foot_show_more), footerText(list));

		clickFooter(list);
		waitForRows(list, 11);
		assertEquals(text(R.string.list_foot_empty_dinnerlist), footerText(list));

		// A refresh starts again from the first page, so the count falls back from 11 to 10.
		pullToRefresh(list);
		waitForRows(list, 10);
		assertEquals(text(R.string.list_foot_show_more), footerText(list));
	}

	@Test
	public void withoutLocationShowsItsToastAndLoadsNothing() {
		// Both location sources are cleared, so the list has no position to search from.
		System.clearProperty("moran.location");
		MoLocationManager.get().setLocation(null);
		DinnerListActivity list = openList();
		AppHarness.waitFor("no-location toast",
				() -> text(R.string.error_no_location_info).equals(ShadowToast.getTextOfLatestToast()));
		// The adapter holds exactly one entry, and no invitation was loaded.
		assertEquals(0, listView(list).getAdapter().getCount() - 1);
	}

	@Test
	public void regionPickerNarrowsTheListAndReturnArrowGoesBackNear() {
		String city = useNewCity("东区");
		// Two invitations in 东区 (regions 甲 and 乙) and one in 西区 give the region screen two
		// districts. Picking 东区 then 甲 narrows three rows to one.
		publish(city, "东区", "甲", "相约晚餐", "甲店");
		publish(city, "东区", "乙", "相约晚餐", "乙店");
		publish(city, "西区", "丙", "相约晚餐", "丙店");
		// Cleared so the region screen loads the districts of this test's new city instead of
		// keeping a static list from before.
		RegionActivity.mDistrictList = null;
		DinnerListActivity list = openList();
		waitForRows(list, 3);

		// The region link lives in the list header, which is adapter entry 0.
		header(list).findViewById(R.id.tv_more_region).performClick();
		ShadowActivity.IntentForResult forRegion = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(RegionActivity.class.getName(), forRegion.intent.getComponent().getClassName());
		// The region screen is built by hand from the intent the list asked with, because
		// Robolectric does not start it.
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class, forRegion.intent).setup().get();
		ListView districts = (ListView) region.findViewById(R.id.list_left_region);
		AppHarness.waitFor("districts", () -> districts.getAdapter().getCount() == 2);
		clickRow(districts, "东区");
		clickRow((ListView) region.findViewById(R.id.list_right_region), "甲");
		// Picking a region in the right-hand list finishes the region screen with its result.
		assertTrue(region.isFinishing());

		// Hands the region screen's result intent back under the request the list made.
		shadowOf(list).receiveResult(forRegion.intent, Activity.RESULT_OK, shadowOf(region).getResultIntent());
		waitForRows(list, 1);
		assertEquals("甲店", rowText(list, 0, R.id.invitelist_tv_dubai));
		TextView label = (TextView) list.findViewById(R.id.tv_dinner_region_label);
		assertEquals("东区 : 甲", label.getText().toString());
		View returnNear = list.findViewById(R.id.iv_return_near);
		assertEquals(View.VISIBLE, returnNear.getVisibility());

		// The return arrow drops the region and restores the nearby search: all three rows, the
		// default label and a hidden arrow.
		returnNear.performClick();
		waitForRows(list, 3);
		assertEquals(text(R.string.dinner_list_region_default), label.getText().toString());
		assertEquals(View.INVISIBLE, returnNear.getVisibility());
	}

	@Test
	public void filterScreenChoiceReachesTheRequest() {
		String city = useNewCity("东区");
		// One afternoon-tea invitation and two dinner ones, all in the same district and region.
		publish(city, "东区", "甲", "相约下午茶", "下午茶");
		publish(city, "东区", "甲", "相约晚餐", "晚餐1");
		publish(city, "东区", "甲", "相约晚餐", "晚餐2");
		DinnerListActivity list = openList();
		waitForRows(list, 3);

		// The filter screen's own result (type 相约下午茶, education 本科) narrows three rows to the
		// single tea one. The request intent is kept so later results can be sent under it.
		Intent request = filter(list, "相约下午茶", "本科");
		waitForRows(list, 1);
		assertEquals("下午茶", rowText(list, 0, R.id.invitelist_tv_dubai));

		// Each of the four reaches the request: the members who published studied 本科 and gave no
		// age or height.
		String[][] filters = { { "博士", "全部", "全部" }, { "全部", "18-25", "全部" }, { "全部", "全部", "180以上" } };
		// Each round first clears every choice (all 全部) to get back to three rows. It then applies
		// one choice in education, age or height, with type 全部, which must leave no row.
		for (String[] f : filters) {
			shadowOf(list).receiveResult(request, Activity.RESULT_OK, filterResult("全部", "全部", "全部", "全部"));
			waitForRows(list, 3);
			shadowOf(list).receiveResult(request, Activity.RESULT_OK, filterResult(f[0], f[1], f[2], "全部"));
			waitForRows(list, 0);
			// With no rows, the footer has no load-state tip view at all.
			assertNull(footer(list).findViewById(R.id.load_state_tips));
		}
	}

	@Test
	public void headerBannersOpenTheirTargets() throws IOException {
		DinnerListActivity list = openList();
		// The list opened by openList carries a FemaleUserSlider page, and tapping it starts the
		// restaurant search.
		slide(list, FemaleUserSlider.class).performClick();
		assertEquals(PickRestaurantActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		slide(list, CreateDatingSlider.class).performClick();
		// The create-dating banner starts the advertisement screen, whose web view is the first
		// child of its holder.
		GotoAdvertisement ad = AppHarness.startNext(list);
		WebView page = (WebView) ((ViewGroup) ad.findViewById(R.id.advertisement_webview)).getChildAt(0);
		assertEquals("https://www.promo-site.example/mobile.html", shadowOf(page).getLastLoadedUrl());
		// Opens a real connection to the loaded address and expects HTTP 200, so this step needs
		// network access.
		assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());

		// A second member, opened with "1" as the second openTabs argument, gets a MaleUserSlider
		// page instead, which also starts the restaurant search.
		DinnerListActivity male = AppHarness.showTab(AppHarness.openTabs("男士", "1"), 0);
		slide(male, MaleUserSlider.class).performClick();
		assertEquals(PickRestaurantActivity.class.getName(),
				shadowOf(male).getNextStartedActivity().getComponent().getClassName());
	}

	/** A tap on the banner pager before its banners are set (while they load) is taken. */
	@Test
	public void tapOnBannersBeforeTheyAreSet() {
		// Inflated on its own with no activity or data, so the slider has no banners when the
		// touch arrives.
		View header = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dinnerlist_region_header, null);
		View slider = header.findViewById(R.id.slider_layout);
		long now = SystemClock.uptimeMillis();
		// Down and up arrive at the same point and time. The test passes as long as neither
		// dispatch throws.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void doubleTapOnActionBarScrollsToTop() {
		DinnerListActivity list = openList();
		ListView view = listView(list);
		// At least ten entries, so the list is long enough to put position 6 first.
		AppHarness.waitFor("8 rows", () -> view.getAdapter().getCount() >= 10);
		view.setSelection(6);
		AppHarness.waitFor("scrolled down", () -> view.getFirstVisiblePosition() == 6);
		View bar = list.getSupportActionBar().getCustomView().findViewById(R.id.rl_actionbar);

		// Two taps 250 ms apart are not a double tap.
		bar.performClick();
		// Advances the main looper by 250 ms of virtual time, so the second tap comes 250 ms after
		// the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		bar.performClick();
		// A condition that holds at once, so the position is read only after going through
		// AppHarness.waitFor.
		AppHarness.waitFor("layout", () -> true);
		assertEquals(6, view.getFirstVisiblePosition());

		// Another 250 ms pause keeps the next pair apart from the earlier tap. The two taps after
		// it come with no time between them and scroll the list back to position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		bar.performClick();
		bar.performClick();
		AppHarness.waitFor("at the top", () -> view.getFirstVisiblePosition() == 0);
	}

	// ---------------------------------------------------------------- helpers

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Points the location setting at a city of this test alone, so only its own invitations show. */
	private static String useNewCity(String district) {
		// The counter plus the low five digits of System.nanoTime keep names apart across tests
		// and runs. The int and the long are joined as text: counter 2 and a remainder of 31415
		// give "列表231415市".
		String city = "列表" + (++sCity) + System.nanoTime() % 100000 + "市";
		// Written as latitude, longitude, city and district, the same layout tearDown parses from
		// AppHarness.LOCATION.
		System.setProperty("moran.location", "39.915,116.404," + city + "," + district);
		// Clears the manager's fix so it does not keep the previous city.
		MoLocationManager.get().setLocation(null);
		return city;
	}

	/** Registers a member who publishes one invitation in the city. */
	private static void publish(String city, String district, String region, String type, String desc) {
		// A new member publishes each invitation, because CreateInviteActivityTest shows the
		// server refusing a second open invitation from one member. The session id below belongs
		// to this just-registered member.
		AppHarness.registerAccount("发布" + desc, "0");
		MoPublishDatingInputInfo info = new MoPublishDatingInputInfo();
		// Slightly off the 39.915, 116.404 point that useNewCity sets, so the invitations lie
		// close to the device location.
		info.setLatitude(39.92f);
		info.setLongitude(116.41f);
		info.setCity(city);
		info.setDistrict(district);
		info.setRegion(region);
		info.setBusiness("小馆" + desc);
		info.setAddress("路" + desc);
		info.setDetail("{\"thumbnail\":\"\",\"url\":\"\"}");
		info.setType(type);
		info.setDesc(desc);
		info.setExpire(604800);
		// Set by whichever callback runs, and null until then; the wait below polls for that.
		final AtomicReference<String> result = new AtomicReference<String>();
		new MoPublishDatingProcessor(RuntimeEnvironment.getApplication(),
				new IMoSyncRequestListener<MoPublishDatingOutputInfo>() {
					@Override
					public void onSuccess(MoPublishDatingOutputInfo data) {
						result.set("ok");
					}

					@Override
					public void onFailed(int code, String message) {
						// Code and message are kept in the text, so the assertion below shows why
						// a publish failed.
						result.set("failed " + code + " " + message);
					}
				}, AuthManager.get().getAuthInfo().getSessionId(), info).process();
		AppHarness.waitFor("publish", () -> result.get() != null);
		assertEquals("ok", result.get());
	}

	private static DinnerListActivity openList() {
		MainTabActivity tabs = AppHarness.openTabs("看邀约", "0");
		return AppHarness.showTab(tabs, 0);
	}

	private static ListView listView(DinnerListActivity list) {
		return (ListView) list.findViewById(R.id.dinner_list);
	}

	/** Items shown: the adapter's rows without header and footer. */
	private static void waitForRows(DinnerListActivity list, int rows) {
		ListView view = listView(list);
		// Counts only invitation rows: adapter entries minus header and footer views. It also
		// waits for the swipe widget to stop refreshing, so a count seen while a load is under way
		// does not pass.
		AppHarness.waitFor(rows + " rows", () -> view.getAdapter() != null
				&& view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == rows
				&& !((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_widget)).isRefreshing());
	}

	private static View footer(DinnerListActivity list) {
		ListView view = listView(list);
		// Reads the footer through the adapter's last entry rather than the list's child views, so
		// it works at any scroll position.
		return view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
	}

	private static String footerText(DinnerListActivity list) {
		return ((TextView) footer(list).findViewById(R.id.load_state_tips)).getText().toString();
	}

	private static void clickFooter(DinnerListActivity list) {
		ListView view = listView(list);
		int position = view.getAdapter().getCount() - 1;
		// A footer tap is sent as an item click at the last position, with that position also used
		// as the id.
		view.performItemClick(footer(list), position, position);
	}

	private static View header(DinnerListActivity list) {
		// Reads the header through adapter entry 0 rather than the list's child views.
		return listView(list).getAdapter().getView(0, null, listView(list));
	}

	/** The page of the header's banner pager that shows a slide of the given kind. */
	private static View slide(DinnerListActivity list, Class<? extends SliderInfo> kind) {
		// Only pages the pager currently holds as child views are searched. Each page's tag
		// carries the SliderInfo it shows.
		ViewPager pager = (ViewPager) header(list).findViewById(R.id.slider_view);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (kind.isInstance(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		// Fails the test when no attached page holds a slide of that kind.
		throw new AssertionError("no slide " + kind.getSimpleName());
	}

	private static String rowText(DinnerListActivity list, int row, int id) {
		ListView view = listView(list);
		// Row indexes skip the header views.
		View item = view.getAdapter().getView(view.getHeaderViewsCount() + row, null, view);
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** Taps the row of a region list whose name is the given one. */
	private static void clickRow(ListView view, String name) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// Matches on the name text each row shows.
			if (name.equals(((TextView) row.findViewById(R.id.region_list_region_name)).getText().toString())) {
				view.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the filter screen from the list, picks a type and an education, hands its result back. */
	private static Intent filter(DinnerListActivity list, String type, String education) {
		header(list).findViewById(R.id.tv_filter).performClick();
		ShadowActivity.IntentForResult forFilter = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(DinnerFilterActivity.class.getName(), forFilter.intent.getComponent().getClassName());
		// The filter screen is built from the intent the list asked with and run by hand.
		DinnerFilterActivity screen = Robolectric.buildActivity(DinnerFilterActivity.class, forFilter.intent).setup().get();
		select((Spinner) screen.findViewById(R.id.spinner_datingtype), type);
		select((Spinner) screen.findViewById(R.id.spinner_education), education);
		screen.findViewById(R.id.btn_next_step).performClick();
		assertTrue(screen.isFinishing());
		// Passes back whatever result code and data the screen finished with.
		shadowOf(list).receiveResult(forFilter.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Returned so a test can send later filter results under the same request.
		return forFilter.intent;
	}

	/** A result as the filter screen gives it. */
	private static Intent filterResult(String education, String age, String height, String type) {
		// Parameter order is education, age, height, type. A 全部 in a field leaves it open, as the
		// filter test shows by getting all rows back.
		return new Intent().putExtra(DinnerFilterActivity.FILTER_KEYWORD_EDUCATION, education)
				.putExtra(DinnerFilterActivity.FILTER_KEYWORD_AGE, age)
				.putExtra(DinnerFilterActivity.FILTER_KEYWORD_HEIGHT, height)
				.putExtra(DinnerFilterActivity.FILTER_KEYWORD_DATINGTYPE, type);
	}

	private static void select(Spinner spinner, String value) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compares each item's toString, so the value must be the text the spinner shows.
			if (value.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no item " + value);
	}

	private static void pullToRefresh(DinnerListActivity list) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_widget);
		// setRefreshing(true) alone does not call the refresh listener. The private mListener is
		// therefore read by reflection and called directly, as a swipe would do.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
		// Set first, so waitForRows keeps waiting until the refresh indicator is cleared again.
		swipe.setRefreshing(true);
		listener.onRefresh();
	}
}
