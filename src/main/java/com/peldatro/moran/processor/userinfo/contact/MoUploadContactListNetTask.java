/*
 * Builds the POST request that uploads a list of contacts. The body carries the URL-encoded
 * session id and a URL-encoded JSON array holding one object per contact, with its phone and dn.
 * The list is held by reference, so changes made to it before the body is built appear in the
 * upload.
 */
package com.peldatro.moran.processor.userinfo.contact;

import android.content.Context;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoUploadContactListNetTask extends AbstractMoPostRequestNetTask {

    private static final String TAG = "MoUploadContactListNetTask";

    private String mSessionId;

    /**
     * getEntity iterates this list in order, so it must not be null when the body is built.
     */
    private List<MoContactModel> mContactList;

    public MoUploadContactListNetTask(Context context, String sessionId, List<MoContactModel> contactList) {
        super(context);
        this.mSessionId = sessionId;
        this.mContactList = contactList;
    }

    @Override
    protected LaunchMode getLaunchMode() {
        return LaunchMode.addnew;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getURL() {
        String url = "https://api.example/api/personal/upload_contacts?";
        return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
    }

    @Override
    protected void onAddHeaders(HttpUriRequest method) {
        method.setHeader("Content-type",
                "application/x-www-form-urlencoded");
    }

    @Override
    protected HttpEntity getEntity() {
        StringBuffer body = new StringBuffer();
        body.append("sid=");
        body.append(Utility.getURLEncodeValue(mSessionId));
        body.append("&contacts=");
        JSONArray contact = new JSONArray();
        // Each contact becomes an object with "phone" and "dn" keys. An empty list yields "[]", so
        // the request is still sent, with an empty array.
        for (MoContactModel model : mContactList) {
            JSONObject contactObj = new JSONObject();
            try {
                contactObj.put("phone", model.getPhone());
                contactObj.put("dn", model.getDn());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contact.put(contactObj);
        }
        // Form-encoded so that '+' and '&' in phones or names survive
        body.append(Utility.getURLEncodeValue(contact.toString()));

        // The session id is kept out of the log
        Logger.d(TAG, "contacts==" + contact.length());
        // The bytes use the platform default charset.
        return new ByteArrayEntity(new String(body).getBytes());
    }
}
