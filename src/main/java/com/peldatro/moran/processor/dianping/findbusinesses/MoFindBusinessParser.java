package com.peldatro.moran.processor.dianping.findbusinesses;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoFindBusinessOutputInfo;
import com.google.gson.Gson;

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
		return gson.fromJson(content, MoFindBusinessOutputInfo.class);
	}
}
