/*
 * Builds the register request and turns its answer into one listener call: the new account on succ
 * "1", the server's error code and message on succ "0", and local parse or network error codes
 * when the body can't be parsed or the request fails. The constructor keeps the listener, a parser
 * and the register fields, createNetTask reads those fields, and the three receive methods report
 * to the listener.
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
 * Turns the register response into a success call with the new account, or a failure call. The
 * answer has the same shape as the login answer.
 */
public class MoRegisterProcessor extends AbstractMoNetTaskProcessor {
	private static final String TAG = "MoRegisterProcessor";

	/**
	 * May be null; each callback checks it first and then does nothing.
	 */
	private IMoSyncRequestListener<MoAccountResInfo.Account> mListener = null;
	private MoAccountResInfoParser mParser = null;
	private MoRegisterInfo mRegisterInfo = null;

	public MoRegisterProcessor(Context context,
			IMoSyncRequestListener<MoAccountResInfo.Account> listener, MoRegisterInfo registerInfo) {
		super(context);
		mListener = listener;
		mParser = new MoAccountResInfoParser();
		mRegisterInfo = registerInfo;
	}

	@Override
	public void onDataReceived(HttpResponse httpResponse) {
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(httpResponse);
			MoAccountResInfo data = mParser.parse(content);
			if (data != null) {
				// A succ other than "1" or "0" matches neither branch, so no listener method is
				// called.
				if (TextUtils.equals(data.getSucc(), "1")) {
					Logger.d(TAG, "register succ");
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
			// This method and onNetworkError report the same local network error, so the listener
			// can't tell them apart.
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
		return new MoRegisterNetTask(mContext, mRegisterInfo);
	}

}
