/*
 * Parcelable holder for one chat entry: avatar URL, timestamp, sex, new-message count, nickname
 * and two user ids. writeToParcel and the Parcel constructor move the seven fields in one fixed
 * order, and CREATOR lets Android rebuild instances from that order.
 */
package com.peldatro.moran.processor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoChatModel implements Parcelable{
	private String imageUrl;
	private String timeStamp;
	private int userSex;
	private int newCount;
	private String nickName;
	private String userId;
	private String emUid;
	
	/**
	 * Leaves every String null and both ints 0; writeString accepts null, so such an instance
	 * still parcels.
	 */
	public MoChatModel(){
		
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
	public int getUserSex() {
		return userSex;
	}
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	public int getNewCount() {
		return newCount;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEmUid() {
		return emUid;
	}
	public void setEmUid(String EmUID) {
		this.emUid = EmUID;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order emUid, imageUrl, timeStamp, newCount, nickName, userSex, userId must match the
		// reads in MoChatModel(Parcel). Swapping two Strings would silently exchange their values,
		// and moving an int among the Strings would misread every field after it.
		dest.writeString(emUid);
		dest.writeString(imageUrl);
		dest.writeString(timeStamp);
		dest.writeInt(newCount);
		dest.writeString(nickName);
		dest.writeInt(userSex);
		dest.writeString(userId);
	}
	
	public MoChatModel(Parcel source){
		emUid = source.readString();
		imageUrl = source.readString();
		timeStamp = source.readString();
		newCount = source.readInt();
		nickName = source.readString();
		userSex = source.readInt();
		userId = source.readString();
	}
	
	/**
	 * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
	 * constructor, and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<MoChatModel> CREATOR = new Creator<MoChatModel>() {
        @Override
        public MoChatModel createFromParcel(Parcel source) {
            return new MoChatModel(source);
        }
 
        @Override
        public MoChatModel[] newArray(int size) {
            return new MoChatModel[size];
        }
    };

}
