/*
 * Walks a signed-in member from the personal centre tab to the settings and then to the About
 * screen. It checks the share chooser and the update check from both screens, and the version text
 * on About. A system property makes the update check see a newer version for one click.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About (version, update check, share) and sharing from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void aboutShowsVersionChecksUpdateAndShares() {
		MainTabActivity tabs = AppHarness.openTabs("关于", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		// The settings screen is started for a result, so its intent comes from
		// getNextStartedActivityForResult and the activity is built from that intent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(center).getNextStartedActivityForResult().intent).setup().get();
		setting.findViewById(R.id.rl_share).performClick();
		assertShared(shadowOf(setting).getNextStartedActivity());
		setting.findViewById(R.id.rl_check_update).performClick();
		// With no newer version, the check toasts that the app is up to date.
		AppHarness.waitFor("update checked", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		setting.findViewById(R.id.rl_about).performClick();
		AboutActivity about = AppHarness.startNext(setting);
		assertEquals(about.getString(R.string.app_name) + "  版本 1.0",
				((TextView) about.findViewById(R.id.tv_app_info)).getText().toString());
		// The settings check left the same toast text, so the toasts are cleared to make the next
		// wait depend on the About button.
		ShadowToast.reset();
		about.findViewById(R.id.bt_check_update).performClick();
		AppHarness.waitFor("update checked", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The property is set only around this click and cleared right after it, so the toast is
		// expected to report 1.1 while nothing later sees the property.
		System.setProperty("moran.update.version", "1.1");
		about.findViewById(R.id.bt_check_update).performClick();
		System.clearProperty("moran.update.version");
		AppHarness.waitFor("newer version", () -> "发现新版本 1.1".equals(ShadowToast.getTextOfLatestToast()));
		about.getSupportActionBar().getCustomView().findViewById(R.id.iv_share).performClick();
		assertShared(shadowOf(about).getNextStartedActivity());
	}

	/**
	 * Both share entries must start a chooser that wraps a plain-text ACTION_SEND carrying the
	 * app's download link.
	 */
	private static void assertShared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://app.mi.com/detail/91674", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
