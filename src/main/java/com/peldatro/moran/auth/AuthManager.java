/*
 * Lazily created, process-wide singleton that holds the current AuthInfo. login and register first
 * install the given AuthInfo, then hand off to MoranLogin or MoranRegister. When account data
 * arrives, setAuthInfo copies it into that AuthInfo and saves settings and the account name and
 * password to preferences. setAuthInfo and changePassword dereference mInfo, so login or register
 * must have run first in this process.
 */
package com.peldatro.moran.auth;

import android.preference.PreferenceManager;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoAccountResInfo;

public class AuthManager {
	private static final String TAG = "AuthManager";
	private static AuthManager mInstance;
	private AuthInfo mInfo;
	public final static String PREF_KEY_ACCOUNT = "account";
	public final static String PREF_KEY_PASSWORD = "password";

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AuthManager get() {
		if (mInstance == null) {
			mInstance = new AuthManager();
		}

		return mInstance;
	}

	private void init(AuthInfo info) {
		mInfo = info;
	}

	public AuthInfo getAuthInfo() {
		return mInfo;
	}

	/**
	 * 设置当前用户鉴权信息
	 *
	 * @param data
	 */
	public void setAuthInfo(MoAccountResInfo.Account data) {
		// The response's quota and complete sections must be present, since these log lines
		// already dereference them.
		Logger.d(TAG, "Sex===" + data.getSex());
		Logger.d(TAG, "dating-image=" + data.getImage());
		Logger.d(TAG, "dating-nickname=" + data.getNickname());
		Logger.d(TAG, "dating-getUid=" + data.getUid());
		Logger.d(TAG, "dating-total=" + data.getQuato().getDating_total());
		Logger.d(TAG, "dating_used=" + data.getQuato().getDating_used());
		Logger.d(TAG, "IM=====" + data.getIm());
		Logger.d(TAG, "image ==" + data.getComplete().getImage());
		Logger.d(TAG, "profile ==" + data.getComplete().getProfile());
		mInfo.setSessionId(data.getSid());
		mInfo.setSex(data.getSex());
		mInfo.setPush(data.getPush());
		mInfo.setImage(data.getImage());
		mInfo.setHasInvitedCode((data.getIs_invitecode() == 1) ? true : false);// 0无邀请码，1有邀请码
		mInfo.setNickName(data.getNickname());
		mInfo.setUid(data.getUid());
		mInfo.setImageVerifyState(data.getComplete().getImage());
		mInfo.setUserInfoCompleted((data.getComplete().getProfile() == 1) ? true : false);// 1完整，0不完整
		// Remaining publish count; for example, a total of 5 with 2 used stores 3.
		mInfo.setDating2PublishedCount(data.getQuato().getDating_total()
				- data.getQuato().getDating_used());
		// Settings are optional; when they are absent, the stored preference flags keep their
		// previous values.
		MoAccountResInfo.Settings settings = data.getSetting();
		if (settings != null) {
			int refuseStrangerSetting = settings.getRefuse_stranger();
			PreferenceUtil.setPreference(
					PreferenceManager.getDefaultSharedPreferences(ConfigManager
							.get().getContext()),
					"PREFERENCE_KEY_BOOLEAN_PRIVATE_MESSAGE_PERMIT",
					refuseStrangerSetting == 1);

			int refuseInvitedSetting = settings.getRefuse_invite();
			PreferenceUtil
					.setPreference(
							"PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_PERMIT",
							refuseInvitedSetting == 1);
			Logger.d(TAG, "refuseStrangerSetting=" + refuseStrangerSetting);
			Logger.d(TAG, "refuseInvitedSetting=" + refuseInvitedSetting);
		}
		// The name and password come from the AuthInfo installed by login or register, not from
		// the response.
		PreferenceUtil.setPreference(PREF_KEY_ACCOUNT, mInfo.getUserName());
		PreferenceUtil.setPreference(PREF_KEY_PASSWORD, mInfo.getPassword());
		mInfo.setEMChatUserName(data.getIm());
		mInfo.setEMChatPassword(data.getImpass());

	}

	/**
	 * 刷新当前用户新密码
	 *
	 * @param newPassword
	 */
	public void changePassword(String newPassword) {
		// Updates the stored and the in-memory password together so they stay in step.
		PreferenceUtil.setPreference(PREF_KEY_PASSWORD, newPassword);
		mInfo.setPassword(newPassword);
	}

	/**
	 * 登录验证
	 *
	 * @param info
	 *            鉴权信息
	 * @param callback
	 *            状态回调接口
	 */
	public void login(AuthInfo info, ILoginCallback callback) {
		// Replaces any previous AuthInfo before a new MoranLogin instance starts.
		init(info);
		new MoranLogin().login(callback);
	}

	/**
	 * 登出
	 */
	public void logout(ILoginCallback callback) {
		new MoranLogin().logout(callback);
	}

	/**
	 * 注册
	 */
	public void register(AuthInfo info, ILoginCallback callback) {
		init(info);
		new MoranRegister(mInfo).register(callback);
	}
}
