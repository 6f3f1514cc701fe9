/*
 * Turns a response body into a MoUserCommentsOutputInfo with Gson, and returns null for a null or
 * empty body and for malformed JSON.
 */
package com.peldatro.moran.processor.userinfo.comment;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoUserCommentsOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoGetUserCommentParser extends AbstractMoDataParser<MoUserCommentsOutputInfo> {

    @Override
    public MoUserCommentsOutputInfo parse(String contents) {
        MoUserCommentsOutputInfo resInfo = null;
        if (TextUtils.isEmpty(contents)) {
            return resInfo;
        }
        Gson gson = new Gson();
        try {
            // Only JsonSyntaxException is caught, so any other exception thrown by Gson reaches
            // the caller.
            resInfo = gson.fromJson(contents, MoUserCommentsOutputInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return resInfo;
    }
}
