/*
 * Bridges the follow request and its caller: createNetTask builds a MoFollowNetTask from the
 * session id and uid held here, and the three callbacks map the outcome onto the listener. A
 * parsed reply with succ "1" calls onSuccess, and succ "0" passes on the server's error code and
 * message. An unparsable body, an error response or a network failure reports one of the fixed
 * local codes instead.
 */
package com.peldatro.moran.processor.social.follow;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.MoSimpleResInfoParser;
import com.peldatro.moran.processor.model.MoSimpleResInfo;

import org.apache.http.HttpResponse;

/**
 * Turns the follow response into a success or failure call on the listener.
 */
public class MoFollowProcessor extends AbstractMoNetTaskProcessor {
	private static final String TAG = "MoFollowProcessor";

	private IMoSimpleRequestListener mListener = null;
	private MoSimpleResInfoParser mParser = null;
	private String mSessionId = null;
	/**
	 * The session id and uid are kept only to build the net task.
	 */
	private long mUid;

	public MoFollowProcessor(Context context,
			IMoSimpleRequestListener listener, String sessionId, long uid) {
		super(context);
		mListener = listener;
		mParser = new MoSimpleResInfoParser();
		mSessionId = sessionId;
		mUid = uid;
	}

	@Override
	public void onDataReceived(HttpResponse httpResponse) {
		// With no listener, the response body is not even read.
		if(mListener != null){
			String content = JsonUtils.parseHttpResponse2String(httpResponse);
			Logger.d(TAG, "content = " + content);
			MoSimpleResInfo data = mParser.parse(content);
			if(data != null){
				if(TextUtils.equals(data.getSucc(), "1")){
					mListener.onSuccess();
				}else if(TextUtils.equals(data.getSucc(), "0")){
					mListener.onFailed(data.getError().getError_code(), data.getError().getError_msg());
				}
			}else{
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse httpResponse) {
		if(mListener != null){
			// An error response is reported as a network error, and its body is not read.
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}
	}

	@Override
	public void onNetworkError() {
		if(mListener != null){
			mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
		}
	}

	@Override
	protected AbstractNetTask createNetTask() {
		return new MoFollowNetTask(mContext, mSessionId, mUid);
	}

}
