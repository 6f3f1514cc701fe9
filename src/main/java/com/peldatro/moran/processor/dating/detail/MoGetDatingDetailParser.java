/*
 * Turns the JSON text of a dating-detail response into a MoDatingDetailOutputInfo with Gson. It
 * returns null both for null or empty input and for text Gson rejects as malformed, so callers see
 * a single null result for either kind of parse failure.
 */
package com.peldatro.moran.processor.dating.detail;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoDatingDetailOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoGetDatingDetailParser extends AbstractMoDataParser<MoDatingDetailOutputInfo> {

	@Override
	public MoDatingDetailOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		
		MoDatingDetailOutputInfo result = null;
		Gson gson = new Gson();
		try {
			result = gson.fromJson(content, MoDatingDetailOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		
		return result;
	}

}
