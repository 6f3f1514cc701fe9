/*
 * Runs the contacts request for one user and reports the result to a typed listener. createNetTask
 * passes the stored session id and uid to MoGetSameContactsNetTask. The response text is parsed by
 * MoGetSameContactsParser, and the succ flag decides the callback. Parse failures and transport
 * failures are reported with fixed local error codes from GlobalConfig. A null listener makes each
 * callback return at once.
 */
package com.peldatro.moran.processor.userinfo.contact;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;

import org.apache.http.HttpResponse;

public class MoGetSameContactsProcessor extends AbstractMoNetTaskProcessor {
    private IMoSyncRequestListener<MoContactUserListOutputInfo> mListener = null;
    private MoGetSameContactsParser mParser = null;
    private String mSessionId = null;
    private long mUid;

    public MoGetSameContactsProcessor(Context ctx, IMoSyncRequestListener<MoContactUserListOutputInfo> listener, String sessionId,
                                      long uid) {
        super(ctx);
        this.mListener = listener;
        this.mParser = new MoGetSameContactsParser();
        this.mSessionId = sessionId;
        this.mUid = uid;
    }

    @Override
    public void onDataReceived(HttpResponse httpResponse) {
        // Without a listener the response body is left unread.
        if (mListener == null) {
            return;
        }
        String contents = JsonUtils.parseHttpResponse2String(httpResponse);
        MoContactUserListOutputInfo resInfo = mParser.parse(contents);
        if (resInfo != null) {
            // succ "1" hands the parsed list to onSuccess, and "0" forwards the server's error
            // code and message. Any other value, or a missing succ, reaches no callback.
            if (TextUtils.equals(resInfo.getSucc(), "1")) {
                mListener.onSuccess(resInfo);
            } else if (TextUtils.equals(resInfo.getSucc(), "0")) {
                mListener.onFailed(resInfo.getError().getError_code(), resInfo
                        .getError().getError_msg());
            }
        } else {
            // Both an empty body and malformed JSON end up here as the local parse error.
            mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
                    GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
        }
    }

    @Override
    public void onErrorReceived(HttpResponse httpResponse) {
        if (mListener == null) {
            return;
        }
        // The response is ignored, and an HTTP error gets the same local network error as a lost
        // connection.
        mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR,
                GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
    }

    @Override
    public void onNetworkError() {
        if (mListener == null) {
            return;
        }
        mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR,
                GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR);
    }

    @Override
    protected AbstractNetTask createNetTask() {
        // A new task is built on each call from the values captured in the constructor.
        return new MoGetSameContactsNetTask(mContext, mSessionId, mUid);
    }

}
