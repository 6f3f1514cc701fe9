/*
 * Turns a response body into a MoCheckChatPermissionOutputInfo with a new Gson instance on each
 * call. It returns null for null or empty content, for the JSON literal null, or on
 * JsonSyntaxException; other exceptions reach the caller.
 */
package com.peldatro.moran.processor.userinfo.permission;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoCheckChatPermissionOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoCheckChatParser extends AbstractMoDataParser<MoCheckChatPermissionOutputInfo> {

	@Override
	public MoCheckChatPermissionOutputInfo parse(String content) {
		MoCheckChatPermissionOutputInfo resInfo = null;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();

			try {
				resInfo = gson.fromJson(content, MoCheckChatPermissionOutputInfo.class);
			} catch (JsonSyntaxException e) {
				return null;
			}
		}

		return resInfo;
	}

}
