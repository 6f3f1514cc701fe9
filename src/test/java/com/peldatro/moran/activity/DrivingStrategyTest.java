/*
 * Drives the trip-spots tab of the tab screen under Robolectric. It opens tab 1, then changes the
 * region through three different controls, each of which starts RegionActivity for a result. It
 * runs a keyword search from the action bar and taps a result to open the invitation form.
 * pickRegion and tap deliver the region choice back, and names turns the list adapter's
 * MoSingleBusinessModel items into an ordered list of names for comparison. The last step clears
 * the location manager's fix and restores it in a finally block, so the fix survives even when the
 * toast assertion fails.
 */
package com.peldatro.moran.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.processor.model.MoSingleBusinessModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The trip-spots tab: its searches, and a spot starting an invitation. */
@RunWith(RobolectricTestRunner.class)
public class DrivingStrategyTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void spotsByCityRegionFoodAndKeywordStartAnInvitation() {
		MainTabActivity tabs = AppHarness.openTabs("出游", "0");
		DrivingStrategy spots = AppHarness.showTab(tabs, 1);
		ListView results = (ListView) spots.findViewById(R.id.restaurant_list);
		// Six spots for the home city are expected before any region has been chosen.
		AppHarness.waitFor("farm spots of my city", () -> names(results).size() == 6);

		// The 更多区域 label is part of the row that opens the region screen.
		pickRegion(spots, R.id.tv_more_region, "朝阳区", "三里屯");
		// The names are compared in order, so a change in result order fails this check; the
		// region label then shows the district, not the region.
		AppHarness.waitFor("sights of 朝阳区", () -> names(results).equals(Arrays.asList("朝阳公园", "798艺术区")));
		assertEquals("朝阳区", ((TextView) spots.findViewById(R.id.tv_dinner_region_label)).getText().toString());
		// Picking through the food control switches the search kind, giving five results for 海淀区.
		pickRegion(spots, R.id.tv_meishi, "海淀区", "颐和园");
		AppHarness.waitFor("food of 海淀区", () -> names(results).size() == 5);
		// The food choice does not stick: the region entry searches sights again.
		pickRegion(spots, R.id.dinner_region_group, "海淀区", "颐和园");
		// A single sight is expected here, which proves that the search kind went back from food
		// to sights.
		AppHarness.waitFor("sights of 海淀区", () -> names(results).equals(Arrays.asList("颐和园")));

		// The search field and its button live in the action bar's custom view, not in the
		// activity layout, so they are looked up on bar.
		View bar = spots.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.input_search_addr)).setText("什刹海");
		bar.findViewById(R.id.btn_send_search).performClick();
		AppHarness.waitFor("keyword search", () -> names(results).equals(Arrays.asList("什刹海", "后海酒吧餐厅")));

		// performItemClick with a null view runs the list's item listener for position 0, the
		// first keyword result.
		results.performItemClick(null, 0, 0);
		CreateInviteActivity form = AppHarness.startNext(spots);
		assertEquals("什刹海", ((TextView) form.findViewById(R.id.tv_choose_addr)).getText().toString());
		// Opening the form leaves both the spots screen and the tab screen running.
		assertFalse(spots.isFinishing());
		assertFalse(tabs.isFinishing());

		// The current fix is kept so the finally block can put it back after it is nulled.
		BDLocation fix = MoLocationManager.get().getLocation();
		MoLocationManager.get().setLocation(null);
		try {
			bar.findViewById(R.id.btn_send_search).performClick();
			// With no fix, the search button shows the no-location toast.
			assertEquals(spots.getString(R.string.error_no_location_info), ShadowToast.getTextOfLatestToast());
		} finally {
			MoLocationManager.get().setLocation(fix);
		}
	}

	/** Taps the control, which opens the region screen for a result, and hands back the choice. */
	private static void pickRegion(Activity spots, int control, String district, String region) {
		// The control is tapped through its parent's touch dispatch rather than performClick, so
		// the row that contains the control handles the touch.
		tap(spots.findViewById(control));
		// receiveResult delivers the district and region extras to the spots activity as if
		// RegionActivity had returned RESULT_OK.
		ShadowActivity.IntentForResult forRegion = shadowOf(spots).getNextStartedActivityForResult();
		assertEquals(RegionActivity.class.getName(), forRegion.intent.getComponent().getClassName());
		shadowOf(spots).receiveResult(forRegion.intent, Activity.RESULT_OK,
				new Intent().putExtra("selected_district", district).putExtra("selected_region", region));
	}

	/** A finger's tap on the middle of the view, as its parent hands it down. */
	private static void tap(View view) {
		View parent = (View) view.getParent();
		// The coordinates are in the parent's space: a view at left 100 with width 40 is tapped at
		// x 120.
		float x = view.getLeft() + view.getWidth() / 2f;
		float y = view.getTop() + view.getHeight() / 2f;
		// A down and an up at the same point make a click; idling the main looper then runs the
		// work the click posted.
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is read afresh on each call, so a waitFor condition that calls names sees
		// new results as they arrive.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MoSingleBusinessModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
