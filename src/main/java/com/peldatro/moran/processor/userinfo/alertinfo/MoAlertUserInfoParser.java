/*
 * Turns the server's JSON reply to a profile edit into a MoAlertUserInfoOutputInfo with Gson. It
 * returns null for empty input or malformed JSON so that the processor can report a parse error.
 */
package com.peldatro.moran.processor.userinfo.alertinfo;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoAlertUserInfoOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 修改用户信息解析类
 */
public class MoAlertUserInfoParser extends
		AbstractMoDataParser<MoAlertUserInfoOutputInfo> {
	@Override
	public MoAlertUserInfoOutputInfo parse(String data) {
		MoAlertUserInfoOutputInfo outputInfo = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			// Gson also returns null when the reply is the literal JSON null.
			outputInfo = gson.fromJson(data, MoAlertUserInfoOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		return outputInfo;
	}
}
