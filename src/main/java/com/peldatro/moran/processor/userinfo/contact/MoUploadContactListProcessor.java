/*
 * Runs the contact upload and reports its outcome to an IMoSimpleRequestListener, which receives
 * no payload on success. createNetTask passes the stored session id and contact list to
 * MoUploadContactListNetTask. The response text is logged and parsed by MoSimpleResInfoParser, and
 * its succ flag picks the callback. HTTP errors and connection failures share the local network
 * error code, while an unparseable body gets the local parse error code. A null listener makes all
 * three callbacks return at once.
 */
package com.peldatro.moran.processor.userinfo.contact;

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

import java.util.List;

import org.apache.http.HttpResponse;

public class MoUploadContactListProcessor extends AbstractMoNetTaskProcessor {
    private final String TAG = "MoUploadContactListProcessor";
    private IMoSimpleRequestListener mListener = null;
    private MoSimpleResInfoParser mParser = null;
    private String mSessionId = null;
    /**
     * Held by reference and handed to each net task this processor creates.
     */
    private List<MoContactModel> mContactList;

    public MoUploadContactListProcessor(Context ctx, IMoSimpleRequestListener listener, String sessionId,
                                        List<MoContactModel> contactList) {
        super(ctx);
        this.mListener = listener;
        this.mParser = new MoSimpleResInfoParser();
        this.mSessionId = sessionId;
        this.mContactList = contactList;
    }

    @Override
    public void onDataReceived(HttpResponse httpResponse) {
        if (mListener == null) {
            return;
        }
        String contents = JsonUtils.parseHttpResponse2String(httpResponse);
        // The body is logged before parsing, so the raw text is visible even when parsing fails.
        Logger.d(TAG, "content = " + contents);
        MoSimpleResInfo resInfo = mParser.parse(contents);
        if (resInfo != null) {
            // succ "1" calls onSuccess with no data, and "0" passes on the server's error code and
            // message. Any other succ value leads to no callback.
            if (TextUtils.equals(resInfo.getSucc(), "1")) {
                mListener.onSuccess();
            } else if (TextUtils.equals(resInfo.getSucc(), "0")) {
                mListener.onFailed(resInfo.getError().getError_code(), resInfo
                        .getError().getError_msg());
            }
        } else {
            // A null result from MoSimpleResInfoParser is reported as the local parse error,
            // whatever caused it.
            mListener.onFailed(GlobalConfig.LOCAL_ERROR_CODE_DATA_PARSE_ERROR,
                    GlobalConfig.LOCAL_ERROR_MSG_DATA_PARSE_ERROR);
        }
    }

    @Override
    public void onErrorReceived(HttpResponse httpResponse) {
        if (mListener == null) {
            return;
        }
        // The HTTP response is not inspected, so any error status gets the same local network
        // error as a lost connection.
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
        // Each call builds a new task from the session id and the contact list reference stored at
        // construction.
        return new MoUploadContactListNetTask(mContext, mSessionId, mContactList);
    }
}
