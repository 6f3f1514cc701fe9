/*
 * Converts the JSON text of a dated-user response into a MoDatedUserListOutputInfo with Gson.
 * Empty input and malformed JSON both return null, and MoGetDatedUserListProcessor reports that
 * null as a parse error.
 */
package com.peldatro.moran.processor.userinfo.dated;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoDatedUserListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 我约会过的人的列表json解析
 */
public class MoGetDatedUserListParser extends AbstractMoDataParser<MoDatedUserListOutputInfo> {

    @Override
    public MoDatedUserListOutputInfo parse(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        
        Gson gson = new Gson();
        try {
            // Well-formed JSON that lacks some fields still yields an object, with those fields
            // left at Gson's defaults.
            return gson.fromJson(src, MoDatedUserListOutputInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
    
}
