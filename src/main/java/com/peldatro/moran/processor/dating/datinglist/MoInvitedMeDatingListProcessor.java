/*
 * Handles the reply to the invited-me dating list request and reports it to the listener exactly
 * once. onDataReceived reads the body as text, parses it with a MoDatingListParser, and picks
 * onSuccess or onFailed from the parsed succ flag. Both transport-level callbacks map to the local
 * network error. createNetTask creates a MoInvitedMeDatingListNetTask carrying the session id that
 * was passed to the constructor.
 */
package com.peldatro.moran.processor.dating.datinglist;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import org.apache.http.HttpResponse;

public class MoInvitedMeDatingListProcessor extends AbstractMoNetTaskProcessor {

	private final String TAG = "MoInvitedMeDatingListProcessor";

	/**
	 * A null listener turns all three callbacks into no-ops.
	 */
	private IMoSyncRequestListener<MoDatingListOutputInfo> mListener = null;

	private MoDatingListParser mParser = null;

	private String mSessionId = null;

	public MoInvitedMeDatingListProcessor(Context context,
			IMoSyncRequestListener<MoDatingListOutputInfo> listener,
			String sessionId) {
		super(context);
		mListener = listener;
		// One parser is created per processor and reused for each response it handles.
		mParser = new MoDatingListParser();
		mSessionId = sessionId;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);
			// When the parser returns null, the listener gets the local data-parse error instead
			// of a server error.
			MoDatingListOutputInfo data = mParser.parse(content);
			if (data != null) {
				// "1" delivers the parsed list. "0" passes through the server's error code and
				// message. Any other succ value produces no callback.
				if (TextUtils.equals(data.getSucc(), "1")) {
					mListener.onSuccess(data);
				} else if (TextUtils.equals(data.getSucc(), "0")) {
					mListener.onFailed(data.getError().getError_code(), data
							.getError().getError_msg());
				}
			} else {
				mListener
						.onFailed(
								GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
								GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	/**
	 * An HTTP error reply and a connection failure both end in the same local network error code.
	 */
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

	/**
	 * The task is built from the processor's own context and session id, so both must be set in
	 * the constructor first.
	 */
	@Override
	protected AbstractNetTask createNetTask() {
		return new MoInvitedMeDatingListNetTask(mContext, mSessionId);
	}

}
