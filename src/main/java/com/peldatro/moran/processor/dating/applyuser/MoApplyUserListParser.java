/*
 * Parses the applicant-list JSON reply into MoApplyUserListOutputInfo with a new Gson instance on
 * each call. Empty content and JSON syntax errors both return null, which the processor reports as
 * a local parse error.
 */
package com.peldatro.moran.processor.dating.applyuser;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoApplyUserListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 活动报名用户列表
 *
 */
public class MoApplyUserListParser extends AbstractMoDataParser<MoApplyUserListOutputInfo> {

    @Override
    public MoApplyUserListOutputInfo parse(String content) {
        MoApplyUserListOutputInfo info = null;
        if (TextUtils.isEmpty(content))
            return info;
        Gson gson = new Gson();
        try {
            info = gson.fromJson(content, MoApplyUserListOutputInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return info;
    }

}
