/*
 * Slider action that logs analytics event 5 and then starts PickRestaurantActivity from the given
 * context, the same behavior as FemaleUserSlider.
 */
package com.peldatro.moran.activity.dinnerlist.slider;

import android.content.Context;
import android.content.Intent;

import com.peldatro.moran.activity.dinnerlist.create.PickRestaurantActivity;
import com.peldatro.moran.base.sliderview.SliderInfo;
import com.peldatro.moran.base.util.UmengUtil;

public class MaleUserSlider extends SliderInfo {

	@Override
	public void doAction(Context context) {
	    UmengUtil.addAnalyticsEvent(context, 5);
		Intent intent = new Intent(context, PickRestaurantActivity.class);
		context.startActivity(intent);
	}

}
