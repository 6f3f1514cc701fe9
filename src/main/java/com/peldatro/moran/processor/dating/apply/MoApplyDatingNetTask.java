/*
 * Builds the POST request that applies to a dating. The request uses a fixed endpoint with the
 * shared common parameters, a form-encoded body carrying the session id and dating id, and the
 * matching Content-type header. The base post task class drives these overrides.
 */
package com.peldatro.moran.processor.dating.apply;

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
 * 报名约会
 *
 */
public class MoApplyDatingNetTask extends AbstractMoPostRequestNetTask {
    /**
     * 日志打印标记
     */
    private static final String TAG = "MoApplyDatingNetTask";

    private String mSessionId;
    private String mDatingId;

    public MoApplyDatingNetTask(Context context, String sessionId, String datingId) {
        super(context);

        mSessionId = sessionId;
        mDatingId = datingId;
    }

    @Override
    protected AbstractNetTask.LaunchMode getLaunchMode() {
        // The applicant list task returns singlenew here instead.
        return AbstractNetTask.LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        String url = "https://dating-service.example/api/dating/apply?";
        // Common parameters go into the URL query, while the request-specific fields go in the
        // body.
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
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
    }

    /**
     * 获取请求内容。报名约会协议
     *
     */
    @Override
    protected HttpEntity getEntity() {
        // The body is built as sid=<value>&did=<value>, each value passed through
        // Utility.getURLEncodeValue first. For example, session s1 and dating 42 give
        // sid=s1&did=42 when neither needs escaping.
        StringBuffer buffer = new StringBuffer();
        buffer.append("sid=");
        buffer.append(Utility.getURLEncodeValue(mSessionId));
        buffer.append("&did=");
        buffer.append(Utility.getURLEncodeValue(mDatingId));

        // 会话ID不写入日志
        Logger.d(TAG, "did==" + mDatingId);
        // getBytes() with no charset encodes with the platform default.
        return new ByteArrayEntity(new String(buffer).getBytes());
    }
}
