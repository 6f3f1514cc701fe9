package com.peldatro.moran.processor;

/**
 * 请求监听器接口
 *
 * @param <T>
 */
public interface IMoSyncRequestListener<T> {
    /**
     * 请求成功
     *
     * @param object 请求得到的相关信息
     */
    public void onSuccess(T object);

    /**
     * 请求失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public void onFailed(int errorCode, String message);

}
