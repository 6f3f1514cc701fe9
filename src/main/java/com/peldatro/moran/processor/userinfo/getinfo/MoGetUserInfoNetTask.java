/*
 * Builds the POST request for the current user's own detail record. The only body field is the
 * form-encoded session id. The base task class calls getURL, onAddHeaders and getEntity while it
 * sends the request. MoGetUserInfoProcessor creates this task from its stored session id.
 */
package com.peldatro.moran.processor.userinfo.getinfo;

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
 * 获取用户信息
 */
public class MoGetUserInfoNetTask extends AbstractMoPostRequestNetTask {
    private static final String TAG = "MoGetUserInfoNetTask";

    private String mSessionId;// 用户的sessionid

    public MoGetUserInfoNetTask(Context context, String sid) {
        super(context);
        mSessionId = sid;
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
    	String url = "https://app-server.example/api/personal/detail?";
        // Because the url ends in "?", the appended common parameters become the query string.
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
    }

    @Override
    protected void onAddHeaders(HttpUriRequest request) {
    	request.setHeader("Content-type","application/x-www-form-urlencoded");
    }
    
    @Override
    protected HttpEntity getEntity() {
    	StringBuffer body = new StringBuffer();
		body.append("sid=");
		// The session id is URL-encoded before it follows "sid=", so the body stays a single form
		// field.
		body.append(Utility.getURLEncodeValue(mSessionId));
		// A placeholder is logged in place of the session id.
		Logger.d(TAG,"body==sid=<hidden>");
		return new  ByteArrayEntity(new String(body).getBytes());
    }
}
