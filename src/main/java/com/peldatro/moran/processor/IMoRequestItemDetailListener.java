package com.peldatro.moran.processor;

/**
 * 请求项目详细信息监听器接口
 *
 */
public interface IMoRequestItemDetailListener<T>
{
	/**
	 * 数据请求成功
	 */
	public void onSuccess(T item);
	
	/**
	 * 数据请求失败
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public void onFailed(int errorCode, String message);
}
