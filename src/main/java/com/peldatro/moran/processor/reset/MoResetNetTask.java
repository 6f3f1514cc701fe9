/*
 * Sends a password-reset request as a form-encoded POST built from the MoResetInfo given at
 * construction. getURL builds the endpoint and passes it through the common-parameter step,
 * onAddHeaders declares the form content type, and getEntity serializes the reset fields into the
 * body. MoResetProcessor creates this task and handles the reply.
 */
package com.peldatro.moran.processor.reset;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoResetNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoResetNetTask";

	/**
	 * Read only in getEntity, so it must be non-null by the time the body is built.
	 */
	private MoResetInfo mResetInfo = null;

	public MoResetNetTask(Context context, MoResetInfo resetInfo) {
		super(context);
		mResetInfo = resetInfo;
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
		// The path ends in '?' before appendCommonParameter runs, and the URL used is the value
		// that call returns, not the buffer itself.
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://datingapp.example");
		buffer.append("/api/passport/reset");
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
		buffer.append("type=");
		// The type value is appended as is, unlike the three fields below, which each go through
		// Utility.getURLEncodeValue first.
		buffer.append(mResetInfo.getType());

		buffer.append("&phone=");
		buffer.append(Utility.getURLEncodeValue(mResetInfo.getPhone()));

		buffer.append("&verifycode=");
		buffer.append(Utility.getURLEncodeValue(mResetInfo.getVerifycode()));

		buffer.append("&pass=");
		buffer.append(Utility.getURLEncodeValue(mResetInfo.getPass()));

		// The body holds the verification code and the new password, so only the type is logged
		Logger.d(TAG, "body type==" + mResetInfo.getType());

		// Fields go out in the fixed order type, phone, verifycode, pass, and the string is turned
		// into bytes with the platform default charset.
		return new ByteArrayEntity(new String(buffer).getBytes());
	}

}
