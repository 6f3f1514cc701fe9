/*
 * Converts another user's detail JSON into a MoOtherUserDetailInfo with Gson. Empty input or
 * malformed JSON returns null, which MoGetOtherUserInfoProcessor reports as a parse error.
 */
package com.peldatro.moran.processor.userinfo.getinfo;

import android.text.TextUtils;

import com.peldatro.moran.processor.AbstractMoDataParser;
import com.peldatro.moran.processor.model.MoOtherUserDetailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 获取其他用户信息解析
 */
public class MoGetOtherUserInfoParser extends AbstractMoDataParser<MoOtherUserDetailInfo> {
	 public MoGetOtherUserInfoParser() {
	    }

	    @Override
	    public MoOtherUserDetailInfo parse(String src) {
	        if (TextUtils.isEmpty(src)) {
	            return null;
	        }
	        
	        Gson gson = new Gson();
	        try {
	            // JSON with missing fields still parses, and those fields take Gson's default
	            // values.
	            return gson.fromJson(src, MoOtherUserDetailInfo.class);
	        } catch (JsonSyntaxException e) {
	            return null;
	        }
	    }
}
