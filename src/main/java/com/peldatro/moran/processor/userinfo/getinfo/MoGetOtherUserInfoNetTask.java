/*
 * Builds the POST request for another user's detail record. The body sends the caller's session id
 * and the other user's numeric id. The base task class calls getURL, onAddHeaders and getEntity
 * while it sends the request. MoGetOtherUserInfoProcessor creates this task with the session id
 * and uid it stores.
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
 * 获取其他用户信息
 */
public class MoGetOtherUserInfoNetTask extends AbstractMoPostRequestNetTask {
	 private static final String TAG = "MoGetOtherUserInfoNetTask";

	    private String mSessionId;// 用户的sessionid

	    /**
	     * The default of 0 is always replaced by the constructor argument.
	     */
	    private long mUid = 0;// 其他人的用户id
	    
	    public MoGetOtherUserInfoNetTask(Context context, String sid, long uid) {
	        super(context);
	        mSessionId = sid;
	        mUid = uid;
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
	    	String url = "https://app-server.example/api/user/detail?";
	        // The "?" ending the url lets CommonInfoProducer append the shared parameters as the
	        // query string.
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
			// Only the session id is URL-encoded; the uid is a long and is written as plain
			// digits.
			body.append(Utility.getURLEncodeValue(mSessionId));
			body.append("&");
			body.append("uid=");
			// For example, uid 1024 yields a body of "sid=<encoded id>&uid=1024".
			body.append(mUid);
			// The log shows the uid but replaces the session id with a placeholder.
			Logger.d(TAG,"body==sid=<hidden>&uid="+mUid);
			return new  ByteArrayEntity(new String(body).getBytes());
	    }
}
