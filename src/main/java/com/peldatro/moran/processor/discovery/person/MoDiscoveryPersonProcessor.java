/*
 * Runs a people search and reports the outcome to one listener, along with a caller-chosen object.
 * createNetTask builds a MoDiscoveryPersonNetTask from the session id and input given to the
 * constructor; the network layer then calls onDataReceived with a response, onErrorReceived with
 * an error response, or onNetworkError when none arrives. onDataReceived parses the body with
 * MoDiscoveryPersonParser and picks onSuccess or onFailed from the succ field, while both error
 * callbacks report the local network error.
 */
package com.peldatro.moran.processor.discovery.person;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.model.MoDiscoveryPersonOutputInfo;

import org.apache.http.HttpResponse;

/**
 * Finds people near a location. The object given to setExtObject comes back with the result.
 */
public class MoDiscoveryPersonProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoDiscoveryPersonProcessor";
	private Object mExtObject;

	private IMoExtSyncRequestListener<MoDiscoveryPersonOutputInfo> mListener = null;
	private MoDiscoveryPersonParser mParser = null;
	private String mSessionId = null;
	private MoDiscoveryPersonInputInfo mInputInfo = null;

	public MoDiscoveryPersonProcessor(Context context, IMoExtSyncRequestListener<MoDiscoveryPersonOutputInfo> listener,
			String sessionId, MoDiscoveryPersonInputInfo inputInfo) {
		super(context);
		mListener = listener;
		mParser = new MoDiscoveryPersonParser();
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	/**
	 * The object is never sent; it is kept until replaced and handed to onSuccess with each
	 * successful result, so it must be set before the response arrives.
	 */
	public void setExtObject(Object object) {
		this.mExtObject = object;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener the response body is neither read nor parsed.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);

			MoDiscoveryPersonOutputInfo outputInfo = mParser.parse(content);
			if (outputInfo != null) {
				// Only the success path carries the ext object; succ "0" passes just the server's
				// error code and message, and any other value calls neither method.
				if (TextUtils.equals(outputInfo.getSucc(), "1")) {
					mListener.onSuccess(outputInfo, mExtObject);
				} else if (TextUtils.equals(outputInfo.getSucc(), "0")) {
					mListener.onFailed(outputInfo.getError().getError_code(),
							outputInfo.getError().getError_msg());
				}
			} else {
				mListener.onFailed(
						GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
						GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (mListener != null) {
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR,
					GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}
	}

	@Override
	public void onNetworkError() {
		if (mListener != null) {
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR,
					GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}
	}

	@Override
	protected AbstractNetTask createNetTask() {
		return new MoDiscoveryPersonNetTask(mContext, mSessionId, mInputInfo);
	}
}
