/*
 * Builds the POST request that searches for datings matching a MoDiscoveryDatingInputInfo filter.
 * getEntity always sends sid, city, region, type, age, height, education and cursor. It adds
 * longitude, latitude and district only when the input carries them. Unlike the other dating tasks
 * shown here, it reports LaunchMode.singlenew. MoDiscoveryDatingProcessor builds it from whatever
 * input info it holds at that moment.
 */
package com.peldatro.moran.processor.dating.datinglist;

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

public class MoDiscoveryDatingNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoDiscoveryDatingNetTask";
	private String mSessionId;
	/**
	 * Read only inside getEntity, so it must be non-null when the body is built.
	 */
	private MoDiscoveryDatingInputInfo mDatingInfo;

	/**
	 * Discovery dating interface
	 * 
	 * @param context Context
	 * @param sessionId sessionId
	 * @param datingInfo MoDiscoveryDatingInputInfo
	 */
	public MoDiscoveryDatingNetTask(Context context, String sessionId, MoDiscoveryDatingInputInfo datingInfo) {
		super(context);
		mSessionId = sessionId;
		mDatingInfo = datingInfo;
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
		String url = "https://dating-api.example/api/discovery/dating?";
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
		
		// -1 marks an unknown location
		if (mDatingInfo.getLongitude() != -1 && mDatingInfo.getLatitude() != -1) {
			sb.append("&longitude=");
			sb.append(mDatingInfo.getLongitude());
			sb.append("&latitude=");
			sb.append(mDatingInfo.getLatitude());
		} 
		
		// The city key is present in every body, even when the city value is empty.
		sb.append("&city=");
		sb.append(Utility.getURLEncodeValue(mDatingInfo.getCity()));
		
		if (!TextUtils.isEmpty(mDatingInfo.getDistrict())) {
			sb.append("&district=");
			sb.append(Utility.getURLEncodeValue(mDatingInfo.getDistrict()));
		}
		
		// A null or empty region is replaced by a fixed literal default, which is appended
		// directly instead of through getURLEncodeValue.
		if (!TextUtils.isEmpty(mDatingInfo.getRegion())) {
			sb.append("&region=");
			sb.append(Utility.getURLEncodeValue(mDatingInfo.getRegion()));
		} else {
			sb.append("&region=");
			sb.append("全部");
		}
		
		// The remaining filters and the cursor are appended with no emptiness check, so each key
		// appears in every request; e.g. age 25 adds &age=25.
		sb.append("&type=");
		sb.append(mDatingInfo.getType());
		sb.append("&age=");
		sb.append(mDatingInfo.getAge());
		sb.append("&height=");
		sb.append(mDatingInfo.getHeight());
		sb.append("&education=");
		sb.append(mDatingInfo.getEducation());
		sb.append("&cursor=");
		sb.append(mDatingInfo.getCursor());
		
		Logger.d(TAG, "body==" + new String(sb));
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
