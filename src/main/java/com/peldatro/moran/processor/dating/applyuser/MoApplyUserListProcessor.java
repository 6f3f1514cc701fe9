/*
 * Fetches one page of a dating's applicants and gives the parsed MoApplyUserListOutputInfo to an
 * IMoExtSyncRequestListener, together with an extra object the caller supplies. The constructor
 * fixes the session id, dating id and cursor. process() from the base class runs the task from
 * createNetTask. The callbacks read the reply the same way as the apply processor: succ "1" is
 * success, "0" passes on the server error, and unparseable content or a network failure becomes a
 * local error code.
 */
package com.peldatro.moran.processor.dating.applyuser;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.JsonUtils;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.AbstractMoNetTaskProcessor;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.model.MoApplyUserListOutputInfo;

import org.apache.http.HttpResponse;

public class MoApplyUserListProcessor extends AbstractMoNetTaskProcessor {

    private final String TAG = "MoApplyUserListProcessor";

    private IMoExtSyncRequestListener<MoApplyUserListOutputInfo> mListener = null;

    /**
     * 报名用户列表调用的解析器
     */
    private MoApplyUserListParser mParser = null;

    /**
     * These empty-string defaults are always replaced by whatever the constructor receives,
     * including null.
     */
    private String mSessionId = "";

    private String mDatingId = "";

    private String mCursor = "";

    /**
     * An opaque value handed back unchanged as the second argument of onSuccess. It is never sent
     * to the server and is not passed to onFailed.
     */
    private Object mExtObject;

    /**
     * 构造函数
     *
     */
    public MoApplyUserListProcessor(Context context, IMoExtSyncRequestListener<MoApplyUserListOutputInfo> listener,
                                    String sessionId, String datingId, String cursor) {
        super(context);
        mListener = listener;
        mParser = new MoApplyUserListParser();
        mSessionId = sessionId;
        mDatingId = datingId;
        mCursor = cursor;
    }

    /**
     * Set it before process() so the value is in place when the reply is handled.
     */
    public void setExtObject(Object extObject) {
        mExtObject = extObject;
    }

    public Object getExtObject() {
        return mExtObject;
    }

    @Override
    public void onDataReceived(HttpResponse responseData) {
        if (mListener != null) {
            String content = JsonUtils.parseHttpResponse2String(responseData);
            Logger.d(TAG, "content = " + content);
            MoApplyUserListOutputInfo model = mParser.parse(content);
            if (model != null) {
                // As in the apply processor, a succ value other than "1" or "0" produces no
                // listener call.
                if (TextUtils.equals(model.getSucc(), "1")) {
                    // The whole parsed model is passed on, so the listener gets the full reply and
                    // not only a status.
                    mListener.onSuccess(model, mExtObject);
                } else if (TextUtils.equals(model.getSucc(), "0")) {
                    mListener.onFailed(model.getError().getError_code(), model.getError().getError_msg());
                }
            } else {
                mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR, GlobalConfig
                        .LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
            }
        }

    }

    @Override
    public void onErrorReceived(HttpResponse errorData) {
        if (mListener != null) {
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
        // The cursor is fixed at construction, so fetching another page needs a new processor
        // built with that page's cursor.
        return new MoApplyUserListNetTask(mContext, mSessionId, mDatingId, mCursor);
    }
}
