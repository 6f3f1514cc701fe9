package com.peldatro.moran.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.processor.userinfo.contact.MoContactModel;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Input checks, toasts, photo and contact helpers shared by the screens.
 */
public class Utility {

	private static final String TAG = "Utility";

	/** Mainland mobile numbers: 11 digits starting with 1. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** Head images and camera photos go here, beside the cuid backup of CommonInfoProducer. */
	private static final String HEAD_IMAGE_DIR = "moran/head";

	private Utility() {
	}

	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * True when the word has exactly the given length and no blank characters (an SMS code).
	 */
	public static boolean isValidWord(String word, int length) {
		return isValidWord(word, length, length);
	}

	/**
	 * True when the word's length is within [min, max] and it has no blank characters (a
	 * password).
	 */
	public static boolean isValidWord(String word, int min, int max) {
		if (word == null || word.length() < min || word.length() > max) {
			return false;
		}
		for (int i = 0; i < word.length(); i++) {
			if (Character.isWhitespace(word.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String safeString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * URL-encodes a form value as UTF-8; null gives "".
	 */
	public static String getURLEncodeValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			return value;
		}
	}

	/**
	 * Shows a short toast. May be called from any thread; the toast is shown on the main thread.
	 */
	public static void makeText(final Context context, final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows a short toast of a string resource, from any thread.
	 */
	public static void makeText(final Context context, final int resId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Asks the update service for a newer version: names it to the user, or tells that the
	 * installed version is the latest.
	 */
	public static void checkUpdate(final Activity activity) {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				if (updateStatus == UpdateStatus.Yes) {
					makeText(activity, "发现新版本 " + updateInfo.version);
				} else {
					makeText(activity, "当前已是最新版本");
				}
			}
		});
		UmengUpdateAgent.forceUpdate(activity);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder for head images on external storage; it is created when missing.
	 */
	public static File getHeadImageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), HEAD_IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Asks for an image from the gallery; the result comes to the activity's onActivityResult
	 * with the image's Uri as data.
	 */
	public static void takePhotoFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the camera, which writes the photo to a new file in the head image folder.
	 *
	 * @return the path of that file, to be read once the camera returns
	 */
	public static String takePhotoCamera(Activity activity, int requestCode) {
		File file = new File(getHeadImageDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/**
	 * Asks a crop activity for a square outputX by outputY crop of the image. With return-data
	 * the bitmap comes back in the "data" extra, which saveHeadImage reads.
	 */
	public static void cropPicture(Activity activity, int requestCode, Uri uri, int outputX,
			int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Saves the cropped bitmap of a crop result (the "data" extra) as a new JPEG in the head image
	 * folder.
	 *
	 * @return the saved file's Uri; without a bitmap, the Uri the crop result carries (may be
	 *         null)
	 */
	public static Uri saveHeadImage(Intent data) {
		Bundle extras = data.getExtras();
		Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
		if (photo == null) {
			return data.getData();
		}
		File file = new File(getHeadImageDir(), System.currentTimeMillis() + ".jpg");
		saveBitmapToFile(photo, file);
		return Uri.fromFile(file);
	}

	/**
	 * Writes the bitmap to the file as JPEG; a failure is only logged.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Logger.w(TAG, "saveBitmapToFile failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.w(TAG, "close failed: " + e);
				}
			}
		}
	}

	/**
	 * Reads the phone numbers of the phone's contacts, one entry per number, with the contact's
	 * display name. Needs READ_CONTACTS; with no contacts provider the list is empty.
	 */
	public static List<MoContactModel> getPhoneContact(Context context) {
		List<MoContactModel> list = new ArrayList<MoContactModel>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String number = cursor.getString(1);
					if (TextUtils.isEmpty(number)) {
						continue;
					}
					MoContactModel model = new MoContactModel();
					model.setDn(safeString(cursor.getString(0)));
					// Numbers are stored as typed, e.g. "138 0013 8000"; only the digits and a
					// leading + are kept.
					model.setPhone(number.replaceAll("[^0-9+]", ""));
					list.add(model);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
