/*
 * Builds the POST request that saves two user settings: the URL with common parameters added, a
 * form-encoded content type, and a body made of the session id followed by the refuse_inviting and
 * refuse_stranger values taken from the setting model. The session id and the model are fixed at
 * construction. getEntity reads the model each time it builds a body, so it needs a non-null
 * model.
 */
package com.peldatro.moran.processor.userinfo.setting;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;
import com.peldatro.moran.processor.model.MoUserSettingModel;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoModifySettingNetTask extends AbstractMoPostRequestNetTask{
	private final static String TAG = "MoModifySettingNetTask";
	private String mSessionId;
	private MoUserSettingModel mSetting;

	public MoModifySettingNetTask(Context context, String sessionId, MoUserSettingModel setting){
		super(context);
		mSessionId = sessionId;
		mSetting = setting;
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
		String url = "https://app.example/api/personal/setting?";
		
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
		
		// The two setting values are appended in their string form without URL encoding. When the
		// getters return 1 and 0, the body is "sid=<encoded>&refuse_inviting=1&refuse_stranger=0".
		buffer.append("&refuse_inviting=");
		buffer.append(mSetting.getRefuse_inviting());
		
		buffer.append("&refuse_stranger=");
		buffer.append(mSetting.getRefuse_stranger());
		
		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(buffer).replaceFirst("sid=[^&]*", "sid=***"));
		return new ByteArrayEntity(new String(buffer).getBytes());
	}

}
