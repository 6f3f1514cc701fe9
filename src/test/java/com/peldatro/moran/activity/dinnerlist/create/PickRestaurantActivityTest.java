/*
 * Robolectric tests cover PickRestaurantActivity's searches and where a picked restaurant goes.
 * The first test runs the search by city on open, by district and region through RegionActivity,
 * and by food in a region. It then checks every extra of the result handed back to a calling form.
 * The second opens the screen with no caller and checks that a row's more-info link loads that
 * place's page and that a pick starts a new form. The third checks that a keyword search and a
 * food search each show the no-location toast when the location manager has no fix.
 */
package com.peldatro.moran.activity.dinnerlist.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.processor.model.MoSingleBusinessModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The restaurant search of the invitation form: each control's search and what a pick hands back. */
@RunWith(RobolectricTestRunner.class)
public class PickRestaurantActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void searchesByCityRegionAndFoodAndHandBackThePick() {
		AppHarness.openTabs("挑餐厅", "1");
		PickRestaurantActivity pick = openPick();
		ListView results = (ListView) pick.findViewById(R.id.restaurant_list);
		// Six results appear on open, because the search by city runs without any input.
		AppHarness.waitFor("farm spots of my city", () -> names(results).size() == 6);

		// District and region through the region screen: sights of the district.
		RegionActivity.mDistrictList = null;
		pick.findViewById(R.id.tv_more_region).performClick();
		ShadowActivity.IntentForResult forRegion = shadowOf(pick).getNextStartedActivityForResult();
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class, forRegion.intent).setup().get();
		ListView regions = (ListView) region.findViewById(R.id.list_right_region);
		AppHarness.waitFor("regions", () -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0);
		// Picks the first region in the right-hand list. The results switch to its sights and the
		// label to the district name.
		regions.performItemClick(null, 0, 0);
		shadowOf(pick).receiveResult(forRegion.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		AppHarness.waitFor("sights of 朝阳区", () -> names(results).equals(Arrays.asList("朝阳公园", "798艺术区")));
		assertEquals("朝阳区", ((TextView) pick.findViewById(R.id.tv_dinner_region_label)).getText().toString());

		// Food by region: the region is the keyword.
		pick.findViewById(R.id.tv_meishi).performClick();
		// The food link asks through a request too. Here the answer is written directly instead of
		// running the region screen.
		forRegion = shadowOf(pick).getNextStartedActivityForResult();
		shadowOf(pick).receiveResult(forRegion.intent, Activity.RESULT_OK,
				new Intent().putExtra("selected_district", "海淀区").putExtra("selected_region", "五道口"));
		// The region name is the search keyword, so the results are the food places of 五道口.
		AppHarness.waitFor("food of 五道口", () -> names(results).equals(Arrays.asList("五道口烧烤", "清园面馆")));

		// The pick hands the place to the form, coordinates as floats.
		shadowOf(pick).setCallingActivity(new android.content.ComponentName(pick, CreateInviteActivity.class));
		// Index 1 picks the second of the two names, 清园面馆.
		results.performItemClick(null, 1, 1);
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("清园面馆", picked.getStringExtra("restaurant_name"));
		assertEquals("海淀区", picked.getStringExtra("selected_district"));
		assertEquals("五道口", picked.getStringExtra("selected_region"));
		assertEquals("北京市", picked.getStringExtra("restaurant_city"));
		// Coordinates come back as float extras and are compared within 0.0001.
		assertEquals(39.9951f, picked.getFloatExtra("restaurant_latitude", 0f), 0.0001f);
		assertEquals(116.3352f, picked.getFloatExtra("restaurant_longitude", 0f), 0.0001f);
		assertTrue(picked.getStringExtra("restaurant_url").endsWith("/shop/24"));
		assertTrue(picked.getStringExtra("restaurant_icon").endsWith("/photos/24.jpg"));
	}

	@Test
	public void aResultOpensItsWebPageAndWithNoFormAskingAPickStartsOne() {
		AppHarness.openTabs("看网页", "0");
		// As the list's banner opens it: not for a result.
		PickRestaurantActivity pick = Robolectric.buildActivity(PickRestaurantActivity.class).setup().get();
		ListView results = (ListView) pick.findViewById(R.id.restaurant_list);
		AppHarness.waitFor("farm spots of my city", () -> names(results).size() == 6);
		View row = results.getAdapter().getView(0, null, results);
		// The more-info link on a row opens the place's detail screen.
		row.findViewById(R.id.tv_restaurant_address_moreinfo).performClick();
		BusinessdetailActivity page = AppHarness.startNext(pick);
		LinearLayout holder = (LinearLayout) page.findViewById(R.id.business_detail_webview);
		String url = ((MoSingleBusinessModel) results.getAdapter().getItem(0)).getBusiness_url();
		// The detail page loads the business_url of the same item, in a web view that is the first
		// child of its holder.
		assertEquals(url, shadowOf((WebView) holder.getChildAt(0)).getLastLoadedUrl());

		// With no calling activity, the pick starts a new form filled with the picked name.
		results.performItemClick(null, 0, 0);
		CreateInviteActivity form = AppHarness.startNext(pick);
		assertEquals(names(results).get(0), ((TextView) form.findViewById(R.id.tv_choose_addr)).getText().toString());
	}

	@Test
	public void searchWithoutALocationFixShowsAToast() {
		AppHarness.registerAccount("没定位", "0");
		PickRestaurantActivity pick = openPick();
		// The fix is kept and restored in finally, since the manager is shared with later tests.
		BDLocation fix = MoLocationManager.get().getLocation();
		MoLocationManager.get().setLocation(null);
		try {
			View bar = pick.getSupportActionBar().getCustomView();
			((EditText) bar.findViewById(R.id.input_search_addr)).setText("面馆");
			bar.findViewById(R.id.btn_send_search).performClick();
			assertEquals(pick.getString(R.string.error_no_location_info), ShadowToast.getTextOfLatestToast());
			// Cleared so the next assertion sees a toast from the food search and not the one
			// above.
			ShadowToast.reset();
			// The food search fails on the same missing fix once its region result arrives.
			pick.findViewById(R.id.tv_meishi).performClick();
			shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("selected_district", "海淀区").putExtra("selected_region", "五道口"));
			assertEquals(pick.getString(R.string.error_no_location_info), ShadowToast.getTextOfLatestToast());
		} finally {
			MoLocationManager.get().setLocation(fix);
		}
	}

	/** The form's restaurant button opens the search. */
	private static PickRestaurantActivity openPick() {
		// A bare form with no extras is enough to start from.
		CreateInviteActivity form = Robolectric.buildActivity(CreateInviteActivity.class).setup().get();
		form.findViewById(R.id.bt_choose_dinner_addr).performClick();
		return AppHarness.startNext(form);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The cast assumes every adapter entry is a business item, with no header or footer
			// entries.
			names.add(((MoSingleBusinessModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
