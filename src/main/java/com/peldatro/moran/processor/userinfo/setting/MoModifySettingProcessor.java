/*
 * Sends a settings change and reports only success or failure. The response is parsed with
 * MoSimpleResInfoParser, and the listener's onSuccess takes no data. createNetTask passes the
 * stored session id and setting model to a new MoModifySettingNetTask. With a null listener, every
 * handler returns at once and the body is never read.
 */
package com.peldatro.moran.processor.userinfo.setting;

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
import com.peldatro.moran.processor.model.MoUserSettingModel;

import org.apache.http.HttpResponse;

public class MoModifySettingProcessor extends AbstractMoNetTaskProcessor {
	
	private final String TAG = "MoModifySettingProcessor";

	private IMoSimpleRequestListener mListener = null;
	private MoSimpleResInfoParser mParser = null;
	private String mSessionId = null;
	private MoUserSettingModel mSetting;

	public MoModifySettingProcessor(Context context, IMoSimpleRequestListener listener, String sessionId, MoUserSettingModel setting) {
		super(context);

		mListener = listener;
		mParser = new MoSimpleResInfoParser();

		mSessionId = sessionId;
		mSetting = setting;
	}

	@Override
	public void onDataReceived(HttpResponse data) {
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(data);
			Logger.d(TAG, "content = " + content);

			// A null parse result gives the local parse-error code. Otherwise a succ of "1" calls
			// onSuccess, "0" forwards the server's error code and message, and any other value
			// produces no callback.
			MoSimpleResInfo resInfo = mParser.parse(content);
			if (resInfo != null) {
				if (TextUtils.equals(resInfo.getSucc(), "1")) {
					mListener.onSuccess();
				} else if (TextUtils.equals(resInfo.getSucc(), "0")) {
					mListener.onFailed(resInfo.getError().getError_code(), resInfo.getError().getError_msg());
				}
			} else {
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse data) {
		if (mListener != null) {
			// HTTP error responses and network failures both map to the same local network-error
			// code and message.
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
		return new MoModifySettingNetTask(mContext, mSessionId, mSetting);
	}

}
