/*
 * Runs a profile update and turns its outcome into listener callbacks. createNetTask passes the
 * stored session id, full-profile flag and UserInfo to MoAlertUserInfoNetTask. A reply parsed by
 * MoAlertUserInfoParser is routed by its succ field: "1" goes to onSuccess, and "0" goes to
 * onFailed with the server's error code and message. A null parse result, an HTTP error response
 * or a network failure each report a local error code. No callback is made when the listener is
 * null.
 */
package com.peldatro.moran.processor.userinfo.alertinfo;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoAlertUserInfoOutputInfo;
import com.peldatro.moran.processor.model.MoUserDetailInfo;

import org.apache.http.HttpResponse;

/**
 * 修改用户信息
 */
public class MoAlertUserInfoProcessor extends AbstractMoNetTaskProcessor {
	private final String TAG = "MoAlertUserInfoProcessor";
	private IMoSyncRequestListener<MoAlertUserInfoOutputInfo> mListener = null;
	private MoAlertUserInfoParser mParser = null;
	private String mSessionId = null;
	private MoUserDetailInfo.UserInfo mUserInfo = null;
	/**
	 * Passed through unchanged to the net task, where it decides whether the extended profile
	 * fields are added to the body.
	 */
	private boolean mIsEntire = false;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            context
	 * @param listener
	 *            监听器
	 * @param sessionId
	 *            session id
	 * @param isEntire
	 *            是否同时提交完整资料
	 * @param user
	 *            用户信息
	 */
	public MoAlertUserInfoProcessor(Context context,
			IMoSyncRequestListener<MoAlertUserInfoOutputInfo> listener,
			String sessionId, boolean isEntire, MoUserDetailInfo.UserInfo user) {
		super(context);
		mListener = listener;
		mParser = new MoAlertUserInfoParser();
		mSessionId = sessionId;
		mIsEntire = isEntire;
		mUserInfo = user;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener the response body is not read at all.
		if (mListener != null) {
			String content = JsonUtils.parseHttpResponse2String(response);
			Logger.d(TAG, "content = " + content);
			MoAlertUserInfoOutputInfo result = mParser.parse(content);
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

	@Override
	public void onErrorReceived(HttpResponse response) {
		// An HTTP error response reports the same local network error code as a connection
		// failure.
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
		// Each call builds a new task from the values captured in the constructor, so changes made
		// to the UserInfo object before the request runs still show up in the body.
		return new MoAlertUserInfoNetTask(mContext, mSessionId, mIsEntire,
				mUserInfo);
	}

}
