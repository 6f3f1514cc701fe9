/*
 * Builds the POST request for the list of users who applied to a dating, one page at a time by
 * cursor. It uses a fixed endpoint with the common parameters, a form-encoded body of session id,
 * dating id and cursor, and the form Content-type header.
 */
package com.peldatro.moran.processor.dating.applyuser;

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
 * 活动报名用户列表
 */
public class MoApplyUserListNetTask extends AbstractMoPostRequestNetTask {
    /**
     * 日志打印标记
     */
    private static final String TAG = "MoApplyUserListNetTask";

    private String mSessionId;
    private String mDatingId;
    private String mCursor;

    public MoApplyUserListNetTask(Context context, String sessionId, String datingId, String cursor) {
        super(context);

        mSessionId = sessionId;
        mDatingId = datingId;
        mCursor = cursor;
    }

    @Override
    protected AbstractNetTask.LaunchMode getLaunchMode() {
        // This task uses singlenew, while the apply task uses addnew.
        return AbstractNetTask.LaunchMode.singlenew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        String url = "https://dating-service.example/api/dating/applied_list?";
        url = CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
        return url;
    }

    /**
     * 添加头部信息
     *
     * @param request 发送请求
     */
    @Override
    protected void onAddHeaders(HttpUriRequest request) {
        // The header matches the key=value&key=value body that getEntity produces.
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
    }

    /**
     * 获取请求内容。报名用户列表协议
     *
     */
    @Override
    protected HttpEntity getEntity() {
        // The body is sid=<v>&did=<v>&cursor=<v>, each value passed through
        // Utility.getURLEncodeValue. For example, session s1, dating 42 and cursor 0 give
        // sid=s1&did=42&cursor=0 when nothing needs escaping.
        StringBuffer buffer = new StringBuffer();
        buffer.append("sid=");
        buffer.append(Utility.getURLEncodeValue(mSessionId));
        buffer.append("&did=");
        buffer.append(Utility.getURLEncodeValue(mDatingId));
        buffer.append("&cursor=");
        buffer.append(Utility.getURLEncodeValue(mCursor));

        // 会话ID不写入日志
        Logger.d(TAG, "did==" + mDatingId + "&cursor==" + mCursor);
        // getBytes() without a charset encodes with the platform default.
        return new ByteArrayEntity(new String(buffer).getBytes());
    }
}
