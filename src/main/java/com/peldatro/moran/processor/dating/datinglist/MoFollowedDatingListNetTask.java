/*
 * Builds the POST request for the datings the user follows. Its form-urlencoded body carries only
 * the URL-encoded session id, and the request goes to a fixed endpoint whose URL is finished by
 * CommonInfoProducer. Unlike the applied-list task, it sends no paging cursor.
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

public class MoFollowedDatingListNetTask extends AbstractMoPostRequestNetTask {
	/**
	 * getName returns this tag, so the task name and log lines read MoFollowedDatingNetTask rather
	 * than the class name.
	 */
	private static final String TAG = "MoFollowedDatingNetTask";
	private String mSessionId;

	public MoFollowedDatingListNetTask(Context context, String sessionId) {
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
		String url = "https://dating-api.example/api/personal/followed_dating?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer sb = new StringBuffer();
		sb.append("sid=");
		// The session id is the only field; e.g. session s1 gives the body sid=s1.
		sb.append(Utility.getURLEncodeValue(mSessionId));
		Logger.d(TAG, "body==" + new String(sb));
		return new ByteArrayEntity(new String(sb).getBytes());
	}

}
