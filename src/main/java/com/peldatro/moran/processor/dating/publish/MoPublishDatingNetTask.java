/*
 * Builds the form-encoded POST that publishes a new invitation from a MoPublishDatingInputInfo and
 * the session id. MoPublishDatingProcessor creates it, and the base task takes the URL with the
 * common parameters appended, the content-type header and the body from this class. The body lists
 * sid and then the thirteen invitation fields in a fixed order. Text values are encoded, and
 * numbers are written as Java's decimal text.
 */
package com.peldatro.moran.processor.dating.publish;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoPublishDatingNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoPublishDatingNetTask";
	private String mSessionId;
	/**
	 * The input is held by reference and read only in getEntity. Changes made to it before
	 * getEntity runs therefore show up in the body, and it must not be null by then.
	 */
	private MoPublishDatingInputInfo mInputInfo;

	/**
	 * publish dating interface
	 * 
	 * @param context Context
	 * @param sessionId sessionId
	 * @param inputInfo MoPublishDatingInputInfo
	 */
	public MoPublishDatingNetTask(Context context, String sessionId, MoPublishDatingInputInfo inputInfo) {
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
		String url = "https://dating-api.example/api/dating/publish?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// Text values are URL-encoded: the words of the inviter and the place names may hold "&"
		// or "=".
		StringBuffer sb = new StringBuffer();
		// sid is the first field. The log mask cuts at the first '&', so "sid=abc&longitude=..."
		// is logged as "sid=***&longitude=...".
		sb.append("sid=");
		sb.append(Utility.getURLEncodeValue(mSessionId));
		sb.append("&longitude=");
		// Floats are appended unencoded through Float.toString. For example, 116.4074f gives
		// "116.4074", but a value under 0.001 such as 0.0005f gives "5.0E-4".
		sb.append(mInputInfo.getLongitude());
		sb.append("&latitude=");
		sb.append(mInputInfo.getLatitude());
		sb.append("&city=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getCity()));
		sb.append("&district=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getDistrict()));
		sb.append("&region=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getRegion()));
		sb.append("&business=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getBusiness()));
		sb.append("&address=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getAddress()));
		sb.append("&detail=");
		// detail holds JSON text, so its braces and quotes go through the same encoding.
		sb.append(Utility.getURLEncodeValue(mInputInfo.getDetail()));
		sb.append("&cost=");
		// cost, expire and ladybro are ints and a long, appended as plain digits.
		sb.append(mInputInfo.getCost());
		sb.append("&type=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getType()));
		sb.append("&desc=");
		sb.append(Utility.getURLEncodeValue(mInputInfo.getDesc()));
		sb.append("&expire=");
		sb.append(mInputInfo.getExpire());
		sb.append("&ladybro=");
		sb.append(mInputInfo.getLadybro());

		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(sb).replaceFirst("sid=[^&]*", "sid=***"));
		// The bytes use the platform default charset.
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
