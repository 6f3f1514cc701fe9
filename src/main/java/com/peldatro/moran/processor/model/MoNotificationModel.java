package com.peldatro.moran.processor.model;

/**
 * A push message as stored in the notification and dating message tables. The push carries
 * id, type, imageId, imageUrl, timeStamp, nickName, userSex, userId, dating and extra; title and subTitle are
 * filled by NotificationFilter / DatingMessageFilter, account and readStatus are set on this device.
 */
public class MoNotificationModel {
	private String id;
	private int type;// 101-110 notifications, 201-208 dating messages
	private String title;
	private String subTitle;
	private String imageId;
	private String imageUrl;
	private String timeStamp;// time of the push in a form DateUtil.friendlyDate reads
	private int readStatus;// 0 unread, 1 read
	private String nickName;
	private int userSex;// 0 female, 1 male
	private String userId;// uid of the other user
	private String dating;// did of the invitation
	private String extra;// invitation text (201) or reply text (203)
	private String account;// the phone number logged in

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDating() {
		return dating;
	}

	public void setDating(String dating) {
		this.dating = dating;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
