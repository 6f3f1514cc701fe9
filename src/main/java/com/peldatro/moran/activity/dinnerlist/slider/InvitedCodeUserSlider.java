package com.peldatro.moran.activity.dinnerlist.slider;

import android.content.Context;
import android.content.Intent;

import com.peldatro.moran.activity.discovery.DiscoveryListActivity;
import com.peldatro.moran.base.sliderview.SliderInfo;

/**
 * Slider entry of users who registered with an invite code: opens the discovery of the users
 * with an invite code.
 */
public class InvitedCodeUserSlider extends SliderInfo {

	@Override
	public void doAction(Context context) {
		Intent intent = new Intent(context, DiscoveryListActivity.class);
		intent.putExtra(DiscoveryListActivity.EXTRA_INVITED_CODE_FILTER, 1);
		context.startActivity(intent);
	}

}
