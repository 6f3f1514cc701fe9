/*
 * Turns the publish response text into a MoPublishDatingOutputInfo with Gson. Null or empty text,
 * and JSON that Gson rejects with a JsonSyntaxException, both give null, which
 * MoPublishDatingProcessor reports as a parse error.
 */
package com.peldatro.moran.processor.dating.publish;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoPublishDatingOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoPublishDatingParser extends AbstractMoDataParser<MoPublishDatingOutputInfo> {

	@Override
	public MoPublishDatingOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			return gson.fromJson(content, MoPublishDatingOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
