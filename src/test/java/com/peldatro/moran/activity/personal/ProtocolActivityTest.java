/*
 * Checks that the user agreement screen opens from two places: the register screen's protocol link
 * and the settings' agreement row. Both times its WebView must have last loaded the same bundled
 * asset page, and that asset must hold at least one byte.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

/** The user agreement, from registration step 1 and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
	/**
	 * The asset file name is used both to build the expected URL and to open the asset.
	 */
	private static final String PAGE = "2015011306403760.html";

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void agreementOpensFromRegistrationAndSettings() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_register).performClick();
		RegisterActivity reg = AppHarness.startNext(main);
		reg.findViewById(R.id.tv_protocol).performClick();
		assertShowsAgreement(AppHarness.startNext(reg));

		// The second path starts from the tab screen of a new account, then goes through the
		// personal centre into settings.
		MainTabActivity tabs = AppHarness.openTabs("看协议", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		SettingActivity settings = AppHarness.startNext(center);
		settings.findViewById(R.id.rl_agreement).performClick();
		assertShowsAgreement(AppHarness.startNext(settings));
	}

	private static void assertShowsAgreement(ProtocolActivity protocol) throws IOException {
		WebView page = (WebView) protocol.findViewById(R.id.wv_protocol);
		assertEquals("file:///android_asset/" + PAGE, shadowOf(page).getLastLoadedUrl());
		try (InputStream in = protocol.getAssets().open(PAGE)) {
			assertTrue(in.read() >= 0);
		}
	}
}
