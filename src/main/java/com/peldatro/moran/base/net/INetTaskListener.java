/*
 * Callbacks from AbstractNetTask: a 200 response, another non-null response, or none at all.
 */
package com.peldatro.moran.base.net;

import org.apache.http.HttpResponse;

/**
 * 网络请求接口返回监听器
 *
 */
public interface INetTaskListener{
	public void onDataReceived(HttpResponse response); 	
	public void onErrorReceived(HttpResponse response); 	
	public void onNetworkError(); 		
}
