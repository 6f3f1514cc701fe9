package com.peldatro.moran.processor.login;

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
 * Sends a login request as a form-encoded POST, with type, phone and password in the body.
 */
public class MoLoginNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoLoginNetTask";

	private MoLoginInfo mLoginInfo = null;

	public MoLoginNetTask(Context context, MoLoginInfo loginInfo) {
		super(context);
		mLoginInfo = loginInfo;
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
		// The trailing "?" leaves the URL ready for the query string that appendCommonParameter
		// adds.
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://app-server.example");
		buffer.append("/api/passport/login");
		buffer.append("?");
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(new String(buffer));
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// The password is URL-encoded so that it reaches the server exactly as it was sent in the
		// multipart register request, whatever characters it holds.
		StringBuffer buffer = new StringBuffer();
		buffer.append("type=");
		buffer.append(mLoginInfo.getType());

		buffer.append("&phone=");
		buffer.append(Utility.getURLEncodeValue(mLoginInfo.getPhone()));

		buffer.append("&pass=");
		buffer.append(Utility.getURLEncodeValue(mLoginInfo.getPass()));

		// The body holds the password, so only the type is logged
		Logger.d(TAG, "body type==" + mLoginInfo.getType());

		return new ByteArrayEntity(new String(buffer).getBytes());
	}

}
