/*
 * Feeds a banner list to a ViewPager with one extra page on each side: the page count is the list
 * size plus two, and getRealPosition maps a pager index to a list index. Each page is inflated
 * fresh, tagged with its SliderInfo and bound to its image and name, and a tap runs that item's
 * action. notifyDataSetChanged also calls every registered DotListener, which SliderView uses to
 * rebuild its dots. Pager state saving and restoring do nothing.
 */
package com.peldatro.moran.base.sliderview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.debug.Logger;

import java.util.ArrayList;
import java.util.List;

public class SliderViewAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * Replaced by the constructor's list, which may be null; getCount and getBannerListSize treat
	 * null as empty.
	 */
	private List<SliderInfo> mBannerList = new ArrayList<SliderInfo>();

	private final static boolean DEBUG = true;
	private final static String TAG = "SliderViewAdapter";
	private final Context mContext;
	private List<DotListener> mDotListeners = new ArrayList<DotListener>();

	public SliderViewAdapter(Context context, List<SliderInfo> list) {
		mContext = context;
		mBannerList = list;
	}

	private View newImageView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.slider_item, null);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * With three banners: 0 maps to 2 (wrap copy of the last), 4 maps to 0 (wrap copy of the
	 * first), and 2 maps to 1.
	 */
	public int getRealPosition(int position) {
		final int size = getBannerListSize();
		if (position == 0) {
			return size - 1;
		} else if (position == size + 1) {
			return 0;
		} else {
			return position - 1;
		}
	}

	private void initImageView(View view, int position) {
		position = getRealPosition(position);
		final SliderInfo sliderInfo = mBannerList.get(position);
		view.setTag(sliderInfo);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
		imageView.setImageResource(sliderInfo.getImageId());
		TextView textView = (TextView) view.findViewById(R.id.item_text);
		textView.setText(sliderInfo.getName());
	}

	@Override
	public int getCount() {
		// An empty or null list yields no pages at all, so no wrap copies either.
		return (mBannerList == null || mBannerList.size() == 0) ? 0 : (mBannerList.size() + 2);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// No view recycling: each page, including the two wrap copies, gets its own inflated view.
		View view = newImageView();
		initImageView(view, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		final View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
		// the pages follow list changes.
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(View container) {
		// do nothing
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// do nothing
	}

	@Override
	public Parcelable saveState() {
		// do nothing
		return null;
	}

	@Override
	public void startUpdate(View container) {
		// do nothing
	}

	public int getBannerListSize() {
		return (mBannerList == null ? 0 : mBannerList.size());
	}

	@Override
	public void onClick(View v) {
		if (getBannerListSize() != 0) {
			final Object tag = v.getTag();
			if (!(tag instanceof SliderInfo)) {
				Log.e(TAG, "*** Oops, slider click with nothing!");
			}

			final SliderInfo sliderInfo = (SliderInfo) tag;
			
			// The SliderInfo stored as the view's tag by initImageView decides which action the
			// tapped page runs.
			Logger.d(TAG, "BannerOnClickListener bannerInfo = " + sliderInfo);
			sliderInfo.doAction(mContext);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The pager is told first through super, then the dot listeners rebuild against the new
		// size.
		if (mDotListeners != null && mDotListeners.size() > 0) {

			for (DotListener listener : mDotListeners) {
				listener.notifyDotSize();
			}
		}
	}

	/**
	 * Listeners are kept in a list, so the same one can be added twice; removeAll drops every
	 * copy, remove only the first.
	 */
	public void registerDotListeners(List<DotListener> listeners) {

		if (listeners != null && listeners.size() > 0) {
			mDotListeners.addAll(listeners);
		}
	}

	public void registerDotListener(DotListener listener) {
		if (listener != null) {
			mDotListeners.add(listener);
		}
	}

	public void unRegisterDotListeners(List<DotListener> listeners) {

		if (listeners != null && listeners.size() > 0) {
			mDotListeners.removeAll(listeners);
		}
	}

	public void unRegisterDotListener(DotListener listener) {
		if (listener != null) {
			mDotListeners.remove(listener);
		}
	}

	public interface DotListener {
		public void notifyDotSize();
	}
}
