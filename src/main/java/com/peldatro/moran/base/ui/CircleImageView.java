/*
 * Draws the image clipped to a circle: onDraw renders the normal ImageView content into an
 * offscreen ARGB_4444 bitmap whose canvas is clipped to a circle, over a white fill, then copies
 * that bitmap onto the real canvas. The bitmap, its canvas and the circle path are created on the
 * first draw from the measured size and reused on later draws.
 */
package com.peldatro.moran.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldatro.moran.base.debug.Logger;

public class CircleImageView extends ImageView {

	private static final String TAG = "CircleImageView";

	private PaintFlagsDrawFilter mFilter;
	private Paint mPaint;
	private Path mPath;
	private Bitmap mCachedBitmap;
	private Canvas mCachedCanvas;

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public void init() {
		mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas cns) {
		float h = getMeasuredHeight();
		float w = getMeasuredWidth();
		// The size is fixed at the first draw, and later size changes do not rebuild the bitmap or
		// the path.
		if (mCachedBitmap == null) {
			mCachedBitmap = Bitmap.createBitmap((int) w, (int) h,
					Bitmap.Config.ARGB_4444);
			mCachedCanvas = new Canvas(mCachedBitmap);
			Logger.d("View", "w=" + w + ",h=" + h);
		}
		if (mPath == null) {
			mPath = new Path();
			// The circle is centred in the view with half the shorter side as radius; a 100×60
			// view gives centre (50,30), radius 30.
			mPath.addCircle(w / 2.0f, h / 2.0f,
					(float) Math.min(w / 2.0f, h / 2.0), Path.Direction.CCW);
			mPath.close();
		}
		// Restoring to this count after drawing removes the circle clip from the reused canvas.
		int saveCount = mCachedCanvas.getSaveCount();
		mCachedCanvas.save();
		mCachedCanvas.setDrawFilter(mFilter);
		mCachedCanvas.clipPath(mPath, Region.Op.REPLACE);
		mCachedCanvas.setDrawFilter(mFilter);
		// Only the area inside the circle is painted white; the bitmap outside it is not touched.
		mCachedCanvas.drawColor(Color.WHITE);

		super.onDraw(mCachedCanvas);

		mCachedCanvas.restoreToCount(saveCount);
		cns.drawBitmap(mCachedBitmap, 0, 0, mPaint);

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Logger.i(TAG, "####finalize####");
		// Frees the bitmap's pixels when the view is garbage collected.
		if (mCachedBitmap != null) {
			mCachedBitmap.recycle();
			mCachedBitmap = null;
		}
	}
}
