package com.peldatro.moran.processor;

/**
 * 请求监听器-包括附加信息接口
 *
 * @param <T>
 */
public interface IMoExtSyncRequestListener<T> {
    /**
     * 请求成功
     *
     * @param object 请求得到的相关信息
     */
    public void onSuccess(T object, Object extSyncObject);

    /**
     * 请求失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public void onFailed(int errorCode, String message);

}
