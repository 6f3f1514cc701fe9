/*
 * Runs a dating-detail request and reports its outcome to an IMoSyncRequestListener. The
 * constructor stores the listener, a fresh parser and the two ids, and createNetTask hands the ids
 * to a new MoGetDatingDetailNetTask. The three response callbacks turn each outcome into at most
 * one onSuccess or onFailed call. With a null listener every callback returns at once and the
 * response body is not even read.
 */
package com.peldatro.moran.processor.dating.detail;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoDatingDetailOutputInfo;

import org.apache.http.HttpResponse;

public class MoGetDatingDetailProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoGetDatingDetailProcessor";
	
	private IMoSyncRequestListener<MoDatingDetailOutputInfo> mListener = null;
	private MoGetDatingDetailParser mParser = null;
	
	private String mSessionId = null;
	private String mDatingId = null;

	public MoGetDatingDetailProcessor(
			Context context,
			IMoSyncRequestListener<MoDatingDetailOutputInfo> listener, 
			String sessionId, 
			String datingId) {
		super(context);
		
		mListener = listener;
		mParser = new MoGetDatingDetailParser();
		mSessionId = sessionId;
		mDatingId = datingId;
	}
	
	@Override
	public void onDataReceived(HttpResponse result) {
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(result);
			Logger.d(TAG, "content = " + content);
			
			MoDatingDetailOutputInfo model = mParser.parse(content);

			if(model != null){
				// A succ of "1" passes the whole parsed model to onSuccess, and "0" forwards the
				// server's error code and message. Any other value, including a missing succ,
				// produces no listener call at all.
				if (TextUtils.equals(model.getSucc(), "1")) {
					mListener.onSuccess(model);
				} else if (TextUtils.equals(model.getSucc(), "0")) {
					mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
				}
			} else {
				// Null from the parser covers empty bodies and malformed JSON alike, and both are
				// reported with the local parse-error code.
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
			
		}
	}

	@Override
	public void onErrorReceived(HttpResponse result) {
		if (mListener != null) {
			// onErrorReceived and onNetworkError report the same local network-error code and
			// message, so the listener cannot tell the two cases apart; the response in result is
			// not read.
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}		
	}

	@Override
	public void onNetworkError() {
		if (mListener != null) {
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}
	}
	
	@Override
	protected AbstractNetTask createNetTask() {
		// Each call builds a new net task from the ids stored at construction.
		return new MoGetDatingDetailNetTask(mContext, mSessionId, mDatingId);
	}
}
