/*
 * Exercises the district and region picker in two ways. Opened directly, it loads districts with
 * invitation counts, and choosing a region finishes with `RESULT_OK` and both names in the result.
 * Opened from the screen that the create-invite form's address button starts, it hides the counts,
 * and a tap on the container outside the lists cancels.
 */
package com.peldatro.moran.activity.dinnerlist.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing a district and region, with the server's invitation counts. */
@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void districtsAndRegionsWithCountsAndTapOutsideCloses() {
		AppHarness.openTabs("选区域", "1");
		// A static field, nulled so the screen loads its district list instead of reusing one left
		// by an earlier test.
		RegionActivity.mDistrictList = null;
		RegionActivity counted = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ListView districts = (ListView) counted.findViewById(R.id.list_left_region);
		ListView regions = (ListView) counted.findViewById(R.id.list_right_region);
		// Waits for both lists, because the right-hand list is filled only after the districts
		// arrive.
		AppHarness.waitFor("districts", () -> districts.getAdapter().getCount() > 0 && regions.getAdapter() != null);
		View first = districts.getAdapter().getView(0, null, districts);
		assertEquals("朝阳区", text(first, R.id.region_list_region_name));
		TextView count = (TextView) first.findViewById(R.id.region_list_invite_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		// The seeded invitations at 三里屯, 国贸, 望京 and 朝阳公园.
		assertTrue(count.getText().toString(), Integer.parseInt(count.getText().toString()) >= 4);
		assertEquals("三里屯", text(regions.getAdapter().getView(0, null, regions), R.id.region_list_region_name));

		// Position 2 is the third district; tapping it replaces the right-hand list with that
		// district's regions.
		districts.performItemClick(null, 2, 2);
		assertEquals("中关村", text(regions.getAdapter().getView(0, null, regions), R.id.region_list_region_name));
		// Picking a region ends the screen at once; no confirm step follows.
		regions.performItemClick(null, 1, 1);
		assertTrue(counted.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(counted).getResultCode());
		Intent chosen = shadowOf(counted).getResultIntent();
		assertEquals("海淀区", chosen.getStringExtra(RegionActivity.SELECTED_DISTRICT));
		assertEquals("五道口", chosen.getStringExtra(RegionActivity.SELECTED_REGION));

		// From the restaurant search: counts hidden; a tap outside the lists closes with no choice.
		CreateInviteActivity form = Robolectric.buildActivity(CreateInviteActivity.class).setup().get();
		form.findViewById(R.id.bt_choose_dinner_addr).performClick();
		// The screen started by the form's address button, where the region picker is reached
		// through its more-regions link.
		Activity pick = AppHarness.startNext(form);
		pick.findViewById(R.id.tv_more_region).performClick();
		RegionActivity hidden = AppHarness.startNext(pick);
		ListView left = (ListView) hidden.findViewById(R.id.list_left_region);
		AppHarness.waitFor("districts", () -> left.getAdapter().getCount() > 0);
		assertEquals(View.INVISIBLE, left.getAdapter().getView(0, null, left)
				.findViewById(R.id.region_list_invite_count).getVisibility());
		// The container is tapped, not a row, so no district or region is chosen.
		hidden.findViewById(R.id.region_list_container).performClick();
		assertTrue(hidden.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(hidden).getResultCode());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
