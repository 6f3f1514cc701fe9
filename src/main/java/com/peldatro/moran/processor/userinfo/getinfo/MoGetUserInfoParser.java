/*
 * Converts the current user's detail JSON into a MoUserDetailInfo with Gson. Empty text or
 * malformed JSON gives null, which MoGetUserInfoProcessor reports as a parse error.
 */
package com.peldatro.moran.processor.userinfo.getinfo;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoUserDetailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 获取用户信息解析
 */
public class MoGetUserInfoParser extends AbstractMoDataParser<MoUserDetailInfo> {
    public MoGetUserInfoParser() {
    }

    @Override
    public MoUserDetailInfo parse(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        
        Gson gson = new Gson();
        try {
            return gson.fromJson(src, MoUserDetailInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
    
}
