package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.auth.AuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The notification switches: stored, and applied to the next push through JpushUtil. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void switchesAreStoredAndShapeTheNextPush() {
		MainTabActivity tabs = AppHarness.openTabs("提醒", "1");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(center).getNextStartedActivityForResult().intent).setup().get();
		setting.findViewById(R.id.rl_message_alert).performClick();
		MessageNotificationActivity screen = AppHarness.startNext(setting);

		ImageView invite = (ImageView) screen.findViewById(R.id.iv_receive_invite_notification);
		ImageView sound = (ImageView) screen.findViewById(R.id.iv_receive_invite_notification_sound);
		ImageView vibrate = (ImageView) screen.findViewById(R.id.iv_receive_message_notification_viberate);
		assertEquals(R.drawable.off, shadowOf(invite.getDrawable()).getCreatedFromResId());
		invite.performClick();
		assertTrue(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION", false));
		assertEquals(R.drawable.on, shadowOf(invite.getDrawable()).getCreatedFromResId());
		invite.performClick();
		assertFalse(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION", false));
		assertEquals(R.drawable.off, shadowOf(invite.getDrawable()).getCreatedFromResId());

		sound.performClick();
		assertTrue(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_SOUND", false));
		Notification first = push("有人报名了你的邀约");
		assertTrue((first.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, first.defaults & Notification.DEFAULT_VIBRATE);

		sound.performClick();
		vibrate.performClick();
		Notification second = push("有人回复了你");
		assertEquals(0, second.defaults & Notification.DEFAULT_SOUND);
		assertTrue((second.defaults & Notification.DEFAULT_VIBRATE) != 0);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A notification push to this account, as the push service hands it over; returns what was posted. */
	private static Notification push(String alert) {
		assertTrue(JPushInterface.deliverNotification(AuthManager.get().getAuthInfo().getPush(), alert, alert, null));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.get(all.size() - 1);
	}
}
