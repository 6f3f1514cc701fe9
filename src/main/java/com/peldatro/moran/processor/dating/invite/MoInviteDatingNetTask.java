/*
 * Builds the form-encoded POST that invites one user to an invitation, carrying the session id,
 * the invitation id and that user's uid. MoInviteDatingProcessor creates it from the values it was
 * given, and the base task asks getURL, onAddHeaders and getEntity for the parts of the request.
 */
package com.peldatro.moran.processor.dating.invite;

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
 * Invites a user to one of my published invitations: session id, invitation id and the user's uid.
 */
public class MoInviteDatingNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoInviteDatingNetTask";
	private String mSessionId;
	private String mDatingId;
	private long mUid;

	public MoInviteDatingNetTask(Context context, String sessionId,
			String datingId, long uid) {
		super(context);
		mSessionId = sessionId;
		mDatingId = datingId;
		mUid = uid;
	}

	@Override
	protected AbstractNetTask.LaunchMode getLaunchMode() {
		// addnew is the same mode the publish, regret and reply tasks use, while the reply-list
		// task uses singlenew.
		return AbstractNetTask.LaunchMode.addnew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://datingapp.example/api/dating/invite?";
		return CommonInfoProducer.getInstance(mContext)
				.appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// The text values go through Utility.getURLEncodeValue so an '&' or '=' in them cannot
		// split the form. The uid is a long and is appended as its decimal digits. Only the
		// invitation id and the uid reach the log.
		StringBuffer sb = new StringBuffer();
		sb.append("sid=");
		sb.append(Utility.getURLEncodeValue(mSessionId));
		sb.append("&did=");
		sb.append(Utility.getURLEncodeValue(mDatingId));
		sb.append("&uid=");
		sb.append(mUid);
		Logger.d(TAG, "body did==" + mDatingId + ";uid==" + mUid);
		// getBytes uses the platform default charset.
		return new ByteArrayEntity(new String(sb).getBytes());
	}

}
