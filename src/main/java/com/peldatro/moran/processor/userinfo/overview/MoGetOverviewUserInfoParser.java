/*
 * Turns a response body into a MoUserOverviewOutputInfo with a new Gson instance on each call. It
 * returns null when the body is null or empty, when it is the JSON literal null, or when Gson
 * throws JsonSyntaxException; other exceptions pass to the caller.
 */
package com.peldatro.moran.processor.userinfo.overview;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoUserOverviewOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoGetOverviewUserInfoParser extends AbstractMoDataParser<MoUserOverviewOutputInfo> {

	@Override
	public MoUserOverviewOutputInfo parse(String content) {
		MoUserOverviewOutputInfo resInfo = null;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();

			try {
				resInfo = gson.fromJson(content, MoUserOverviewOutputInfo.class);
			} catch (JsonSyntaxException e) {
				return null;
			}
		}

		return resInfo;
	}
}
