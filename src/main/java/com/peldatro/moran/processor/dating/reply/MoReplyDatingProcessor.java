/*
 * Reports the result of posting a reply to an IMoSimpleRequestListener. createNetTask builds a
 * MoReplyDatingNetTask from the session id and MoReplyInputInfo kept at construction.
 * onDataReceived reads and logs the body, parses it with MoSimpleResInfoParser and calls onSuccess
 * or onFailed according to the "succ" field. HTTP errors and network failures both become the
 * local network-error pair.
 */
package com.peldatro.moran.processor.dating.reply;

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

public class MoReplyDatingProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoReplyDatingProcessor";

	private IMoSimpleRequestListener mListener = null;
	private MoSimpleResInfoParser mParser = null;

	private String mSessionId = null;
	private MoReplyInputInfo mInputInfo = null;

	public MoReplyDatingProcessor(
			Context context,
			IMoSimpleRequestListener listener,
			String sessionId,
			MoReplyInputInfo inputInfo) {
		super(context);

		mListener = listener;
		mParser = new MoSimpleResInfoParser();
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	@Override
	public void onDataReceived(HttpResponse result) {
		// With no listener, the callbacks do nothing at all.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(result);
			Logger.d(TAG, "content = " + content);

			MoSimpleResInfo model = mParser.parse(content);

			if (model != null) {
				// "1" means success with no data, and "0" forwards the server's error code and
				// message. Other values fall through with no call.
				if (TextUtils.equals(model.getSucc(), "1")) {
					mListener.onSuccess();
				} else if (TextUtils.equals(model.getSucc(), "0")) {
					mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
				}
			} else {
				// The parser returned null, so the local parse-error pair is sent instead of a
				// server error.
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}

		}
	}

	@Override
	public void onErrorReceived(HttpResponse result) {
		if (mListener != null) {
			// The HTTP response is ignored, and only the generic network error is reported.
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
		return new MoReplyDatingNetTask(mContext, mSessionId, mInputInfo);
	}
}
