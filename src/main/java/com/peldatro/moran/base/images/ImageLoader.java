package com.peldatro.moran.base.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's image loader: a Volley ImageLoader on one request queue shared by all loaders, with
 * an in-memory bitmap cache (Volley's disk cache sits behind it). Images load in the background;
 * results are delivered on the main thread, where get must be called.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	private static final String TAG = "ImageLoader";

	private static RequestQueue sQueue;
	private static Context sQueueContext;
	private static BitmapCache sCache;

	private final RequestQueue mQueue;
	private final int mPlaceHolderResId;

	/** The load bound to each view, so a recycled list row drops the load of its old image. */
	private final Map<ImageView, ImageContainer> mViewLoads = new WeakHashMap<ImageView, ImageContainer>();

	/**
	 * @param activity
	 *            any screen; only its application context is kept
	 * @param placeHolderResId
	 *            drawable shown while loading, for an empty URL and when loading fails
	 */
	public ImageLoader(FragmentActivity activity, int placeHolderResId) {
		this(getQueue(activity.getApplicationContext()), placeHolderResId);
	}

	private ImageLoader(RequestQueue queue, int placeHolderResId) {
		super(queue, getCache());
		mQueue = queue;
		mPlaceHolderResId = placeHolderResId;
	}

	/**
	 * Loads the image at url into the view, showing the placeholder until it arrives. A null or
	 * empty url shows the placeholder only.
	 */
	public void get(String url, final ImageView view) {
		ImageContainer old = mViewLoads.remove(view);
		if (old != null) {
			old.cancelRequest();
		}
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(mPlaceHolderResId);
			return;
		}
		ImageContainer container = get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (isImmediate) {
					view.setImageResource(mPlaceHolderResId);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.LOGD(TAG, "load failed: " + error);
				view.setImageResource(mPlaceHolderResId);
			}
		});
		mViewLoads.put(view, container);
	}

	/**
	 * As Volley's get, except that a null or empty url makes no request: the listener gets the
	 * immediate empty response and then an error.
	 */
	@Override
	public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		if (TextUtils.isEmpty(requestUrl)) {
			ImageContainer container = new ImageContainer(null, requestUrl, null, listener);
			listener.onResponse(container, true);
			listener.onErrorResponse(new VolleyError("empty image url"));
			return container;
		}
		return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
	}

	/**
	 * Cancels this loader's pending loads, so no result reaches the views of a closed screen.
	 * The loader should not be used afterwards.
	 */
	public void stopProcessingQueue() {
		mQueue.cancelAll(this);
		mViewLoads.clear();
	}

	@Override
	protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType, String cacheKey) {
		Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight,
				scaleType, cacheKey);
		// Tagged with its loader so stopProcessingQueue cancels only this loader's requests.
		request.setTag(this);
		return request;
	}

	/**
	 * One queue for the whole application; a new application context (a new process, or a new
	 * test application) gets a new queue.
	 */
	private static synchronized RequestQueue getQueue(Context appContext) {
		if (sQueue == null || sQueueContext != appContext) {
			if (sQueue != null) {
				sQueue.stop();
			}
			sQueue = Volley.newRequestQueue(appContext);
			sQueueContext = appContext;
		}
		return sQueue;
	}

	private static synchronized BitmapCache getCache() {
		if (sCache == null) {
			// An eighth of the heap, counted in kilobytes.
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			sCache = new BitmapCache(maxKb);
		}
		return sCache;
	}

	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

		BitmapCache(int maxSizeKb) {
			super(maxSizeKb);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return Math.max(1, bitmap.getByteCount() / 1024);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
