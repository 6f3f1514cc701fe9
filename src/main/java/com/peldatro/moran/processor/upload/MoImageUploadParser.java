/*
 * Turns the server's JSON reply to an image upload into a MoImageUploadOutputInfo with Gson. It
 * returns null for empty input or malformed JSON so that the processor can report a parse error.
 */
package com.peldatro.moran.processor.upload;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoImageUploadOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 处理上传图片解析类
 */
public class MoImageUploadParser extends
		AbstractMoDataParser<MoImageUploadOutputInfo> {
	@Override
	public MoImageUploadOutputInfo parse(String data) {
		MoImageUploadOutputInfo outputInfo = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			// Gson also returns null when the reply is the literal JSON null.
			outputInfo = gson.fromJson(data, MoImageUploadOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		return outputInfo;
	}
}
