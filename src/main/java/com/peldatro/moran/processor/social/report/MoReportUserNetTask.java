package com.peldatro.moran.processor.social.report;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Reports a user by posting the session id, the target uid and the reason as a form-encoded body.
 */
public class MoReportUserNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoReportUserNetTask";
	private String mSessionId = null;
	private MoReportUserInputInfo mInputInfo;

	public MoReportUserNetTask(Context context, String sessionId, MoReportUserInputInfo inputInfo) {
		super(context);
		mSessionId = sessionId;
		mInputInfo = inputInfo;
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
		buffer.append("/api/social/report");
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
		buffer.append(Utility.getURLEncodeValue(mSessionId));

		buffer.append("&uid=");
		buffer.append(mInputInfo.getUid());

		// The reason is text, so it is URL-encoded
		buffer.append("&reason=");
		buffer.append(Utility.getURLEncodeValue(mInputInfo.getReason()));

		// The session id is a credential, so it is left out of the log
		Logger.d(TAG, "body uid==" + mInputInfo.getUid() + "&reason==" + mInputInfo.getReason());

		return new ByteArrayEntity(new String(buffer).getBytes());
	}

}
