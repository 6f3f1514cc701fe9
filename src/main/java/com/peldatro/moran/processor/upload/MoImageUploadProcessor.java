/*
 * Runs an image upload and turns its outcome into listener callbacks. createNetTask hands the
 * stored session id and file to MoImageUploadNetTask, and the response hooks below report the
 * result. A reply parsed by MoImageUploadParser is routed by its succ field: "1" goes to
 * onSuccess, and "0" goes to onFailed with the server's error code and message. An unparseable
 * reply, an HTTP error response or a network failure each become onFailed with a local error code.
 * No callback is made when the listener is null.
 */
package com.peldatro.moran.processor.upload;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoImageUploadOutputInfo;

import java.io.File;

import org.apache.http.HttpResponse;

/**
 * 上传照片
 */
public class MoImageUploadProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoImageUploadProcessor";
	private IMoSyncRequestListener<MoImageUploadOutputInfo> mListener = null;
	private MoImageUploadParser mParser = null;
	private String mSessionId = null;
	private File mLocalFile;

	public MoImageUploadProcessor(Context context,
			IMoSyncRequestListener<MoImageUploadOutputInfo> listener,
			String sessionId, File file) {
		super(context);
		mListener = listener;
		mParser = new MoImageUploadParser();
		mSessionId = sessionId;
		mLocalFile = file;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener the response body is not read at all.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content == " + content);
			MoImageUploadOutputInfo result = mParser.parse(content);
			if (result != null) {
				// A succ value other than "1" or "0", including null, produces no callback.
				if (TextUtils.equals(result.getSucc(), "1")) {
					// 成功返回
					mListener.onSuccess(result);
				} else if (TextUtils.equals(result.getSucc(), "0")) {
					// 失败返回
					mListener.onFailed(result.getError().getError_code(),
							result.getError().getError_msg());
				}
			} else {
				// Parsing returned null because the body was empty or was not valid JSON for the
				// output model.
				mListener.onFailed(
						GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
						GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
			}
		}
	}

	/**
	 * An HTTP error response reports the same local network error code as a connection failure, so
	 * the listener sees the two cases alike.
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

	@Override
	protected AbstractNetTask createNetTask() {
		// Each call builds a new task from the session id and file captured in the constructor.
		return new MoImageUploadNetTask(mContext, mSessionId, mLocalFile);
	}

}
