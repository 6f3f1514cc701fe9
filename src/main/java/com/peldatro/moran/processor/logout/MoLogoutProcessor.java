/*
 * Runs a logout request and reports the result to an IMoSimpleRequestListener. createNetTask hands
 * the stored MoLogoutInfo to a MoLogoutNetTask. onDataReceived turns the response body into a
 * MoSimpleResInfo: succ "1" calls onSuccess, succ "0" calls onFailed with the server's code and
 * message, and a null parse result reports a local data-parse error. An error response and a
 * network failure both report the same local network error. No callback fires and no work is done
 * while the listener is null.
 */
package com.peldatro.moran.processor.logout;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.MoSimpleResInfoParser;
import com.peldatro.moran.processor.model.MoSimpleResInfo;

import org.apache.http.HttpResponse;

public class MoLogoutProcessor extends AbstractMoNetTaskProcessor{
    private IMoSimpleRequestListener mListener = null;
    private MoSimpleResInfoParser mParser = null;
    private MoLogoutInfo mLogoutInfo = null;

    public MoLogoutProcessor(Context context,  IMoSimpleRequestListener listener,
            MoLogoutInfo logoutInfo) {
        super(context);
        
        mListener = listener;
        mParser = new MoSimpleResInfoParser();
        mLogoutInfo = logoutInfo;
    }

    @Override
    public void onDataReceived(HttpResponse resp) {
        // With a null listener the response body is never read.
        if (mListener != null) {
            String respInfo = JsonUtils.parseHttpResponse2String(resp);
            
            MoSimpleResInfo retInfo = mParser.parse(respInfo);
            if (retInfo != null) {
                // Any other succ value, including null, matches neither branch, so the listener
                // gets no callback at all.
                if (TextUtils.equals(retInfo.getSucc(), "1")) {
                    mListener.onSuccess();
                } else if(TextUtils.equals(retInfo.getSucc(), "0")){
                    // When succ is "0", getError() is dereferenced directly, so a response without
                    // an error object throws here.
                    mListener.onFailed(retInfo.getError().getError_code(), 
                            retInfo.getError().getError_msg());
                }
            } else {
                mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
                        GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
            }
        }
    }

    @Override
    public void onErrorReceived(HttpResponse resp) {
        if (mListener != null) {
            // The response body is ignored, and the failure is reported with the same local
            // network code that onNetworkError uses.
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
        // Each call builds a new task from the same MoLogoutInfo supplied at construction.
        return new MoLogoutNetTask(mContext, mLogoutInfo);
    }
}
