package com.peldatro.moran.base.util;

import com.peldatro.moran.base.debug.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the JSON replies of the net tasks.
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	private JsonUtils() {
	}

	/**
	 * Reads the whole response body as UTF-8 text. Returns null when there is no body or it
	 * cannot be read; the parsers treat that as a parse error.
	 */
	public static String parseHttpResponse2String(HttpResponse response) {
		if (response == null) {
			return null;
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			Logger.w(TAG, "read response body failed: " + e);
			return null;
		}
	}
}
