/*
 * Turns the JSON text of a people search response into a MoDiscoveryPersonOutputInfo with Gson,
 * returning null for null or empty text and for malformed JSON, reported upstream as a parse
 * error.
 */
package com.peldatro.moran.processor.discovery.person;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoDiscoveryPersonOutputInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MoDiscoveryPersonParser extends AbstractMoDataParser<MoDiscoveryPersonOutputInfo> {

	@Override
	public MoDiscoveryPersonOutputInfo parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Gson gson = new Gson();
		try {
			return gson.fromJson(content, MoDiscoveryPersonOutputInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
