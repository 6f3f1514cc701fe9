/*
 * Builds the POST request that fetches the personal overview for one session: the URL with common
 * parameters added, a form-encoded content type, and a body that holds only the sid field. The
 * session id is fixed at construction and is read each time getEntity builds a body.
 */
package com.peldatro.moran.processor.userinfo.overview;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoGetOverviewUserInfoNetTask extends AbstractMoPostRequestNetTask{
	private final static String TAG = "MoGetOverviewUserInfoNetTask";
	private String mSessionId;
	
	public MoGetOverviewUserInfoNetTask(Context context, String sessionId){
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
		// The base URL already ends in "?" before CommonInfoProducer appends its parameters, and
		// the returned string is used as it is.
		String url = "https://app.example/api/personal/overview?";
		
		url = CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
		
		return url;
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
		
		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(buffer).replaceFirst("sid=[^&]*", "sid=***"));
		// A body such as "sid=X" is logged as "sid=***". The bytes that are sent use the platform
		// default charset.
		return new ByteArrayEntity(new String(buffer).getBytes());
	}
}
