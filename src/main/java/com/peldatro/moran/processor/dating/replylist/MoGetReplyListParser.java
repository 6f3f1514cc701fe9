/*
 * Turns the reply-list response text into a MoDatingReplyListOutputInfo with Gson. Null or empty
 * text, and JSON that Gson rejects with a JsonSyntaxException, both give null, which
 * MoGetReplyListProcessor reports as a parse error.
 */
package com.peldatro.moran.processor.dating.replylist;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoDatingReplyListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoGetReplyListParser extends AbstractMoDataParser<MoDatingReplyListOutputInfo> {

	@Override
	public MoDatingReplyListOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			return gson.fromJson(content, MoDatingReplyListOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
