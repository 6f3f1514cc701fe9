/*
 * Runs a dating discovery search and delivers the resulting list to an IMoExtSyncRequestListener.
 * createNetTask builds a MoDiscoveryDatingNetTask from the session id and the current input info.
 * setInputInfo can swap that filter between requests. The reply is parsed by MoDatingListParser,
 * and its succ flag picks onSuccess, which also carries the caller's extra object, or onFailed.
 * Transport failures and HTTP errors share one local network-error code, and a null listener
 * suppresses every callback.
 */
package com.peldatro.moran.processor.dating.datinglist;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import org.apache.http.HttpResponse;

public class MoDiscoveryDatingProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoDisCoveryDatingProcessor";
	private Object mExtObject;

	private IMoExtSyncRequestListener<MoDatingListOutputInfo> mListener = null;
	private MoDatingListParser mParser = null;
	private String mSessionId = null;
	/**
	 * Filter for the next request. setInputInfo replaces it and createNetTask reads it, so a
	 * change affects tasks built afterwards and not one already created.
	 */
	private MoDiscoveryDatingInputInfo mInputInfo = null;

	public MoDiscoveryDatingProcessor(Context context, IMoExtSyncRequestListener<MoDatingListOutputInfo> listener, 
			String sessionId, MoDiscoveryDatingInputInfo inputInfo) {
		super(context);
		mListener = listener;
		mParser = new MoDatingListParser();
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	public void setInputInfo(MoDiscoveryDatingInputInfo inputInfo) {
		mInputInfo = inputInfo;
	}
	
	/**
	 * The extra object is returned with each successful result, letting a caller reuse this
	 * processor and still tell the results apart.
	 */
	public void setExtObject(Object object) {
		this.mExtObject = object;
	}

	public Object getExtObject() {
		return mExtObject;
	}
	
	@Override
	public void onDataReceived(HttpResponse response) {
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);
			
			// Empty or malformed content leaves outputInfo null, which is reported as a local
			// parse error.
			MoDatingListOutputInfo outputInfo = mParser.parse(content);
			if (outputInfo != null) {
				// A succ of "1" delivers the parsed list and "0" delivers the server's error code
				// and message. Any other value, null included, makes no callback.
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
			// An HTTP error status gets the same local code as onNetworkError, so listeners cannot
			// tell the two apart.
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
		// mInputInfo is read here rather than at construction, which is why setInputInfo takes
		// effect on the next task.
		return new MoDiscoveryDatingNetTask(
				mContext, mSessionId, mInputInfo);
	}
}
