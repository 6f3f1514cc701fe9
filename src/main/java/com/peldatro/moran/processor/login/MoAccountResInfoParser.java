package com.peldatro.moran.processor.login;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoAccountResInfo;
import com.google.gson.Gson;

/**
 * Parses the account answer shared by login and register.
 */
public class MoAccountResInfoParser extends AbstractMoDataParser<MoAccountResInfo> {

	@Override
	public MoAccountResInfo parse(String content) {
		MoAccountResInfo info = null;
		if (TextUtils.isEmpty(content)) {
			return info;
		}
		Gson gson = new Gson();
		info = gson.fromJson(content, MoAccountResInfo.class);
		return info;
	}

}
