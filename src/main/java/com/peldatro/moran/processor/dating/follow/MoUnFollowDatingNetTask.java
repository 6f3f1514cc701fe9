/*
 * Builds the POST request that unfollows a dating, with the same body and header as
 * MoFollowDatingNetTask and only the URL path and name changed. The constructor stores the session
 * id and dating id, and getEntity writes them as a form-encoded sid and did body. getURL and
 * onAddHeaders give the address and body type for the AbstractMoPostRequestNetTask base.
 * MoUnFollowDatingProcessor creates one per request.
 */
package com.peldatro.moran.processor.dating.follow;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoUnFollowDatingNetTask extends AbstractMoPostRequestNetTask {
	private final static String TAG = "MoUnFollowDatingNetTask";
	
	private String mSessionId;
	private String mDatingId;

	public MoUnFollowDatingNetTask(Context context, String sessionId, String datingId) {
		super(context);
		
		mSessionId = sessionId;
		mDatingId = datingId;
	}

	@Override
	protected LaunchMode getLaunchMode() {
		return LaunchMode.addnew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		// appendCommonParameter's return value is the final URL; the ids go only in the body.
		String url = "https://api.service.example/api/dating/unfollow?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		// Matches the sid=...&did=... form body built in getEntity.
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer body = new StringBuffer();
		body.append("sid=" + Utility.getURLEncodeValue(mSessionId));
		body.append("&did=" + Utility.getURLEncodeValue(mDatingId));
		
		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(body).replaceFirst("sid=[^&]*", "sid=***"));
		
		// For sid=abc&did=42 the log shows sid=***&did=42, and the sent bytes use the platform
		// default charset.
		return new ByteArrayEntity(new String(body).getBytes());
	}

}
