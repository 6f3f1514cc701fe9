/*
 * Runs a place search and reports its outcome to one listener. createNetTask builds a
 * MoFindBusinessNetTask from the query held at that moment; the network layer then calls
 * onDataReceived with a response, onErrorReceived with an error response, or onNetworkError when
 * no response arrives. onDataReceived reads the body, parses it with MoFindBusinessParser and
 * picks the listener's onSuccess or onFailed from the succ field, while both error callbacks
 * report the same local network error.
 */
package com.peldatro.moran.processor.dianping.findbusinesses;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoFindBusinessOutputInfo;

import org.apache.http.HttpResponse;

/**
 * Searches places. One processor serves many searches: setSearchInfo swaps the query, and each process()
 * builds its task from the query set at that time.
 */
public class MoFindBusinessProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoFindBusinessProcessor";

	private IMoSyncRequestListener<MoFindBusinessOutputInfo> mListener = null;
	private MoFindBusinessParser mParser = null;
	private MoFindBusinessInputInfo mSearchInfo = null;

	public MoFindBusinessProcessor(Context context, IMoSyncRequestListener<MoFindBusinessOutputInfo> listener,
			MoFindBusinessInputInfo searchInfo) {
		super(context);
		mListener = listener;
		mParser = new MoFindBusinessParser();
		mSearchInfo = searchInfo;
	}

	/**
	 * The new query is used only by tasks created after this call; a task already built keeps the
	 * object it was given.
	 */
	public void setSearchInfo(MoFindBusinessInputInfo searchInfo) {
		mSearchInfo = searchInfo;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener the response body is neither read nor parsed.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);

			MoFindBusinessOutputInfo outputInfo = mParser.parse(content);
			if (outputInfo != null) {
				// succ "1" passes the whole parsed object on, succ "0" passes the server's own
				// error code and message, and any other value calls neither method.
				if (TextUtils.equals(outputInfo.getSucc(), "1")) {
					mListener.onSuccess(outputInfo);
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
		return new MoFindBusinessNetTask(mContext, mSearchInfo);
	}
}
