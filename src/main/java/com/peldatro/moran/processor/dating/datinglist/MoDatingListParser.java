/*
 * Turns a JSON response body into a MoDatingListOutputInfo with Gson. It returns null for null or
 * empty input and for text that Gson rejects as malformed, so callers treat null as a parse error.
 */
package com.peldatro.moran.processor.dating.datinglist;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoDatingListParser extends AbstractMoDataParser<MoDatingListOutputInfo> {

	@Override
	public MoDatingListOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		
		MoDatingListOutputInfo outputInfo = null;
		Gson gson = new Gson();
		try {
			outputInfo = gson.fromJson(content, MoDatingListOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}

		return outputInfo;
	}
}
