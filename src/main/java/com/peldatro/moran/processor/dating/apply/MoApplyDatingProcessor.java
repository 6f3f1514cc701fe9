/*
 * Runs the apply-to-dating request and turns its result into IMoSimpleRequestListener calls. A
 * reply whose succ field is "1" means success, and "0" passes on the server's error code and
 * message. Parse failures and network failures get local error codes. process() from the base
 * class starts the task built in createNetTask, and the callbacks below receive its result.
 */
package com.peldatro.moran.processor.dating.apply;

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

/**
 * 报名约会
 */
public class MoApplyDatingProcessor extends AbstractMoNetTaskProcessor {

    private final String TAG = "MoApplyDatingProcessor";

    private IMoSimpleRequestListener mListener = null;

    /**
     * 报名约会调用的解析器
     */
    private MoSimpleResInfoParser mParser = null;

    private String mSessionId = null;

    private String mDatingId;

    /**
     * 构造函数
     *
     */
    public MoApplyDatingProcessor(Context context, IMoSimpleRequestListener listener, String sessionId, String
            datingId) {
        super(context);
        mListener = listener;
        mParser = new MoSimpleResInfoParser();
        mSessionId = sessionId;
        mDatingId = datingId;
    }

    @Override
    public void onDataReceived(HttpResponse responseData) {
        // With a null listener all three callbacks do nothing, and the reply body is not even
        // read.
        if (mListener != null) {
            String content = JsonUtils.parseHttpResponse2String(responseData);
            Logger.d(TAG, "content = " + content);
            MoSimpleResInfo model = mParser.parse(content);
            if (model != null) {
                // succ is compared as a string. A value other than "1" or "0" reaches neither
                // branch, so the listener gets no call.
                if (TextUtils.equals(model.getSucc(), "1")) {
                    mListener.onSuccess();
                } else if (TextUtils.equals(model.getSucc(), "0")) {
                    mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
                }
            } else {
                // A null model covers both an empty body and malformed JSON, and both are reported
                // as a local parse error.
                mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig
                        .LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
            }
        }

    }

    @Override
    public void onErrorReceived(HttpResponse errorData) {
        if (mListener != null) {
            // An HTTP error reply and a network failure map to the same local network error code,
            // so the listener cannot tell them apart.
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
        // The task gets the session and dating id captured in the constructor, so every process()
        // call sends the same request.
        return new MoApplyDatingNetTask(mContext, mSessionId, mDatingId);
    }
}
