/*
 * Runs one blocking HTTP request per execute call. Subclasses supply the URL, body, headers and
 * name. The base class builds a GET or POST and sends it through a NetworkProxyHttpClient set up
 * for the current network. It then reports the outcome to an optional INetTaskListener. Only a 200
 * status counts as success; any other status, a thrown exception or a null response goes to the
 * error callbacks.
 */
package com.peldatro.moran.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * @TODO : 包含了所有基础网络请求
 */
public abstract class AbstractNetTask {

    private final String TAG = "AbstractNetTask";

    public enum ReqType {
        Get, Post
    }

    /**
     * NetTaskManager.addTask reads this: singlenew first removes queued tasks with the same name,
     * while the other two modes are simply enqueued.
     */
    public enum LaunchMode {
        addnew, singlenew, singleold
    }
    
    protected Context mContext;
    private ReqType mReqType;
    private HttpUriRequest mRequestMethod;
    private HttpResponse mResponse;
    private NetworkProxyHttpClient mHttpClient;
    private String mUserAgent = "";
    private INetTaskListener mListener = null;

    public AbstractNetTask(Context cxt, ReqType reqType) {
        mContext = cxt;
        mReqType = reqType;
    }

    public void setListener(INetTaskListener listener){
    	mListener = listener;
    }
    
    protected void setUserAgent(String userAgent){
    	mUserAgent = userAgent;
    }
    
    protected abstract LaunchMode getLaunchMode();
    
    public abstract String getName();
    
    protected abstract void onAddHeaders(HttpUriRequest request);

    protected abstract String getURL();

    protected abstract HttpEntity getEntity();

    private void onSuccess(HttpResponse response) {
    	if(mListener != null){
    		mListener.onDataReceived(response);
    	}
    }
    
    /**
     * A null response means no reply arrived and is reported as a network error; a non-null one is
     * a reply with a status other than 200.
     */
    private void onError(HttpResponse response){
    	if(mListener != null){
    		if(response == null){
    			mListener.onNetworkError();
    		}else{
    			mListener.onErrorReceived(response);
    		}
    	}
    }

    private String getUserAgent() {
        return mUserAgent;
    }
    
	public final void execute() {
		String url = getURL();
		Logger.d(TAG, "execute url=" + url);
		// 1、initMethodIntance
		if (mReqType == ReqType.Get) {
			mRequestMethod = new HttpGet(url);
		} else {
			HttpPost method = new HttpPost(url);
			mRequestMethod = method;
			
			HttpEntity entity = getEntity();
			if(entity != null){
				method.setEntity(entity);
			}
		}
		
		// 2、HTTP Request Headers;
		onAddHeaders(mRequestMethod);
		// 3、getHttpClient;
		if (TextUtils.isEmpty(mUserAgent)){
			// With no user agent set, the client keeps its default agent string; otherwise the
			// client applies it to its params.
			mHttpClient = new NetworkProxyHttpClient(mContext);
		} else {
			mHttpClient = new NetworkProxyHttpClient(mContext,getUserAgent());
		}
		try {
			// 4、execute
			mResponse = mHttpClient.executeSafely(mRequestMethod);
			// 5、decdeResponse;
			if (mResponse != null && mResponse.getStatusLine() != null
					&& mResponse.getStatusLine().getStatusCode() == 200) { 
				onSuccess(mResponse);
			} else {
				Logger.w(TAG, "StatusCode=" + mResponse.getStatusLine().getStatusCode());
				onError(mResponse);
			}

		} catch (Exception e) {
			Logger.w(TAG, "Execute HTTP Request Error:" + url);
			onError(mResponse);
		} finally {
			// The client is closed on every path, which shuts down its connection manager; each
			// execute builds a fresh client.
			mHttpClient.close();
		}
	}
}
