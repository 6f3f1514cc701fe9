/*
 * Builds the POST request that looks for people: getURL appends the common parameters to the fixed
 * endpoint, and getEntity writes the session id and the fields of a MoDiscoveryPersonInputInfo
 * into a form body. The input object is held by reference and read only when getEntity runs, so
 * changes made to it before then reach the request.
 */
package com.peldatro.moran.processor.discovery.person;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoDiscoveryPersonNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoDiscoveryPersonNetTask";
	private String mSessionId;
	private MoDiscoveryPersonInputInfo mInputInfo;

	/**
	 * Discovery person interface
	 * 
	 * @param context Context
	 * @param sessionId sessionId
	 * @param inputInfo MoDiscoveryPersonInputInfo
	 */
	public MoDiscoveryPersonNetTask(Context context, String sessionId, MoDiscoveryPersonInputInfo inputInfo) {
		super(context);
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	@Override
	protected AbstractNetTask.LaunchMode getLaunchMode() {
		return AbstractNetTask.LaunchMode.singlenew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "https://dating-api.example/api/discovery/person?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// sid is appended first, which the log masking relies on: replaceFirst rewrites the first
		// sid= up to the next &, so a body starting sid=xyz&longitude=0.0 is logged as
		// sid=***&longitude=0.0.
		StringBuffer sb = new StringBuffer();
		sb.append("sid=");
		sb.append(Utility.getURLEncodeValue(mSessionId));

		// Coordinates go in as Java's decimal text of the double; a location never set is sent as
		// 0.0.
		sb.append("&longitude=");
		sb.append(mInputInfo.getLongitude());
		sb.append("&latitude=");
		sb.append(mInputInfo.getLatitude());

		sb.append("&city=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getCity()));

		// Unlike city, district is optional: null and "" both leave the field out.
		if (!TextUtils.isEmpty(mInputInfo.getDistrict())) {
			sb.append("&district=");
			sb.append(Utility.getURLEncodeValue(mInputInfo.getDistrict()));
		}

		// invite_code is an int, so a code never set is sent as 0.
		sb.append("&invite_code=");
		sb.append(mInputInfo.getInvite_code());
		sb.append("&education=");
		sb.append(mInputInfo.getEducation());
		sb.append("&age=");
		sb.append(mInputInfo.getAge());
		sb.append("&height=");
		sb.append(mInputInfo.getHeight());
		// The cursor defaults to "", so a first-page request sends cursor= with an empty value.
		sb.append("&cursor=");
		sb.append(mInputInfo.getCursor());

		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(sb).replaceFirst("sid=[^&]*", "sid=***"));
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
