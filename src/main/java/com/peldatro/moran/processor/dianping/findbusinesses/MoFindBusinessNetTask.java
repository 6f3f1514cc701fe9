/*
 * Builds the POST request for a place search from one MoFindBusinessInputInfo: getURL appends the
 * common parameters to the fixed endpoint, onAddHeaders marks the body as a form, and getEntity
 * turns the query fields into that form body. The input object is held by reference and read only
 * when getEntity runs, so the body reflects its fields at that moment rather than at construction.
 */
package com.peldatro.moran.processor.dianping.findbusinesses;

import android.content.Context;
import android.text.TextUtils;

import com.peldatro.moran.CommonInfoProducer;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.net.AbstractMoPostRequestNetTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Searches places (restaurants, sights) in a city.
 */
public class MoFindBusinessNetTask extends AbstractMoPostRequestNetTask {
	private static final String TAG = "MoFindBusinessNetTask";
	private MoFindBusinessInputInfo mSearchInfo;

	public MoFindBusinessNetTask(Context context, MoFindBusinessInputInfo searchInfo) {
		super(context);
		mSearchInfo = searchInfo;
	}

	@Override
	protected AbstractNetTask.LaunchMode getLaunchMode() {
		return AbstractNetTask.LaunchMode.singlenew;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	protected String getURL() {
		String url = "http://app-server.example/api/dianping/find_businesses?";
		return CommonInfoProducer.getInstance(mContext).appendCommonParameter(url);
	}

	@Override
	protected void onAddHeaders(HttpUriRequest httpRequest) {
		httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		// Values are URL-encoded: the keyword is typed by the user. Region and keyword are sent
		// only when set.
		StringBuffer sb = new StringBuffer();
		// City and category are always written, in that order, so a query with only those two set
		// gives a body of just city=...&category=... with no trailing field.
		sb.append("city=");
		sb.append(Utility.getURLEncodeValue(mSearchInfo.getCity()));
		sb.append("&category=");
		sb.append(Utility.getURLEncodeValue(mSearchInfo.getCategory()));

		// TextUtils.isEmpty treats null and "" alike, so an empty region is left out rather than
		// sent as region= with no value; the keyword check below works the same way.
		if (!TextUtils.isEmpty(mSearchInfo.getRegion())) {
			sb.append("&region=");
			sb.append(Utility.getURLEncodeValue(mSearchInfo.getRegion()));
		}

		if (!TextUtils.isEmpty(mSearchInfo.getKeyword())) {
			sb.append("&keyword=");
			sb.append(Utility.getURLEncodeValue(mSearchInfo.getKeyword()));
		}

		Logger.d(TAG, "body==" + new String(sb));
		return new ByteArrayEntity(new String(sb).getBytes());
	}
}
