/*
 * Full-screen pager over a list of picture URLs passed in the intent, opened at a chosen index.
 * initData reads the list and index, and initView builds the pager, keeps the "n/total" title in
 * step with the selected page and wires a tap-to-close gesture into each page. Each page loads its
 * image through the shared mImageLoader, which onDestroy stops and clears.
 */
package com.peldatro.moran.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.peldatro.moran.R;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;

import java.util.ArrayList;

public class DetailPictureViewActivity extends BaseActivity {
	public static final String INTENT_EXTRA_PIC_ARRAY = "pic_array";
	public static final String INTENT_EXTRA_INDEX = "index";
	private static final int DEFAULT_PIC_INDEX = 0;
	private static final int INVALID_PIC_INDEX = -1;

	private ViewPager mViewPager;
	private PicturePagerAdapter mAdapter;
	/**
	 * Stays -1 when the list was missing or empty; otherwise holds the page shown, updated on
	 * every page change.
	 */
	private int mCurrentPicIndex = INVALID_PIC_INDEX;
	private int mTotalPicSize = 0;
	private View.OnTouchListener mTouchListener;
	private GestureDetector mGestureDetector;
	private ImageLoader mImageLoader;
	private ArrayList<String> mPicUrlList = new ArrayList<String>();

	@Override
	protected int getLayoutViewResID() {
		return R.layout.detail_pic_view;
	}

	@Override
	protected int getTitleResID() {
		return R.string.app_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_pic_view);
		initData();
		mImageLoader = new ImageLoader(this, R.drawable.default_image);
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		mPicUrlList = intent.getStringArrayListExtra(INTENT_EXTRA_PIC_ARRAY);
		// finish() does not end onCreate, so initView still runs with a null or empty list; the
		// adapter's getCount then returns 0 and the title reads "0/0".
		if (mPicUrlList == null || mPicUrlList.isEmpty()) {
			finish();
		} else {
			mTotalPicSize = mPicUrlList.size();
			// With no index extra the viewer opens at the first picture.
			mCurrentPicIndex = intent.getIntExtra(INTENT_EXTRA_INDEX,
					DEFAULT_PIC_INDEX);
		}
	}

	private void initView() {
		mAdapter = new PicturePagerAdapter(mPicUrlList);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// Two pages on each side of the current one are kept built, so their images stay loaded
		// while swiping nearby.
		mViewPager.setOffscreenPageLimit(2);
		if (mCurrentPicIndex != INVALID_PIC_INDEX) {
			mViewPager.setCurrentItem(mCurrentPicIndex);
		}
		refreshTitle();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentPicIndex = position;
				refreshTitle();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// a single tap anywhere on a picture closes the viewer
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						finish();
						return true;
					}

					// Returning true on the down event makes onTouch report the gesture as
					// handled, so the view keeps getting the events that follow and onSingleTapUp
					// can fire.
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}
				});

		mTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
	}

	private void refreshTitle() {
		// The index is 0-based, so page 2 of a 5-picture list shows "3/5".
		setBarTitle(createTitle(mCurrentPicIndex + 1, mTotalPicSize));
	}

	private String createTitle(int currentIndex, int totalIndex) {
		return new StringBuilder(String.valueOf(currentIndex)).append("/")
				.append(totalIndex).toString();
	}

	@Override
	protected void onDestroy() {
		if (mImageLoader != null) {
			// Stops this activity's loader queue and drops the reference once the viewer is
			// destroyed.
			mImageLoader.stopProcessingQueue();
			mImageLoader = null;
		}
		super.onDestroy();
	}

	private class PicturePagerAdapter extends PagerAdapter {
		private ArrayList<String> mUrlList;

		public PicturePagerAdapter(ArrayList<String> list) {
			mUrlList = list;
		}

		@Override
		public int getCount() {
			// A null list, left by initData when the extra is missing, gives zero pages.
			return mUrlList == null ? 0 : mUrlList.size();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// One page is built per position, and its image, loading view and error view are all
			// kept in this one page view.
			final View itemView = getLayoutInflater().inflate(
					R.layout.detail_pic_view_item, null);
			final ImageView image = (ImageView) itemView
					.findViewById(R.id.imageView);

			final View loading = itemView
					.findViewById(R.id.detail_pager_loading);
			final View error = itemView.findViewById(R.id.error_view);
			mImageLoader.get(mUrlList.get(position), new com.android.volley.toolbox.ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// On failure the page shows its error view on white instead of the spinner.
					loading.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
					itemView.setBackgroundColor(Color.WHITE);
				}

				@Override
				public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
					error.setVisibility(View.GONE);
					itemView.setBackgroundColor(Color.BLACK);
					image.setTag(null);
					// Volley can first call back at once with a null bitmap while the image
					// downloads, so the placeholder and the loading view stay until a real bitmap
					// arrives.
					if (response.getBitmap() != null) {
						loading.setVisibility(View.GONE);
						image.setImageBitmap(response.getBitmap());
					}
				}
			});
			// The page view itself is returned as the key for this position, which
			// isViewFromObject matches by identity and destroyItem removes.
			container.addView(itemView, 0);
			// Each page gets the shared listener so a single tap on any picture closes the viewer.
			itemView.setOnTouchListener(mTouchListener);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
