/*
 * Mutable holder for the current user's data: credentials and codes entered during login or
 * registration, plus values that AuthManager.setAuthInfo copies from the server's account
 * response. It has no logic beyond getters and setters. The setters for the chat account name and
 * password are package-private, so only classes in this package, such as AuthManager, can set
 * them.
 */
package com.peldatro.moran.auth;

import com.peldatro.moran.processor.login.MoRegisterInfo;

/**
 * 鉴权信息
 *
 */
public class AuthInfo {
	private String mSessionId;
	private String mUserName;
	private String mPassword;
	private String mPromotionCode;
	private String mIdentityCode;
	/**
	 * Set by AuthManager to true only when the server's is_invitecode value equals 1.
	 */
	private boolean mHasInvitedCode;
	private String mEMChatUserName;
	private String mEMChatPassword;
	/**
	 * Created with the object, so getRegInfo never returns null and hands out the same instance
	 * each time for callers to fill in place.
	 */
	private MoRegisterInfo mRegBasicInfo = new MoRegisterInfo();
	/**
	 * Holds remaining quota as computed by AuthManager: total minus used.
	 */
	private int mDating2PublishedCount;
	/**
	 * True only when the server's profile-complete flag equals 1.
	 */
	private boolean mIsUserInfoCompleted;
	private String mNickName;
	private int mSex;
	/**
	 * Raw image value from the server's complete section, copied without conversion.
	 */
	private int mImageVerifyState;
	private long uid;
	private String mPush;
	private String mImage;

	/**
	 * 获取注册信息
	 */
	public MoRegisterInfo getRegInfo() {
		return mRegBasicInfo;
	}

	public int getDating2PublishedCount() {
		return mDating2PublishedCount;
	}

	public void setDating2PublishedCount(int dating2PublishedCount) {
		this.mDating2PublishedCount = dating2PublishedCount;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getPush() {
		return mPush;
	}

	public void setPush(String push) {
		this.mPush = push;
	}

	public boolean isHasInvitedCode() {
		return mHasInvitedCode;
	}

	public void setHasInvitedCode(boolean hasInvitedCode) {
		this.mHasInvitedCode = hasInvitedCode;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public void setIdentityCode(String identityCode) {
		mIdentityCode = identityCode;
	}

	public void setPromotionCode(String promotionCode) {
		mPromotionCode = promotionCode;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getIdentityCode() {
		return mIdentityCode;
	}

	public String getPromotionCode() {
		return mPromotionCode;
	}

	public String getNickName() {
		return mNickName;
	}

	public boolean isUserInfoCompleted() {
		return mIsUserInfoCompleted;
	}

	public void setUserInfoCompleted(boolean isUserInfoCompleted) {
		this.mIsUserInfoCompleted = isUserInfoCompleted;
	}

	public int getImageVerifyState() {
		return mImageVerifyState;
	}

	public void setImageVerifyState(int imageVerifyState) {
		this.mImageVerifyState = imageVerifyState;
	}

	void setEMChatUserName(String username) {
		mEMChatUserName = username;
	}

	void setEMChatPassword(String password) {
		mEMChatPassword = password;
	}

	public String getEMChatUserName() {
		return mEMChatUserName;
	}

	public String getEMChatPassword() {
		return mEMChatPassword;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}

}
