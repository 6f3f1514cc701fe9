/*
 * Describes the POST request for the datings the current user has published. It uses the endpoint
 * URL with the app's common query parameters appended and a form-encoded content type. The body
 * contains only the URL-encoded session id. getLaunchMode answers addnew, and getName returns the
 * log tag.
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

public class MoPublishedDatingListNetTask extends AbstractMoPostRequestNetTask {

	private static final String TAG = "MoPublishedDatingListNetTask";

	private String mSessionId;

	public MoPublishedDatingListNetTask(Context context, String sessionId) {
		super(context);
		mSessionId = sessionId;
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
		// The URL ends in '?' so the common parameters are appended straight after the path.
		String url = "https://datingapp.example/api/personal/published_dating?";
		url = CommonInfoProducer.getInstance(mContext)
				.appendCommonParameter(url);
		return url;
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		// This content type matches the single form field written by getEntity.
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {

		// The body is just sid followed by the encoded session id, and it is turned into bytes
		// with the platform default charset.
		StringBuffer body = new StringBuffer();
		body.append("sid=");
		body.append(Utility.getURLEncodeValue(mSessionId));
		// the body carries the session id, so only its length is logged
		Logger.d(TAG, "body length==" + body.length());
		return new ByteArrayEntity(new String(body).getBytes());
	}

}
