/*
 * Converts the JSON text of a follow-list response into a MoFollowListOutputInfo with Gson. It
 * returns null for empty text or malformed JSON, and MoGetFollowListProcessor turns that null into
 * a parse-error callback.
 */
package com.peldatro.moran.processor.userinfo.follow;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoFollowListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 获取我关注的人群json数据解析
 */
public class MoGetFollowListParser extends AbstractMoDataParser<MoFollowListOutputInfo> {

    /**
     * The parser holds no state, and each parse call creates its own Gson instance.
     */
    public MoGetFollowListParser() {
    }

    @Override
    public MoFollowListOutputInfo parse(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        
        Gson gson = new Gson();
        try {
            return gson.fromJson(src, MoFollowListOutputInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
    
}
