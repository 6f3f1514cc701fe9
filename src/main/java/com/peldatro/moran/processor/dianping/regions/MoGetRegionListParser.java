/*
 * Turns the JSON text of a region list response into a MoGetRegionListOutputInfo with Gson,
 * returning null for null or empty text and for malformed JSON, which the processor reports as a
 * parse error.
 */
package com.peldatro.moran.processor.dianping.regions;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoGetRegionListOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Parses the district and region list.
 */
public class MoGetRegionListParser extends AbstractMoDataParser<MoGetRegionListOutputInfo> {

	@Override
	public MoGetRegionListOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			return gson.fromJson(content, MoGetRegionListOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
