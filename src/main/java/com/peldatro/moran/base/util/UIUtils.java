package com.peldatro.moran.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.peldatro.moran.R;

import java.util.List;
import java.util.Map;

/**
 * Dialog helpers. Every helper may be called from any thread: the dialog is built and shown on
 * the main thread.
 */
public class UIUtils {

	/**
	 * Backgrounds of the tag chips, one per tag position. The screens index it by position, so
	 * it bounds how many tags a user can show.
	 */
	public static final int[] TAG_BACKGROUND_RESOURCE = {
			R.drawable.fav_color_1, R.drawable.fav_color_2, R.drawable.fav_color_3,
			R.drawable.fav_color_4, R.drawable.fav_color_5, R.drawable.fav_color_6,
			R.drawable.fav_color_7, R.drawable.fav_color_8, R.drawable.fav_color_9,
			R.drawable.fav_color_10 };

	private static final String OK = "确定";
	private static final String CANCEL = "取消";

	private UIUtils() {
	}

	/**
	 * Answer of a yes/no dialog: true for 确定, false for 取消.
	 */
	public interface IYesNoCallback {
		void onClicked(boolean yesOrNo);
	}

	/**
	 * Runs r now when on the main thread, otherwise posts it to the main thread.
	 */
	static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Shows a progress dialog that closes by itself after maxWaitMs (0 or less: never). The user
	 * cannot cancel it; an OnKeyListener set on the proxy may close it.
	 */
	public static DialogProxy showProgressDialog(Activity activity, String title, String msg,
			long maxWaitMs) {
		DialogProxy proxy = new DialogProxy(activity, title, msg);
		proxy.show(maxWaitMs);
		return proxy;
	}

	/**
	 * A one-button dialog; the listener (may be null) runs when 确定 is pressed.
	 */
	public static void showOkayDialog(final Activity activity,
			final DialogInterface.OnClickListener listener, final int titleResId,
			final int msgResId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle(titleResId)
						.setMessage(msgResId)
						.setCancelable(false)
						.setPositiveButton(OK, listener)
						.show();
			}
		});
	}

	/**
	 * A one-button dialog listing people: one line per row, the row's "nick" then its "number".
	 */
	public static void showOkayDialog(final Activity activity,
			final DialogInterface.OnClickListener listener, final String title,
			final List<Map<String, String>> rows) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				int size = rows == null ? 0 : rows.size();
				String[] items = new String[size];
				for (int i = 0; i < size; i++) {
					Map<String, String> row = rows.get(i);
					String nick = Utility.safeString(row.get("nick"));
					String number = Utility.safeString(row.get("number"));
					items[i] = nick + "  " + number;
				}
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setItems(items, null)
						.setCancelable(false)
						.setPositiveButton(OK, listener)
						.show();
			}
		});
	}

	/**
	 * A 确定 / 取消 dialog; the callback gets true for 确定 and false for 取消.
	 */
	public static void showYesNoDialog(final Activity activity, final IYesNoCallback callback,
			final String title, final String msg) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton(OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null) {
									callback.onClicked(true);
								}
							}
						})
						.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null) {
									callback.onClicked(false);
								}
							}
						})
						.show();
			}
		});
	}

	/**
	 * Handle of a progress dialog. Its methods may be called from any thread; isShowing answers
	 * at once, the dialog itself is touched on the main thread.
	 */
	public static class DialogProxy {
		private final Activity mActivity;
		private final String mTitle;
		private final String mMessage;
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());
		/** Built and used on the main thread only. */
		private ProgressDialog mDialog;
		private DialogInterface.OnKeyListener mKeyListener;
		/** Set once dismiss was asked for, so a show still waiting to run does nothing. */
		private volatile boolean mDismissed = false;
		private volatile boolean mShowing = false;

		private final Runnable mTimeout = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};

		DialogProxy(Activity activity, String title, String message) {
			mActivity = activity;
			mTitle = title;
			mMessage = message;
		}

		void show(final long maxWaitMs) {
			// Counts as showing from the call on, so a caller on another thread sees it at once.
			mShowing = true;
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mDismissed || mActivity.isFinishing()) {
						mShowing = false;
						return;
					}
					mDialog = new ProgressDialog(mActivity);
					mDialog.setTitle(mTitle);
					mDialog.setMessage(mMessage);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(false);
					if (mKeyListener != null) {
						mDialog.setOnKeyListener(mKeyListener);
					}
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mShowing = false;
							mMainHandler.removeCallbacks(mTimeout);
						}
					});
					mDialog.show();
					if (maxWaitMs > 0) {
						mMainHandler.postDelayed(mTimeout, maxWaitMs);
					}
				}
			});
		}

		public boolean isShowing() {
			return mShowing;
		}

		public void dismiss() {
			mDismissed = true;
			mShowing = false;
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mMainHandler.removeCallbacks(mTimeout);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}

		public void setOnKeyListener(final DialogInterface.OnKeyListener listener) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mKeyListener = listener;
					if (mDialog != null) {
						mDialog.setOnKeyListener(listener);
					}
				}
			});
		}
	}
}
