/*
 * Builds the HTTP POST request that logs out a session, using the hooks of
 * AbstractMoPostRequestNetTask. getURL supplies the endpoint with the shared common parameters
 * appended. onAddHeaders declares a form-urlencoded body, and getEntity builds that body from the
 * MoLogoutInfo passed to the constructor.
 */
package com.peldatro.moran.processor.logout;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MoLogoutNetTask extends AbstractMoPostRequestNetTask{
    private static final String TAG = "MoLogoutNetTask";
    
    /**
     * Read only in getEntity, so a null logout info passed to the constructor surfaces there as a
     * NullPointerException.
     */
    private MoLogoutInfo mLogoutInfo = null;

    public MoLogoutNetTask(Context context, MoLogoutInfo logoutInfo) {
        super(context);
        
        mLogoutInfo = logoutInfo;
    }


    @Override
    protected AbstractNetTask.LaunchMode getLaunchMode() {
        return AbstractNetTask.LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        String url = "https://app.example/api/passport/logout?";
        // The base URL already ends in '?', so whatever appendCommonParameter adds goes straight
        // into the query string.
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
    }

    @Override
    protected void onAddHeaders(HttpUriRequest req) {
        // Must match the key=value&key=value layout that getEntity writes.
        req.setHeader("Content-type", "application/x-www-form-urlencoded");
    }

    @Override
    protected HttpEntity getEntity() {
        StringBuffer data = new StringBuffer();
        data.append("type=");
        data.append(mLogoutInfo.getType());
        data.append("&sid=");
        // Only sid is URL-encoded; type is appended as-is, so for type 1 and sid "ab" the body is
        // "type=1&sid=ab".
        data.append(Utility.getURLEncodeValue(mLogoutInfo.getSid()));
        
        // getBytes() with no argument uses the platform default charset.
        return new ByteArrayEntity(new String(data).getBytes());
    }
}
