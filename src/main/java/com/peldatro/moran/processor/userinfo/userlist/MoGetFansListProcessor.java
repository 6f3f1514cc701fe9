/*
 * Runs the fan-list request and maps its outcome onto listener callbacks. createNetTask gives the
 * stored session ID to a new MoGetFansListNetTask, and the base processor then calls
 * onDataReceived, onErrorReceived or onNetworkError. The body is parsed by MoGetPersonListParser,
 * the same parser the black-list processor uses, and ends in onSuccess with the model or onFailed
 * with a code and message. When the listener is null, every callback returns without doing
 * anything.
 */
package com.peldatro.moran.processor.userinfo.userlist;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoPersonListOutputInfo;

import org.apache.http.HttpResponse;

/**
 * 获取粉丝列表Processor
 */
public class MoGetFansListProcessor extends AbstractMoNetTaskProcessor {

    private static final String TAG = "MoGetFansListProcessor";

    /**
     * This field may be null. Each callback tests it before any other work, including reading the
     * response.
     */
    private IMoSyncRequestListener<MoPersonListOutputInfo> mListener = null;

    private MoGetPersonListParser mParser = null;
    /**
     * 登录用的会话ID
     */
    private String mSessionId = null;

    public MoGetFansListProcessor(Context context, IMoSyncRequestListener<MoPersonListOutputInfo> listener, String sessionId) {
        super(context);
        mListener = listener;
        mParser = new MoGetPersonListParser();
        mSessionId = sessionId;
    }

    @Override
    public void onDataReceived(HttpResponse response) {
        if (mListener != null) {
            final String content = JsonUtils.parseHttpResponse2String(response);
            Logger.d(TAG, "content = " + content);
            MoPersonListOutputInfo model = mParser.parse(content);
            if (model != null) {
                // Only succ values of "1" or "0" lead to a callback. Any other value, or a missing
                // one, returns without calling the listener.
                if (TextUtils.equals(model.getSucc(), "1")) {
                    mListener.onSuccess(model);
                } else if (TextUtils.equals(model.getSucc(), "0")) {
                    // The server's own error code and message are passed through unchanged.
                    mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
                }
            } else {
                // The parser returns null for an empty body or invalid JSON, and that case is
                // reported with the local data-parse error.
                mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
            }
        }
    }

    @Override
    public void onErrorReceived(HttpResponse response) {
        if (mListener != null) {
            // An HTTP error response shares its code and message with a connection failure, so the
            // listener cannot distinguish the two cases.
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
        return new MoGetFansListNetTask(mContext, mSessionId);
    }

}
