/*
 * Builds the POST request that fetches the black list for a signed-in session.
 * MoGetBlackListProcessor creates it with a session ID, and the base task then uses getURL,
 * onAddHeaders and getEntity to assemble the request: shared parameters are appended to the URL,
 * and the form-encoded body carries only that ID.
 */
package com.peldatro.moran.processor.userinfo.userlist;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 获取黑名单列表网络任务 
 */
public class MoGetBlackListNetTask extends AbstractMoPostRequestNetTask {

    private static final String TAG = "MoGetBlackListNetTask";
    /**
     * 登录用的会话ID
     */
    private String mSessionId = null;
    
    public MoGetBlackListNetTask(Context context, String sId) {
        super(context);
        mSessionId = sId;
    }

    @Override
    protected AbstractNetTask.LaunchMode getLaunchMode() {
        // The list and verification-code tasks in this package group all return addnew; its
        // scheduling effect is defined by the base task.
        return AbstractNetTask.LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        StringBuffer url = new StringBuffer();
        // The fixed endpoint ends in a question mark before appendCommonParameter receives it, and
        // that call's result is the final request URL.
        url.append("https://app-server.example/api/personal/blacklist?");
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url.toString());
    }

    @Override
    protected void onAddHeaders(HttpUriRequest request) {
        // This header matches the single sid=value pair that getEntity builds.
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
    }
    
    @Override
    protected HttpEntity getEntity() {
        StringBuffer httpbody = new StringBuffer();
        // The session ID is URL-encoded so that characters such as & or = cannot split it into
        // extra form fields.
        httpbody.append("sid=")
                .append(Utility.getURLEncodeValue(mSessionId));
        String body = new String(httpbody);
        // 会话ID不写入日志
        Logger.d(TAG, "body==sid=***");
        // The body is sent as raw bytes, and the Content-type header tells the server to read them
        // as a form.
        return new ByteArrayEntity(body.getBytes());
    }
}
