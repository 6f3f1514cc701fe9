/*
 * Builds the POST request that sends a phone number to the verification-code endpoint.
 * MoVerifyCodeProcessor creates it with the phone, and the base task then assembles it: shared
 * parameters are added to the URL by CommonInfoProducer, a form-encoded Content-type header is
 * set, and the body is a single phone=value pair.
 */
package com.peldatro.moran.processor.vcode;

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
 * 验证码请求网络任务
 */
public class MoVerifyCodeNetTask extends AbstractMoPostRequestNetTask {

    private static final String TAG = "MoVerifyCodeNetTask";
    
    /** 电话号码 */
    private String mPhone = "";
    
    public MoVerifyCodeNetTask(Context context, String phone) {
        super(context);
        mPhone = phone;
    }

    @Override
    protected AbstractNetTask.LaunchMode getLaunchMode() {
        // This is the same addnew launch mode used by the list tasks; its scheduling meaning
        // belongs to the base task.
        return AbstractNetTask.LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        StringBuffer url = new StringBuffer();
        // The result of appendCommonParameter on this base string is the URL that gets requested.
        url.append("http://app-server.example/api/passport/verifycode?");
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url.toString());
    }

    @Override
    protected void onAddHeaders(HttpUriRequest request) {
        // This header matches the phone=value body built in getEntity.
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        
    }

    @Override
    protected HttpEntity getEntity() {
        StringBuffer httpbody = new StringBuffer();
        // The phone is URL-encoded so that its value stays within the single phone form field.
        httpbody.append("phone=")
                .append(Utility.getURLEncodeValue(mPhone));
        String body = new String(httpbody);
        Logger.d(TAG, "httpbody=" + body);
        // The body string's bytes become the entity, which the header declares as form data.
        return new ByteArrayEntity(body.getBytes());
    }

}
