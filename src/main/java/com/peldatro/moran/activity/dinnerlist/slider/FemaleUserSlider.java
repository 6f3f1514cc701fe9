/*
 * Slider action that logs analytics event 5 and then opens PickRestaurantActivity; MaleUserSlider
 * does exactly the same, including the same event number.
 */
package com.peldatro.moran.activity.dinnerlist.slider;

import android.content.Context;
import android.content.Intent;

import com.peldatro.moran.activity.dinnerlist.create.PickRestaurantActivity;
import com.peldatro.moran.base.sliderview.SliderInfo;
import com.peldatro.moran.base.util.UmengUtil;

public class FemaleUserSlider extends SliderInfo {

	@Override
	public void doAction(Context context) {
	    UmengUtil.addAnalyticsEvent(context, 5);
		Intent intent = new Intent(context, PickRestaurantActivity.class);
		context.startActivity(intent);
	}

}
