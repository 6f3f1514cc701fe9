/*
 * Checks that the message-notification switches are saved to default shared preferences and decide
 * which pushes, caused by a fan's actions, become system notifications. A fan account is
 * registered first, then the viewer opens the tabs and reaches the switches through personal
 * center and settings. The fan's follow, application, visit and replies are run through processors
 * with the fan's session. The test waits on the notification and dating-message DAOs to know that
 * a push arrived, then inspects the notifications posted to the shadow `NotificationManager`. The
 * switch clicks must come before the pushes they are meant to govern.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyInputInfo;
import com.peldatro.moran.processor.model.MoOtherUserDetailInfo;
import com.peldatro.moran.processor.social.follow.MoFollowProcessor;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetOtherUserInfoProcessor;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notification switches: stored, and applied to the pushes that another member's actions bring. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationActivityTest {
	private Application mApp;

	@Before
	public void setUp() {
		// Kept for the DAOs, preferences and system service that the checks read.
		mApp = AppHarness.setUp();
	}

	@Test
	public void switchesAreStoredAndApplyToThePushes() {
		// Registered before `openTabs`, so the tabs run under the second account and `me` is that
		// account.
		AuthInfo fan = AppHarness.member("粉丝", "0");
		MainTabActivity tabs = AppHarness.openTabs("提醒", "1");
		AuthInfo me = AuthManager.get().getAuthInfo();
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		// Settings is started for a result, so it is built from that pending intent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(center).getNextStartedActivityForResult().intent).setup().get();
		setting.findViewById(R.id.rl_message_alert).performClick();
		MessageNotificationActivity screen = AppHarness.startNext(setting);

		ImageView invite = (ImageView) screen.findViewById(R.id.iv_receive_invite_notification);
		ImageView message = (ImageView) screen.findViewById(R.id.iv_receive_message_notification);
		ImageView sound = (ImageView) screen.findViewById(R.id.iv_receive_invite_notification_sound);
		ImageView vibrate = (ImageView) screen.findViewById(R.id.iv_receive_message_notification_viberate);
		// The invitation switch starts off. Each click flips both the stored flag and the
		// drawable, as the next two pairs of checks show.
		assertEquals(R.drawable.off, shadowOf(invite.getDrawable()).getCreatedFromResId());
		invite.performClick();
		// Defaults to false, so a missing key reads the same as the switch being off.
		assertTrue(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION", false));
		assertEquals(R.drawable.on, shadowOf(invite.getDrawable()).getCreatedFromResId());
		invite.performClick();
		assertFalse(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION", false));
		assertEquals(R.drawable.off, shadowOf(invite.getDrawable()).getCreatedFromResId());

		// both kinds off: the welcome, a follow and an application are listed, with no notification
		AppHarness.succeed("follow", l -> new MoFollowProcessor(mApp, l, fan.getSessionId(), me.getUid()).process());
		String did = AppHarness.publish(me.getSessionId(), "吃饭");
		AppHarness.succeed("apply", l -> new MoApplyDatingProcessor(mApp, l, fan.getSessionId(), did).process());
		// The notification list counts the welcome plus the follow (two). The apply-manage list
		// holds the fan's application to the invitation published just above.
		AppHarness.waitFor("listed", () -> NotificationInfoDao.getInstance(mApp).getNotificationList().size() == 2
				&& DatingMessageInfoDao.getInstance(mApp).getApplyManageMessageList().size() == 1);
		// Both switches are off, so the pushes are stored but none is posted as a system
		// notification.
		assertEquals(0, notifications().size());

		// messages on, with sound: a visit notifies, a reply (an invitation's message) does not
		message.performClick();
		sound.performClick();
		assertTrue(prefs().getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_SOUND", false));
		// The fan fetches my user info with the fan's session and my uid, which shows up on my
		// side as a visit.
		AppHarness.<MoOtherUserDetailInfo>answer("visit", l -> new MoGetOtherUserInfoProcessor(mApp, l, fan.getSessionId(), me.getUid()).process());
		reply(fan, did);
		// The reply lands in the received dating messages and the visit in the received
		// notifications. Waiting on both ensures both pushes were handled before counting.
		AppHarness.waitFor("visit and reply", () -> DatingMessageInfoDao.getInstance(mApp).getRecDatingMessageList().size() == 1
				&& NotificationInfoDao.getInstance(mApp).getRecNotificationList().size() == 1);
		// Only the visit notifies: the message switch is on, but the invitation switch, which
		// governs the reply, is still off.
		assertEquals(1, notifications().size());
		Notification first = notifications().get(0);
		// With sound on and vibration untouched, the notification's defaults carry the sound bit
		// and not the vibrate bit.
		assertTrue((first.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, first.defaults & Notification.DEFAULT_VIBRATE);

		// invitations on, vibration instead of sound
		invite.performClick();
		sound.performClick();
		vibrate.performClick();
		reply(fan, did);
		// The same kind of reply as before now posts a second notification, because the invitation
		// switch is on.
		AppHarness.waitFor("second reply", () -> notifications().size() == 2);
		Notification second = notifications().get(1);
		// Its defaults reflect the new settings: the vibrate bit is set and the sound bit is
		// clear.
		assertEquals(0, second.defaults & Notification.DEFAULT_SOUND);
		assertTrue((second.defaults & Notification.DEFAULT_VIBRATE) != 0);
	}

	/**
	 * Sends a fixed reply to the given invitation as `from`, using that member's session and not
	 * the app's.
	 */
	private void reply(AuthInfo from, String did) {
		MoReplyInputInfo reply = new MoReplyInputInfo();
		reply.setDid(did);
		reply.setContent("好呀");
		AppHarness.succeed("reply", l -> new MoReplyDatingProcessor(mApp, l, from.getSessionId(), reply).process());
	}

	private SharedPreferences prefs() {
		// The same default preferences the switch screen writes to, as the assertions above rely
		// on.
		return PreferenceManager.getDefaultSharedPreferences(mApp);
	}

	private List<Notification> notifications() {
		// Robolectric's shadow lists every notification posted in this test so far. Indices 0 and
		// 1 are therefore the first and second in posting order.
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
