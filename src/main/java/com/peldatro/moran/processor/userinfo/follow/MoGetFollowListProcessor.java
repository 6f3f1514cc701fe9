/*
 * Runs the follow-list request. createNetTask supplies a MoGetFollowListNetTask for the stored
 * session id, and the base processor then calls one of three callbacks. onDataReceived reads and
 * parses the body, then picks success, server failure or local parse failure from the result. The
 * two error callbacks report a local network error. With no listener, every callback returns
 * without acting.
 */
package com.peldatro.moran.processor.userinfo.follow;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoFollowListOutputInfo;

import org.apache.http.HttpResponse;

/**
 * 获取我关注的人群Processor
 */
public class MoGetFollowListProcessor extends AbstractMoNetTaskProcessor {
    private static final String TAG = "MoGetFollowListProcessor";
    
    /**
     * Gets the result of the request. It may be null, and then all callbacks return early.
     */
    private IMoSyncRequestListener<MoFollowListOutputInfo> mListener = null;
    private MoGetFollowListParser mParser = null;
    
    private String mSessionId = null;

    public MoGetFollowListProcessor(Context context, IMoSyncRequestListener<MoFollowListOutputInfo> listener, String sessionId) {
        super(context);
        mListener = listener;
        mParser = new MoGetFollowListParser();
        mSessionId = sessionId;
    }

    @Override
    public void onDataReceived(HttpResponse response) {
        if (mListener == null) {
            return;
        }
        
        String content = JsonUtils.parseHttpResponse2String(response);
        Logger.d(TAG, "content=="+content);
        MoFollowListOutputInfo model = mParser.parse(content);
        
        if (model != null) {
        	// TextUtils.equals accepts a null succ, so a response without succ reaches the final
        	// else instead of throwing.
        	if(TextUtils.equals("1", model.getSucc())){
        		mListener.onSuccess(model);
        	}else if(TextUtils.equals("0", model.getSucc())){
        		// A succ of "0" hands the listener the server's own error code and message.
        		mListener.onFailed(model.getError().getError_code(),
        				model.getError().getError_msg());
        	}else{
        		// Any succ other than "1" or "0", for example null or "2", is treated as
        		// unreadable data. Each branch therefore ends in one listener call.
        		mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
        				GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
        	}
           
        } else {
            // Empty text or malformed JSON leaves the model null, which is also reported as a
            // parse error.
            mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, 
                    GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
        }
    }

    @Override
    public void onErrorReceived(HttpResponse response) {
        if (mListener != null) {
            // An HTTP error reply and a connection failure both produce the same network-error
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
        return new MoGetFollowListNetTask(mContext, mSessionId);
    }
}
