/*
 * Builds the POST request that submits an evaluation of a dating. The constructor keeps the
 * session id and a MoEvaluateInputInfo, and getEntity later reads both to write a form-encoded
 * body of sid, uid, broke, real_image, touched and tags. getURL and onAddHeaders supply the
 * address and body type for the AbstractMoPostRequestNetTask base. MoEvaluateDatingProcessor
 * creates one instance per request.
 */
package com.peldatro.moran.processor.dating.evaluate;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;

public class MoEvaluateDatingNetTask extends AbstractMoPostRequestNetTask {
	private final static String TAG = "MoEvaluateDatingNetTask";
	
	private String mSessionId;
	private MoEvaluateInputInfo mInputInfo;

	public MoEvaluateDatingNetTask(Context context, String sessionId, MoEvaluateInputInfo inputInfo) {
		super(context);
		
		mSessionId = sessionId;
		mInputInfo = inputInfo;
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
		// The final URL is whatever appendCommonParameter returns for this base address; the
		// evaluation fields go only in the body.
		String url = "https://api.service.example/api/dating/evaluate?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer body = new StringBuffer();
		body.append("sid=" + Utility.getURLEncodeValue(mSessionId));
		// Unlike sid and tags, the values of uid, broke, real_image and touched are appended by
		// plain string concatenation without passing through getURLEncodeValue.
		body.append("&uid=" + mInputInfo.getUid());
		body.append("&broke=" + mInputInfo.getBroke());
		body.append("&real_image=" + mInputInfo.getReal_image());
		body.append("&touched=" + mInputInfo.getTouched());
		// Tags are sent as one JSON array string: tags a and b become ["a","b"] before encoding. A
		// null list still yields [], so the tags key is always present in the body.
		JSONArray tagJsonArray = new JSONArray();
		List<String> tags = mInputInfo.getTags();
		if (tags != null) {
			for (String item : tags) {
				tagJsonArray.put(item);
			}
		}
		
		body.append("&tags=" + Utility.getURLEncodeValue(tagJsonArray.toString()));
		
		// the session id is masked in the log
		Logger.d(TAG, "body==" + new String(body).replaceFirst("sid=[^&]*", "sid=***"));
		
		// The log masks only the leading sid pair, and the sent bytes use the platform default
		// charset.
		return new ByteArrayEntity(new String(body).getBytes());
	}

}
