/*
 * Builds the POST request for a city's region list: getURL appends the common parameters to the
 * fixed endpoint, and getEntity writes the session id, city name and sex as a form body. All three
 * values are fixed at construction, so asking for another city needs a new task.
 */
package com.peldatro.moran.processor.dianping.regions;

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
 * Asks for the districts and regions of a city, with their invitation counts.
 */
public class MoGetRegionListNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoGetRegionListNetTask";
	private String mCityName;
	private String mSessionId;
	/**
	 * Written into the form as plain digits without encoding, so sex 1 makes the body end in
	 * &sex=1.
	 */
	private int mSex;

	public MoGetRegionListNetTask(Context context, String cityName, String sessionId, int sex) {
		super(context);
		mCityName = cityName;
		mSessionId = sessionId;
		mSex = sex;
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
		String url = "https://app-server.example/api/dianping/regions?";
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
		sb.append(Utility.getURLEncodeValue(mSessionId));
		sb.append("&city=");
		sb.append(Utility.getURLEncodeValue(mCityName));
		// Only the two string values go through getURLEncodeValue; the int needs no encoding.
		sb.append("&sex=");
		sb.append(mSex);

		// The session id is kept out of the log
		Logger.d(TAG, "city==" + mCityName + "&sex==" + mSex);
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
