package com.peldatro.moran.processor.userinfo.permission;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoCheckChatPermissionOutputInfo;
import com.google.gson.Gson;

public class MoCheckChatParser extends AbstractMoDataParser<MoCheckChatPermissionOutputInfo> {

	@Override
	public MoCheckChatPermissionOutputInfo parse(String content) {
		MoCheckChatPermissionOutputInfo resInfo = null;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();

			resInfo = gson.fromJson(content, MoCheckChatPermissionOutputInfo.class);
		}

		return resInfo;
	}

}
