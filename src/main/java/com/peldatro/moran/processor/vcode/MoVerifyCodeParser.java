/*
 * Turns a JSON response body into a MoVerifyCode using Gson. It returns null for a null or empty
 * body, and also returns null when Gson throws JsonSyntaxException on malformed input.
 */
package com.peldatro.moran.processor.vcode;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoVerifyCode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 验证码数据解析器
 */
public class MoVerifyCodeParser extends AbstractMoDataParser<MoVerifyCode> {

    @Override
    public MoVerifyCode parse(String content) {
        MoVerifyCode model = null;
        // TextUtils.isEmpty covers both null and "", so Gson only sees non-empty text.
        if (TextUtils.isEmpty(content)) {
            model = null;
        } else {
            Gson gson = new Gson();
            try {
                model = gson.fromJson(content, MoVerifyCode.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return model;
    }
}
