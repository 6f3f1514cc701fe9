/*
 * Turns a JSON reply body into MoSimpleResInfo with Gson. Empty content and malformed JSON both
 * return null, so callers treat both as a parse failure.
 */
package com.peldatro.moran.processor;

import android.text.TextUtils;

import com.peldatro.moran.processor.model.MoSimpleResInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 简单结果信息解析器
 *
 */
public class MoSimpleResInfoParser extends AbstractMoDataParser<MoSimpleResInfo> {

	@Override
	public MoSimpleResInfo parse(String content) 
	{
		MoSimpleResInfo info = null;
		if(TextUtils.isEmpty(content))
			return info;
		Gson gson = new Gson();
		try {
			info = gson.fromJson(content, MoSimpleResInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		return info;
	}

}
