/*
 * Turns the JSON text of a place search response into a MoFindBusinessOutputInfo with Gson,
 * returning null for null or empty text and for text Gson rejects as malformed, which the
 * processor reports as a parse error.
 */
package com.peldatro.moran.processor.dianping.findbusinesses;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoFindBusinessOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Parses the answer of a place search.
 */
public class MoFindBusinessParser extends AbstractMoDataParser<MoFindBusinessOutputInfo> {

	@Override
	public MoFindBusinessOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			return gson.fromJson(content, MoFindBusinessOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
