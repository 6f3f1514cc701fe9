/*
 * Builds the POST request that asks the server for evaluations of one user. The URL gets the
 * common parameters appended, the body is a form-encoded pair of session id and uid, and the
 * content type header matches that encoding. The task holds only the two values given to its
 * constructor.
 */
package com.peldatro.moran.processor.userinfo.comment;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoGetUserCommentNetTask extends AbstractMoPostRequestNetTask {

    private static final String TAG = "MoGetUserCommentNetTask";

    private String mSessionId;

    private long mUid;

    public MoGetUserCommentNetTask(Context context, String sessionId, long uid) {
        super(context);
        this.mSessionId = sessionId;
        this.mUid = uid;
    }

    @Override
    protected LaunchMode getLaunchMode() {
        return LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        // The trailing '?' leaves the query string open for the parameters appended on the next
        // line.
        String url = "https://api.example/api/user/evaluation?";
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
    }

    @Override
    protected void onAddHeaders(HttpUriRequest method) {
        method.setHeader("Content-type",
                "application/x-www-form-urlencoded");
    }

    @Override
    protected HttpEntity getEntity() {
        // Only the session id is URL-encoded, because the uid is a long whose decimal digits need
        // no encoding; for uid 42 the body ends with "&uid=42".
        StringBuffer body = new StringBuffer();
        body.append("sid=");
        body.append(Utility.getURLEncodeValue(mSessionId));
        body.append("&");
        body.append("uid=");
        body.append(mUid);

        // The session id is kept out of the log
        Logger.d(TAG, "uid==" + mUid);
        // The bytes use the platform default charset.
        return new ByteArrayEntity(new String(body).getBytes());
    }
}
