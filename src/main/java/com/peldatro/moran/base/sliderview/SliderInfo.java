package com.peldatro.moran.base.sliderview;

import android.content.Context;

/**
 * One banner of a SliderView: the image and text SliderViewAdapter shows, and what a tap on it
 * does.
 */
public abstract class SliderInfo {

	private String mName;

	private int mImageId;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getImageId() {
		return mImageId;
	}

	public void setImageId(int imageId) {
		mImageId = imageId;
	}

	/**
	 * Called by SliderViewAdapter when the banner is tapped.
	 */
	public abstract void doAction(Context context);
}
