/*
 * Slider action that logs an analytics event and then opens GotoAdvertisement, the in-app web page
 * screen.
 */
package com.peldatro.moran.activity.dinnerlist.slider;

import android.content.Context;
import android.content.Intent;

import com.peldatro.moran.base.sliderview.SliderInfo;
import com.peldatro.moran.base.util.UmengUtil;

public class CreateDatingSlider extends SliderInfo {

	@Override
	public void doAction(Context context) {
	    UmengUtil.addAnalyticsEvent(context, 6);
		Intent intent = new Intent(context, GotoAdvertisement.class);
		context.startActivity(intent);
	}

}
