/*
 * Shows four notification switches, each an image drawn on or off from a boolean preference, and
 * flips a switch's preference when its image is clicked. onInit draws every switch from its stored
 * value. onClick maps the clicked view id to its key and calls switchOnOffState, which stores the
 * negated value, redraws that image and then calls JpushUtil.setPushNotificationBuilder. A
 * preference that was never written reads as false, so its switch starts off.
 */
package com.peldatro.moran.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.jpush.JpushUtil;

public class MessageNotificationActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivReceiveInviteNotification;
	private ImageView ivReceiveMessageNotification;
	private ImageView ivNotificationSound;
	private ImageView ivNotificationViberate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_message_notification;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_setting_message_alert;
	}

	@Override
	protected void onInit() {
		super.onInit();
		// The id-to-key pairing must be identical here and in onClick.
		ivReceiveInviteNotification = (ImageView) findViewById(R.id.iv_receive_invite_notification);
		ivReceiveMessageNotification = (ImageView) findViewById(R.id.iv_receive_message_notification);
		ivNotificationSound = (ImageView) findViewById(R.id.iv_receive_invite_notification_sound);
		ivNotificationViberate = (ImageView) findViewById(R.id.iv_receive_message_notification_viberate);

		setOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION",
				ivReceiveInviteNotification);
		setOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_MESSAGE_NOTIVICATION",
				ivReceiveMessageNotification);
		setOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_SOUND",
				ivNotificationSound);
		setOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_VIBERATE",
				ivNotificationViberate);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored, and the click changes nothing.
		switch (v.getId()) {
		case R.id.iv_receive_invite_notification:
			switchOnOffState(
					"PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION",
					v.getId());
			break;
		case R.id.iv_receive_message_notification:
			switchOnOffState(
					"PREFERENCE_KEY_BOOLEAN_RECEIVE_MESSAGE_NOTIVICATION",
					v.getId());
			break;
		case R.id.iv_receive_invite_notification_sound:
			switchOnOffState(
					"PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_SOUND", 
					v.getId());
			break;
		case R.id.iv_receive_message_notification_viberate:
			switchOnOffState(
					"PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_VIBERATE", 
					v.getId());
			break;
		}
	}

	/**
	 * Finds the image again by the clicked view's id and toggles its value; for example, a stored
	 * true becomes false and the image switches to off. JpushUtil is called after the write, so it
	 * runs with the new value already stored.
	 */
	protected void switchOnOffState(String key, int id) {
		ImageView iv_switch = (ImageView) findViewById(id);
		setPreference(key, !getPreference(key, false));
		setOnOffState(key, iv_switch);
		JpushUtil.setPushNotificationBuilder(this);
	}

	/**
	 * Draws the on image for true and the off image for false, including for a key that was never
	 * written.
	 */
	protected void setOnOffState(String key, ImageView iv_switch) {
		if (getPreference(key, false)) {
			iv_switch.setImageResource(R.drawable.on);
		} else {
			iv_switch.setImageResource(R.drawable.off);
		}
	}

}
