/*
 * Posts a form-encoded request to the social unblack endpoint carrying a session id and a target
 * uid, both fixed at construction. getURL adds the common parameters to the endpoint, onAddHeaders
 * sets the form content type, and getEntity builds the body. MoUnBlackProcessor creates this task.
 */
package com.peldatro.moran.processor.social.black;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoUnBlackNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoUnBlackNetTask";
	private String mSessionId = null;
	/**
	 * Sent as plain decimal text with no range check here, so zero or negative values go out
	 * unchanged.
	 */
	private long mUid;

	public MoUnBlackNetTask(Context context, String sessionId, long uid) {
		super(context);
		mSessionId = sessionId;
		mUid = uid;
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
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://datingapp.example");
		buffer.append("/api/social/unblack");
		buffer.append("?");
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(new String(buffer));
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("sid=");
		// Only the session id goes through Utility.getURLEncodeValue, because a long's digits and
		// sign need no escaping. For uid 7 the body reads sid=<encoded sid>&uid=7.
		buffer.append(Utility.getURLEncodeValue(mSessionId));
		
		buffer.append("&uid=");
		buffer.append(mUid);

		// The session id is a credential, so only the uid is logged
		Logger.d(TAG, "body uid==" + mUid);

		return new ByteArrayEntity(new String(buffer).getBytes());
	}

}
