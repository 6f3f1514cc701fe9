package com.peldatro.moran.processor;

/**
 * 
 * 注册绑定流程中的监听器接口.
 *
 */
public interface IMoBindRequstListener {

	/**
	 * 请求成功
	 */
	public void onSuccess(Object ob);
	
	/**
	 * 请求失败
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public void onFailed(int errorCode, String message);
	
}
