/*
 * Parses a response body into a MoContactUserListOutputInfo with Gson. Null or empty input and
 * malformed JSON both return null.
 */
package com.peldatro.moran.processor.userinfo.contact;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoGetSameContactsParser extends AbstractMoDataParser<MoContactUserListOutputInfo> {

    @Override
    public MoContactUserListOutputInfo parse(String contents) {
        MoContactUserListOutputInfo resInfo = null;
        if (TextUtils.isEmpty(contents)) {
            return resInfo;
        }
        Gson gson = new Gson();
        try {
            // Only JsonSyntaxException is caught here, so other Gson exceptions propagate to the
            // caller.
            resInfo = gson.fromJson(contents, MoContactUserListOutputInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return resInfo;
    }

}
