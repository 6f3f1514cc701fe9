/*
 * Turns the server's answer to an invite request into one call on an IMoSimpleRequestListener. The
 * constructor keeps the session id, invitation id and uid so createNetTask can build the
 * MoInviteDatingNetTask. The response text goes through MoSimpleResInfoParser, and its "succ"
 * field picks onSuccess or onFailed. HTTP errors and network failures are both mapped to the local
 * network-error code and message.
 */
package com.peldatro.moran.processor.dating.invite;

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
 * Turns the invite response into a success or failure call on the listener.
 */
public class MoInviteDatingProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoInviteDatingProcessor";

	private IMoSimpleRequestListener mListener = null;
	private MoSimpleResInfoParser mParser = null;
	private String mSessionId = null;
	private String mDatingId = null;
	private long mUid;

	public MoInviteDatingProcessor(Context context,
			IMoSimpleRequestListener listener, String sessionId,
			String datingId, long uid) {
		super(context);
		mListener = listener;
		mParser = new MoSimpleResInfoParser();
		mSessionId = sessionId;
		mDatingId = datingId;
		mUid = uid;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// With a null listener every callback does nothing, and the body is not even read.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);

			MoSimpleResInfo moSimpleResInfo = mParser.parse(content);
			// Only "1" and "0" lead to a call. Any other or missing succ value calls neither
			// method, so the caller hears nothing.
			if (moSimpleResInfo != null) {
				if (TextUtils.equals(moSimpleResInfo.getSucc(), "1")) {
					mListener.onSuccess();
				} else if (TextUtils.equals(moSimpleResInfo.getSucc(), "0")) {
					// On "0" the server's own error code and message are passed on as they are.
					mListener.onFailed(moSimpleResInfo.getError().getError_code(),
							moSimpleResInfo.getError().getError_msg());
				}

			} else {
				// A null parse result is reported as the local parse-error pair.
				mListener.onFailed(
						GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
						GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (mListener != null) {
			// The response is not inspected, so an HTTP error looks the same to the listener as a
			// lost connection.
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
		return new MoInviteDatingNetTask(
				mContext, mSessionId, mDatingId, mUid);
	}
}
