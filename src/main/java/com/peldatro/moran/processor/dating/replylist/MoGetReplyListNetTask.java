/*
 * Builds the form-encoded POST that asks for all replies to one invitation, sending only the
 * session id and the invitation id. MoGetReplyListProcessor creates it, and the base task takes
 * the URL, header and body from this class.
 */
package com.peldatro.moran.processor.dating.replylist;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoGetReplyListNetTask extends AbstractMoPostRequestNetTask {
	private final static String TAG = "MoGetReplyListNetTask";

	private String mSessionId;
	private MoGetReplyListInputInfo mInputInfo;

	public MoGetReplyListNetTask(Context context, String sessionId, MoGetReplyListInputInfo inputInfo) {
		super(context);

		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	@Override
	protected LaunchMode getLaunchMode() {
		// This task uses singlenew, unlike the addnew used by the publish, invite, regret and
		// reply tasks.
		return LaunchMode.singlenew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://api.service.example/api/dating/reply_list?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer body = new StringBuffer();
		body.append("sid=" + Utility.getURLEncodeValue(mSessionId));
		// did is encoded in the body but logged raw on the next line.
		body.append("&did=" + Utility.getURLEncodeValue(mInputInfo.getDid()));

		// The session id is kept out of the log
		Logger.d(TAG, "did==" + mInputInfo.getDid());
		// The body is sent as bytes in the platform default charset.
		return new ByteArrayEntity(new String(body).getBytes());
	}

}
