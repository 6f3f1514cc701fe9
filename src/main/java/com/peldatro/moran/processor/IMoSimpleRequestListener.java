package com.peldatro.moran.processor;

/**
 * 简单请求监听器接口
 *
 */
public interface IMoSimpleRequestListener {
    /**
     * 请求成功
     */
    public void onSuccess();

    /**
     * 请求失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    public void onFailed(int errorCode, String message);

}
