/*
 * Drives the add-to-black request and reports its result to an IMoSimpleRequestListener.
 * createNetTask builds a MoAddBlackNetTask from the session id and uid stored at construction.
 * onDataReceived reads the reply, logs it, parses it with MoSimpleResInfoParser and maps the succ
 * flag to a callback. HTTP errors and network failures both yield the local network error.
 */
package com.peldatro.moran.processor.social.black;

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

public class MoAddBlackProcessor extends AbstractMoNetTaskProcessor {
	private static final String TAG = "MoAddBlackProcessor";

	private IMoSimpleRequestListener mListener = null;
	private MoSimpleResInfoParser mParser = null;
	private String mSessionId = null;
	private long mUid;

	public MoAddBlackProcessor(Context context,
			IMoSimpleRequestListener listener, String sessionId, long uid) {
		super(context);
		mListener = listener;
		mParser = new MoSimpleResInfoParser();
		mSessionId = sessionId;
		mUid = uid;
	}

	@Override
	public void onDataReceived(HttpResponse httpResponse) {
		// Without a listener, nothing is read, logged or parsed.
		if(mListener != null){
			String content = JsonUtils.parseHttpResponse2String(httpResponse);
			// The whole response text goes to the debug log before parsing, so it shows even when
			// parsing then fails.
			Logger.d(TAG, "content = " + content);
			MoSimpleResInfo data = mParser.parse(content);
			if(data != null){
				// For succ "1" the listener gets onSuccess, and for succ "0" it gets the server's
				// error code and message. Any other succ value ends with no callback at all.
				if(TextUtils.equals(data.getSucc(), "1")){
					mListener.onSuccess();
				}else if(TextUtils.equals(data.getSucc(), "0")){
					mListener.onFailed(data.getError().getError_code(), data.getError().getError_msg());
				}
			}else{
				// A null parse result is reported with the local data-parse code, not a server
				// code.
				mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse httpResponse) {
		if(mListener != null){
			// Same code and message as onNetworkError, so the listener sees one failure kind for
			// both paths.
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
		return new MoAddBlackNetTask(mContext, mSessionId, mUid);
	}

}
