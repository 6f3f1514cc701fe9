package com.peldatro.moran.processor.userinfo.overview;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoUserOverviewOutputInfo;
import com.google.gson.Gson;

public class MoGetOverviewUserInfoParser extends AbstractMoDataParser<MoUserOverviewOutputInfo> {

	@Override
	public MoUserOverviewOutputInfo parse(String content) {
		MoUserOverviewOutputInfo resInfo = null;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();

			resInfo = gson.fromJson(content, MoUserOverviewOutputInfo.class);
		}

		return resInfo;
	}
}
