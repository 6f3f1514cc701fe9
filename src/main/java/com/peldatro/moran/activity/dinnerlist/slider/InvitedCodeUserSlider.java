package com.peldatro.moran.activity.dinnerlist.slider;

import android.content.Context;

import com.peldatro.moran.base.sliderview.SliderInfo;

/**
 * Slider entry whose tap does nothing: doAction neither records an event nor navigates.
 */
public class InvitedCodeUserSlider extends SliderInfo {

	@Override
	public void doAction(Context context) {
	}

}
