/*
 * Fetches the replies to an invitation and hands the parsed MoDatingReplyListOutputInfo to an
 * IMoSyncRequestListener. createNetTask builds a MoGetReplyListNetTask from the session id and
 * input kept at construction. onDataReceived reads, logs and parses the body with
 * MoGetReplyListParser, then calls onSuccess with the whole result or onFailed with the server's
 * error according to "succ". HTTP errors and network failures both become the local network-error
 * pair.
 */
package com.peldatro.moran.processor.dating.replylist;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoDatingReplyListOutputInfo;

import org.apache.http.HttpResponse;

public class MoGetReplyListProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoGetReplyListProcessor";

	private IMoSyncRequestListener<MoDatingReplyListOutputInfo> mListener = null;
	private MoGetReplyListParser mParser = null;

	private String mSessionId = null;
	private MoGetReplyListInputInfo mInputInfo = null;

	public MoGetReplyListProcessor(
			Context context,
			IMoSyncRequestListener<MoDatingReplyListOutputInfo> listener,
			String sessionId,
			MoGetReplyListInputInfo inputInfo) {
		super(context);

		mListener = listener;
		mParser = new MoGetReplyListParser();
		mSessionId = sessionId;
		mInputInfo = inputInfo;
	}

	@Override
	public void onDataReceived(HttpResponse result) {
		// With no listener, the body is never read.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(result);
			Logger.d(TAG, "content = " + content);

			MoDatingReplyListOutputInfo model = mParser.parse(content);

			if (model != null) {
				// Only "1" and "0" are handled. Any other succ value results in no call at all.
				if (TextUtils.equals(model.getSucc(), "1")) {
					mListener.onSuccess(model);
				} else if (TextUtils.equals(model.getSucc(), "0")) {
					mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
				}
			} else {
				// Empty text or JSON that Gson rejects gives a null model, which is reported as
				// the local parse-error pair.
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}

		}
	}

	@Override
	public void onErrorReceived(HttpResponse result) {
		if (mListener != null) {
			// The HTTP response is not examined, so it is reported the same as a lost connection.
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
		return new MoGetReplyListNetTask(mContext, mSessionId, mInputInfo);
	}
}
