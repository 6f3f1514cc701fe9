/*
 * Turns a JSON response body into a MoPersonListOutputInfo using Gson. It returns null when the
 * body is null or empty, or when Gson throws JsonSyntaxException, and both list processors treat
 * null as a parse failure.
 */
package com.peldatro.moran.processor.userinfo.userlist;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoPersonListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 获取人员列表网络的数据模型解析器
 */
public class MoGetPersonListParser extends AbstractMoDataParser<MoPersonListOutputInfo> {

    @Override
    public MoPersonListOutputInfo parse(String content) {
        MoPersonListOutputInfo model = null;
        // TextUtils.isEmpty is true for both null and "", so neither value reaches Gson.
        if (TextUtils.isEmpty(content)) {
            model = null;
        } else {
            Gson gson = new Gson();
            try {
                model = gson.fromJson(content, MoPersonListOutputInfo.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return model;
    }
}
