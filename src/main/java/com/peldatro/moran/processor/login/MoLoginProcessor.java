/*
 * Runs a login with one MoLoginInfo and reports the result to a listener. createNetTask builds a
 * MoLoginNetTask from that info; onDataReceived parses the response with MoAccountResInfoParser,
 * and both error callbacks report the local network error. Unlike the search processors, it does
 * not log the response body.
 */
package com.peldatro.moran.processor.login;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoAccountResInfo;

import org.apache.http.HttpResponse;

/**
 * Turns the login response into a success call with the account, or a failure call.
 */
public class MoLoginProcessor extends AbstractMoNetTaskProcessor {
	private static final String TAG = "MoLoginProcessor";

	private IMoSyncRequestListener<MoAccountResInfo.Account> mListener = null;
	private MoAccountResInfoParser mParser = null;
	private MoLoginInfo mLoginInfo = null;

	public MoLoginProcessor(Context context,
			IMoSyncRequestListener<MoAccountResInfo.Account> listener, MoLoginInfo loginInfo) {
		super(context);
		mListener = listener;
		mParser = new MoAccountResInfoParser();
		mLoginInfo = loginInfo;
	}

	@Override
	public void onDataReceived(HttpResponse httpResponse) {
		// Without a listener the response body is neither read nor parsed.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(httpResponse);
			MoAccountResInfo data = mParser.parse(content);
			if (data != null) {
				// On succ "1" only the account inside the response is passed on, not the wrapper;
				// succ "0" passes the server's error code and message, and any other value calls
				// neither method.
				if (TextUtils.equals(data.getSucc(), "1")) {
					Logger.d(TAG, "login succ");
					mListener.onSuccess(data.getData());
				} else if (TextUtils.equals(data.getSucc(), "0")) {
					mListener.onFailed(data.getError().getError_code(), data.getError().getError_msg());
				}
			} else {
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse httpResponse) {
		if (mListener != null) {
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
		return new MoLoginNetTask(mContext, mLoginInfo);
	}

}
