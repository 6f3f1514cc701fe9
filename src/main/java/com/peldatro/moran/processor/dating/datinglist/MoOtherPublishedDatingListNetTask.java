/*
 * Builds the POST request for the datings published by another user. It uses the endpoint URL plus
 * common parameters and a form-encoded content type. Its body holds the URL-encoded session id and
 * that user's numeric id. getLaunchMode answers addnew, and getName returns the log tag.
 */
package com.peldatro.moran.processor.dating.datinglist;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoOtherPublishedDatingListNetTask extends AbstractMoPostRequestNetTask {

	private static final String TAG = "MoOtherPublishedDatingListNetTask";

	/**
	 * Appended without encoding, since a long's decimal form needs no URL escaping.
	 */
	private long mUid;   // 当前正在查看的用户的ID

	private String mSessionId;

	public MoOtherPublishedDatingListNetTask(Context context, String sessionId,
			long uid) {
		super(context);
		mSessionId = sessionId;
		mUid = uid;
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
		// The trailing '?' lets the common parameters follow the path directly.
		String url = "https://datingapp.example/api/user/published_dating?";
		url = CommonInfoProducer.getInstance(mContext)
				.appendCommonParameter(url);
		return url;
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {

		// For session id abc and uid 42 the body reads sid=abc&uid=42, with the fields in the
		// order of the appends.
		StringBuffer body = new StringBuffer();
		body.append("sid=");
		body.append(Utility.getURLEncodeValue(mSessionId));
		body.append("&uid=");
		body.append(mUid);
		// the body carries the session id, so only the uid is logged
		Logger.d(TAG, "body uid==" + mUid);
		// The bytes come from the platform default charset.
		return new ByteArrayEntity(new String(body).getBytes());
	}

}
