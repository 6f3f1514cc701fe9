/*
 * Requests a verification code for a phone number and reports the result through a simple listener
 * that carries no data. createNetTask builds MoVerifyCodeNetTask from the stored phone, and the
 * base processor then calls onDataReceived, onErrorReceived or onNetworkError. The body is parsed
 * with MoSimpleResInfoParser, and only its succ flag and error are used. Each path writes a log
 * line before calling the listener, and a null listener turns every path into a no-op.
 */
package com.peldatro.moran.processor.vcode;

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
 * 验证码Processor
 */
public class MoVerifyCodeProcessor extends AbstractMoNetTaskProcessor {

    /**
     * TAG is an instance field here, unlike the static tags in the list processors, and it only
     * labels log lines.
     */
    private final String TAG = "MoVerifyCodeProcessor";
    
    /**
     * This field may be null. Every callback checks it before reading the response or logging.
     */
    private IMoSimpleRequestListener mListener = null;
    
    private MoSimpleResInfoParser mParser = null;
    
    /** 电话号码 */
    private String mPhone = "";
    
    public MoVerifyCodeProcessor(Context context, IMoSimpleRequestListener listener, String phone) {
        super(context);
        mListener = listener;
        mParser = new MoSimpleResInfoParser();
        mPhone = phone;
    }

    @Override
    public void onDataReceived(HttpResponse response) {
        if (mListener != null) {
            final String content = JsonUtils.parseHttpResponse2String(response);
            MoSimpleResInfo model = mParser.parse(content);
            if (model != null) {
                // A succ value of "1" calls the payload-free onSuccess. A value of "0" forwards
                // the server error, and any other value, including null, produces no callback.
                if (TextUtils.equals(model.getSucc(), "1")) {
                    Logger.d(TAG, "onDataReceived-success...");
                    mListener.onSuccess();
                } else if (TextUtils.equals(model.getSucc(), "0")) {
                    Logger.w(TAG, "onDataReceived-failed...");
                    // The server's error code and message from the parsed response go straight to
                    // the listener.
                    mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
                }
            } else {
                Logger.w(TAG, "onDataReceived-failed...");
                // A null result from the parser, meaning an empty body or invalid JSON, is
                // reported as a local parse error.
                mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
            }
        }
    }

    @Override
    public void onErrorReceived(HttpResponse response) {
        if (mListener != null) {
            Logger.w(TAG, "onErrorReceived...");
            // An HTTP error response uses the same network error code and message as a connection
            // failure.
            mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
        }
    }

    @Override
    public void onNetworkError() {
        if (mListener != null) {
            Logger.w(TAG, "onNetworkError...");
            // This is reached when no response arrives at all, and it reports the same network
            // error pair as onErrorReceived.
            mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR, GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
        }
    }

    @Override
    protected AbstractNetTask createNetTask() {
        return new MoVerifyCodeNetTask(mContext, mPhone);
    }
}
