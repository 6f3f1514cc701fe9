/*
 * Checks the five-tab MainTabActivity. Each tab's label comes from the main_tab_tags array and its
 * icon from ICONS, in the same order. The selected label is red and the others are black.
 * Switching to tab 3 records the analytics event "24" exactly once. Back from another tab returns
 * to tab 0; there, the first Back shows exit_tips, and the next Back finishes the activity only if
 * it comes before the warning window runs out.
 */
package com.peldatro.moran.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The tab screen: labels and icons, the red selected label, Back and the double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	/**
	 * Icon selectors in tab order: entry i must match the tab at position i.
	 */
	private static final int[] ICONS = { R.drawable.tab_invite_selector, R.drawable.tab_drivingstrategy_selector,
			R.drawable.tab_xiaoxi_selector, R.drawable.tab_faxian_selector, R.drawable.tab_wo_selector };

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void tabsSwitchBackAndDoubleBackExit() {
		MainTabActivity tabs = AppHarness.openTabs("标签页", "1");
		TabWidget widget = tabs.getTabWidget();
		String[] names = tabs.getResources().getStringArray(R.array.main_tab_tags);
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], label(tabs, i).getText().toString());
			ImageView icon = (ImageView) widget.getChildTabViewAt(i).findViewById(R.id.iv_icon);
			// getCreatedFromResId checks which resource the background was inflated from, whatever
			// state the selector is in.
			assertEquals(ICONS[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}
		assertEquals(red(tabs), label(tabs, 0).getCurrentTextColor());

		MobclickAgent.clearRecordedEvents();
		AppHarness.showTab(tabs, 3);
		// frequency rather than contains, so a doubled event on a single switch fails the test.
		assertEquals(1, Collections.frequency(MobclickAgent.recordedEvents(), "24"));
		assertEquals(red(tabs), label(tabs, 3).getCurrentTextColor());
		assertEquals(Color.BLACK, label(tabs, 0).getCurrentTextColor());

		back(tabs);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(red(tabs), label(tabs, 0).getCurrentTextColor());
		assertFalse(tabs.isFinishing());

		back(tabs);
		assertEquals(tabs.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
		// Four seconds pass, longer than the 3 s window named in the assertion below, so the next
		// Back counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		back(tabs);
		assertFalse("the first Back after 3 s only warns again", tabs.isFinishing());
		// A Back right after the repeated warning closes the activity.
		back(tabs);
		assertTrue(tabs.isFinishing());
	}

	private static TextView label(MainTabActivity tabs, int i) {
		return (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_name);
	}

	private static int red(MainTabActivity tabs) {
		return tabs.getResources().getColor(R.color.red);
	}

	private static void back(MainTabActivity tabs) {
		// A full key press is sent, down then up, and idling runs whatever the back handling
		// posted.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
