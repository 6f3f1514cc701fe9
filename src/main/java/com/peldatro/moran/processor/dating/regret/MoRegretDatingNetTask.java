/*
 * Builds the form-encoded POST that withdraws an application, from the session id and a
 * MoRegretInputInfo holding the type, invitation id and uid. MoRegretDatingProcessor creates it,
 * and the base task asks getURL, onAddHeaders and getEntity for the request parts.
 */
package com.peldatro.moran.processor.dating.regret;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoRegretDatingNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoRegretDatingNetTask";
	private String mSessionId;
	/**
	 * The input is read in getEntity without a check, so it must not be null by the time the body
	 * is built.
	 */
	private MoRegretInputInfo mInputInfo;

	/**
	 * regret dating interface
	 * 
	 * @param context Context
	 * @param sessionId sessionId
	 * @param inputInfo MoRegretInputInfo
	 */
	public MoRegretDatingNetTask(Context context, String sessionId, MoRegretInputInfo inputInfo) {
		super(context);
		mSessionId = sessionId;
		mInputInfo = inputInfo;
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
		String url = "https://dating-api.example/api/dating/regret?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// The fields are ordered sid, type, did, uid. The log mask cuts at the first '&', so
		// "sid=abc&type=apply..." is logged as "sid=***&type=apply...".
		StringBuffer sb = new StringBuffer();
		sb.append("sid=");
		sb.append(Utility.getURLEncodeValue(mSessionId));
		sb.append("&type=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getType()));
		sb.append("&did=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getDid()));
		sb.append("&uid=");
		// The uid is a long appended as digits, so 10086 gives "&uid=10086".
		sb.append(mInputInfo.getUid());
		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(sb).replaceFirst("sid=[^&]*", "sid=***"));
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
