/*
 * Wraps a ViewPager and a row of dot indicators, found by id after inflation, and advances pages
 * every 2300 ms by posting a Runnable that reposts itself on a Handler. The adapter adds one wrap
 * page on each side of the banners, and when scrolling settles on one of them the pager jumps
 * without animation to the matching real page, so paging loops without end. Each page selection
 * updates the dots and reports the real banner index to an optional listener. setAdapter works
 * only after onFinishInflate has found the pager, and after finish() or detach the handler is gone
 * and sliding cannot restart.
 */
package com.peldatro.moran.base.sliderview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldatro.moran.R;

public class SliderView extends FrameLayout implements ViewPager.OnPageChangeListener {

	private LinearLayout mDotLayout;
	private ViewPager mViewPager;
	private SliderViewAdapter mAdapter;
	private static final int PERIODTIME = 2300;
	private Handler handler = new Handler();
	private int mCurrentItem = 0;

	private static boolean IS_AUTO_RUN = true;
	private Context mContext;

	/**
	 * Advances one page and schedules itself again, so once posted it keeps running until
	 * removeCallbacks drops it.
	 */
	private Runnable mSlidingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mViewPager != null) {
				int currItem = mViewPager.getCurrentItem();
				// From the last real page (index size) this moves to size+1, the copy of the first
				// banner; onPageScrollStateChanged then snaps back to page 1.
				mViewPager.setCurrentItem(++currItem);
				if (handler != null) {
					handler.postDelayed(mSlidingRunnable, PERIODTIME);
				}
			}

		}
	};

	private SliderChangedListener mSliderChangedListener;

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SliderView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mViewPager = (ViewPager) findViewById(R.id.slider_view);
		mDotLayout = (LinearLayout) findViewById(R.id.slider_positon_dots);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchRet = super.dispatchTouchEvent(ev);

		// When a child consumed the event, every ancestor up the chain is asked not to intercept,
		// so enclosing scrolling containers do not take over the swipe.
		if (dispatchRet) {
			// 请求parent不要拦截event
			ViewParent parent = getParent();
			while (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
				parent = parent.getParent();
			}
		}

		// Any action but ACTION_UP, including ACTION_CANCEL, removes the pending advance; only
		// lifting the finger re-arms it, 2300 ms later.
		if (IS_AUTO_RUN) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				startSliding();
			} else {
				stopSliding();
			}
		}
		return dispatchRet;
	}

	/**
	 * Before the adapter is set, with zero or one banner, or after detach or finish (the handler
	 * is null) nothing is posted.
	 */
	public void startSliding() {
		if (mAdapter != null && mAdapter.getBannerListSize() > 1 && handler != null) {
			handler.postDelayed(mSlidingRunnable, PERIODTIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// With the handler null, later startSliding calls do nothing; with the pager null, the
		// Runnable body and onPageScrollStateChanged return early.
		if (handler != null) {
			handler.removeCallbacks(mSlidingRunnable);
			handler = null;
		}
		mViewPager = null;
		super.onDetachedFromWindow();
	}

	public void stopSliding() {
		if (handler != null) {
			handler.removeCallbacks(mSlidingRunnable);
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.mCurrentItem = position;
		// Requires the adapter to be set. With three banners, pages 0..4 map to 2,0,1,2,0.
		int realPosition = mAdapter.getRealPosition(mCurrentItem);
		if (mDotLayout != null) {
			for (int i = 0; i < mDotLayout.getChildCount(); i++) {
				if (realPosition == i) {
					mDotLayout.getChildAt(realPosition).setSelected(true);
				} else {
					mDotLayout.getChildAt(i).setSelected(false);
				}
			}
		}

		if (mSliderChangedListener != null) {
			mSliderChangedListener.onSliderSelected(realPosition);
		}
	}

	public SliderChangedListener getSliderChangedListener() {
		return mSliderChangedListener;
	}

	public void setSliderChangedListener(SliderChangedListener sliderChangedListener) {
		this.mSliderChangedListener = sliderChangedListener;
	}

	public interface SliderChangedListener {
		public void onSliderSelected(int index);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {

			if (mViewPager == null || mAdapter == null) {
				return;
			}
			int size = mAdapter.getBannerListSize();
			// With three banners, settling on page 0 (copy of the last) jumps to 3, and settling
			// on 4 jumps to 1.
			if (mCurrentItem == 0) {
				mCurrentItem = size;
			}

			if (mCurrentItem == size + 1) {
				mCurrentItem = 1;
			}

			mViewPager.setCurrentItem(mCurrentItem, false);
		}
	}

	public void setAdapter(SliderViewAdapter adapter) {
		if (adapter != null && mViewPager != null) {
			this.mAdapter = adapter;
			mAdapter.registerDotListener(mDotListener);
			mViewPager.setOffscreenPageLimit(5);
			mViewPager.setAdapter(adapter);
			// Page 1 is the first real banner, because page 0 is the wrap copy of the last.
			mCurrentItem = 1;
			mViewPager.setCurrentItem(mCurrentItem, false);
			initDotSize();
			// This also reaches mDotListener, so the dots are built a second time.
			mAdapter.notifyDataSetChanged();
			if (IS_AUTO_RUN) {
				startSliding();
			}
		}
	}

	/**
	 * Registered in setAdapter and unregistered in finish(), so the adapter's data changes rebuild
	 * the dots.
	 */
	private SliderViewAdapter.DotListener mDotListener = new SliderViewAdapter.DotListener() {

		@Override
		public void notifyDotSize() {
			initDotSize();
		}
	};

	private void initDotSize() {
		// With zero or one banner no dots are drawn and existing ones are kept; otherwise the old
		// dots are cleared first so repeated calls do not stack them.
		if (mAdapter.getBannerListSize() > 1 && mDotLayout != null) {
			mDotLayout.removeAllViews();
			for (int i = 0; i < mAdapter.getBannerListSize(); i++) {
				ImageView ib = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.menu_selection_right_offset);
				ib.setImageResource(R.drawable.scrollindex);
				mDotLayout.addView(ib, lp);
			}
			mDotLayout.getChildAt(mAdapter.getRealPosition(mCurrentItem)).setSelected(true);
		}
	}

	/**
	 * Stops sliding for good, since startSliding needs a non-null handler.
	 */
	public void finish() {
		if (handler != null) {
			handler.removeCallbacks(mSlidingRunnable);
			handler = null;
		}
		if (mAdapter != null && mDotListener != null) {
			mAdapter.unRegisterDotListener(mDotListener);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Showing this view also shows its parent; hiding it leaves the parent as it is.
		if (visibility == View.VISIBLE && getParent() != null) {
			((View) getParent()).setVisibility(visibility);
		}
	}
}
