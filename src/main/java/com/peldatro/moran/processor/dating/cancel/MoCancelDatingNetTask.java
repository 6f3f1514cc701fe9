/*
 * Builds the POST request that cancels one dating. The request goes to a fixed cancel endpoint,
 * and its form-urlencoded body carries the session id and the dating id. The overrides supply the
 * URL, the content-type header and the body for the AbstractMoPostRequestNetTask base.
 * MoCancelDatingProcessor creates one of these from the ids it was given.
 */
package com.peldatro.moran.processor.dating.cancel;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoCancelDatingNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoCancelDatingNetTask";
	private String mSessionId;
	private String mDatingId;

	public MoCancelDatingNetTask(Context context, String sessionId,
			String datingId) {
		super(context);
		mSessionId = sessionId;
		mDatingId = datingId;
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
		// The base URL ends in "?" before it goes to appendCommonParameter, and the string that
		// call returns is the request URL.
		String url = "https://dating-api.example/api/dating/cancel?";
		return CommonInfoProducer.getInstance(mContext)
				.appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer sb = new StringBuffer();
		// Both values pass through getURLEncodeValue, so the body matches the form-urlencoded
		// header; e.g. session s1 and dating 42 give sid=s1&did=42.
		sb.append("sid=");
		sb.append(Utility.getURLEncodeValue(mSessionId));
		sb.append("&did=");
		sb.append(Utility.getURLEncodeValue(mDatingId));
		Logger.d(TAG, "body==" + new String(sb));
		// getBytes() with no charset argument encodes the text in the platform default charset.
		return new ByteArrayEntity(new String(sb).getBytes());
	}

}
