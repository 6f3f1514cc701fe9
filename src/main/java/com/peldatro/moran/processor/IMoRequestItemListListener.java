package com.peldatro.moran.processor;

import java.util.List;

/**
 * 项目列表监听器接口
 *
 */
public interface IMoRequestItemListListener<T> {
    /**
     * 数据请求成功
     *
     * @param responseCursor 服务器回复游标
     * @param hasmore        是否还存在更多数据
     * @param items          列表
     */
    public void onSuccess(long responseCursor, boolean hasmore, List<T> items);

    /**
     * 数据请求失败
     *
     * @param errorCode 错误码
     * @param message   错误消息字符串
     */
    public void onFailed(int errorCode, String message);

    /**
     * 空数据
     */
    public void onEmpty();
}
