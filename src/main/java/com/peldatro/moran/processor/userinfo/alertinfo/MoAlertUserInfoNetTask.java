/*
 * Builds a form-encoded POST that sends a user's edited profile to the server. getEntity joins
 * key=value pairs taken from the session id and the UserInfo getters. Tags are sent as a JSON
 * array of strings and images as a JSON array of image ids. When mIsEntire is true, the fuller
 * profile fields are appended after the images pair. MoAlertUserInfoProcessor creates the task and
 * passes all three inputs through the constructor.
 */
package com.peldatro.moran.processor.userinfo.alertinfo;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;
import com.peldatro.moran.processor.model.MoUserDetailInfo;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;

/**
 * 修改用户信息
 */
public class MoAlertUserInfoNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoAlertUserInfoNetTask";
	private String mSessionId = null;
	/**
	 * Must be non-null, because getEntity calls its getters without a check.
	 */
	private MoUserDetailInfo.UserInfo mUserInfo = null;
	/**
	 * False sends the basic fields only; true also sends home, height, age, wage, household,
	 * houseown and school.
	 */
	private boolean mIsEntire = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 * @param sessionId
	 *            session id
	 * @param isEntire
	 *            是否同时提交完整资料
	 * @param user
	 *            用户信息
	 */
	public MoAlertUserInfoNetTask(Context context, String sessionId,
			boolean isEntire, MoUserDetailInfo.UserInfo user) {
		super(context);
		mSessionId = sessionId;
		mUserInfo = user;
		mIsEntire = isEntire;
	}

	@Override
	protected AbstractNetTask.LaunchMode getLaunchMode() {
		return AbstractNetTask.LaunchMode.addnew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://dating-api.example/api/personal/alter?";

		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(
				url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest method) {
		// Declares the body as form-urlencoded, which matches the '&'-joined pairs that getEntity
		// builds.
		method.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// Every pair after sid is preceded by '&', so the body never starts or ends with a
		// separator, whichever branch runs.
		StringBuffer buffer = new StringBuffer();

		buffer.append("sid=");
		buffer.append(Utility.getURLEncodeValue(mSessionId));
		buffer.append("&");
		buffer.append("nickname=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getNickname()));
		buffer.append("&");
		buffer.append("signature=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getSignature()));
		buffer.append("&");
		buffer.append("weibo=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getWeibo()));
		buffer.append("&");
		buffer.append("company=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getCompany()));
		buffer.append("&");
		buffer.append("career=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getCareer()));
		buffer.append("&");
		buffer.append("education=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getEducation()));
		buffer.append("&");
		buffer.append("affective=");
		buffer.append(Utility.getURLEncodeValue(mUserInfo.getAffective()));
		buffer.append("&");
		buffer.append("tags=");
		// A null tag list yields "[]". For example, tags "a" and "b" give ["a","b"] before URL
		// encoding.
		JSONArray tagJsonArray = new JSONArray();
		if(mUserInfo.getTags() != null){
			for(String tag : mUserInfo.getTags()){
				tagJsonArray.put(tag);
			}
		}
		buffer.append(Utility.getURLEncodeValue(tagJsonArray.toString()));
		buffer.append("&");
		buffer.append("images=");
		// Only the id of each image is sent, and a null image list yields "[]".
		JSONArray imageJsonArray = new JSONArray();
		if(mUserInfo.getImages() != null){
			for(MoUserDetailInfo.UserImage image : mUserInfo.getImages()){
				imageJsonArray.put(image.getId());
			}
		}
		buffer.append(imageJsonArray.toString());

		// The extra fields go out only on a full-profile submit, and each one is prefixed with its
		// own '&' so it continues the images pair.
		if (mIsEntire) {
			buffer.append("&");
			buffer.append("home=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getHome()));
			buffer.append("&");
			buffer.append("height=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getHeight()));
			buffer.append("&");
			buffer.append("age=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getAge()));
			buffer.append("&");
			buffer.append("wage=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getWage()));
			buffer.append("&");
			buffer.append("household=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getHousehold()));
			buffer.append("&");
			buffer.append("houseown=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getHouseown()));
			buffer.append("&");
			buffer.append("school=");
			buffer.append(Utility.getURLEncodeValue(mUserInfo.getSchool()));
		}
		// Logs only the body length, keeping profile text out of the log.
		Logger.d(TAG, "body length==" + buffer.length());
		// getBytes() encodes the text with the platform default charset. The entity carries no
		// content type of its own, so the header set in onAddHeaders describes it.
		return new ByteArrayEntity(new String(buffer).getBytes());
	}
}
