/*
 * Turns the JSON text of a login or register response into a MoAccountResInfo with Gson, returning
 * null for null or empty text and for malformed JSON, which callers report as a parse error.
 */
package com.peldatro.moran.processor.login;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoAccountResInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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
		try {
			info = gson.fromJson(content, MoAccountResInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		return info;
	}

}
