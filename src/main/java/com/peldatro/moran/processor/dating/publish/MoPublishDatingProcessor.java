/*
 * Runs the publish request and hands the parsed MoPublishDatingOutputInfo to an
 * IMoSyncRequestListener. createNetTask builds a MoPublishDatingNetTask from the session id and
 * input kept at construction. The response is read to text, logged and parsed by
 * MoPublishDatingParser, and its "succ" field picks onSuccess with the whole result or onFailed
 * with the server's error. HTTP errors and network failures both map to the local network-error
 * pair.
 */
package com.peldatro.moran.processor.dating.publish;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;

import org.apache.http.HttpResponse;

public class MoPublishDatingProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoPublishDatingProcessor";

	private IMoSyncRequestListener<MoPublishDatingOutputInfo> mListener = null;
	private MoPublishDatingParser mParser = null;
	private String mSessionId = null;
	private MoPublishDatingInputInfo mInputInfo;

	public MoPublishDatingProcessor(Context context, IMoSyncRequestListener<MoPublishDatingOutputInfo> listener,
			String sessionId, MoPublishDatingInputInfo inputInfo) {
		super(context);
		mListener = listener;
		mParser = new MoPublishDatingParser();
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener, nothing is read or reported.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);

			MoPublishDatingOutputInfo outputInfo = mParser.parse(content);
			if (outputInfo != null) {
				// "1" passes the whole parsed object and "0" passes the server's code and message.
				// Any other value calls neither method.
				if (TextUtils.equals(outputInfo.getSucc(), "1")) {
					mListener.onSuccess(outputInfo);
				} else if (TextUtils.equals(outputInfo.getSucc(), "0")) {
					mListener.onFailed(outputInfo.getError().getError_code(),
							outputInfo.getError().getError_msg());
				}
			} else {
				// A null from the parser, caused by empty text or JSON that Gson rejects, becomes
				// the local parse-error pair.
				mListener.onFailed(
						GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
						GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (mListener != null) {
			// The HTTP response itself is not examined.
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
		return new MoPublishDatingNetTask(mContext, mSessionId, mInputInfo);
	}
}
