/*
 * Lets the signed-in user edit their profile: up to four head images, text fields, spinner choices
 * and tags. On start it posts a fetch of the user's details, and the listener hands the result to
 * mHandler, which fills the images and the form on the main thread. Images come from the camera or
 * the gallery, pass through a square crop, are saved to a local file and are appended to the
 * shared userImages list with an empty id. Saving walks that list through mHandler, uploading each
 * image whose id is empty one at a time, then sends the text fields and finishes the activity on
 * success. Results from the detail-fill and tag-picking screens update the form through
 * onActivityResult.
 */
package com.peldatro.moran.activity.personal;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.RegisterActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.DensityUtil;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoAlertUserInfoOutputInfo;
import com.peldatro.moran.processor.model.MoImageUploadOutputInfo;
import com.peldatro.moran.processor.model.MoUserDetailInfo;
import com.peldatro.moran.processor.model.MoUserDetailInfo.UserImage;
import com.peldatro.moran.processor.model.MoUserDetailInfo.UserInfo;
import com.peldatro.moran.processor.upload.MoImageUploadProcessor;
import com.peldatro.moran.processor.userinfo.alertinfo.MoAlertUserInfoProcessor;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetUserInfoProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so the action-bar save button reaches onClick, and OnRefreshListener
 * so a pull on the swipe layout reloads the profile.
 */
public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The what codes handled by mHandler; successes use small numbers and failures use 101 and
	 * 102. HANDLER_MESSGE_UPLOAD_IMAGE_SUCC also starts the save chain, not only reports an
	 * upload.
	 */
	public static final int HANDLER_MESSGE_UPLOAD_COMPLETE = 1;
	public static final int HANDLER_MESSGE_UPLOAD_FAILED = 101;
	public static final int HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE = 2;
	public static final int HANDLER_MESSGE_UPLOAD_IMAGE_SUCC = 3;
	public static final int HANDLER_MESSAE_DOWMLOAD_DATA_FAILED = 102;

	private static final String TAG = "PersonalSettingActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, together with
	 * RESULT_DETAIL_CODE and RegisterActivity.ACTION_CODE.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Pixel size the crop activity is asked to return; equal values with the 1:1 aspect give a
	 * square 330 by 330 bitmap.
	 */
	private static final int OUTPUT_X = 330;
	private static final int OUTPUT_Y = 330;

	/**
	 * Name of the camera output in the public DCIM directory; capture writes it and the
	 * CAMERA_REQUEST_CODE result reads the same path for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private ImageView mImageView0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;

	private EditText mEditTextNickName;
	private EditText mEditTextSign;
	private EditText mEditTextWeiBo;
	private EditText mEditTextCompany;
	private Spinner mSpinnerEmotion;
	private Spinner mSpinnerJobs;
	private Spinner mSpinnerEducation;
	private Spinner mSpinnerHome;
	private Spinner mSpinnerHeight;
	private Spinner mSpinnerAge;
	private Spinner mSpinnerIncome;
	private Spinner mSpinnerResidence;
	private Spinner mSpinnerHouse;
	private EditText mSchoolEditText;

	// for tags;
	private String[] mSelectedTags;
	/**
	 * Row holding the tag views; setTags clears and rebuilds it each time.
	 */
	private LinearLayout mLinearLayoutTags;

	/**
	 * The four head-image slots in display order, filled in onInit from mImageView0 to
	 * mImageView3; reloadHeadImage indexes it by position in userImages.
	 */
	private ImageView[] headImages;

	/**
	 * Spinner item strings loaded from the same array resources as the adapters, so an index found
	 * in one of these arrays is also the spinner position.
	 */
	private String[] jobList;
	private String[] educationList;
	private String[] homeList;
	private String[] heightList;
	private String[] ageList;
	private String[] incomeList;
	private String[] residenceList;
	private String[] houseList;
	private String[] emotionList;

	private UIUtils.DialogProxy dialog;

	/**
	 * Position in userImages of the next image to check during a save; it advances after each
	 * image, whether that image was uploaded or skipped.
	 */
	private int currenUploadImageIndex;

	/**
	 * Images shown in the slots; static, so every instance of this activity shares one list.
	 * Entries with an empty id are local files still to upload, and the first menu choice in
	 * headImageOnClick moves an entry to position 0.
	 */
	private static List<UserImage> userImages = new ArrayList<UserImage>();

	public static final int RESULT_DETAIL_CODE = 3;
	/**
	 * showDetailBtn and mDetailLayout are shown one at a time depending on mIsEntire; see
	 * changeViewVisiblityState.
	 */
	private View showDetailBtn;
	private View mDetailLayout;
	// 是否填写过详细资料
	private boolean mIsEntire;

	/**
	 * Built with the Handler(Callback) constructor during field initialisation, so it runs on the
	 * thread that creates the activity; the request listeners only send messages here, and all
	 * dialog, widget and list changes happen in this callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSGE_UPLOAD_COMPLETE:
				// Save finished: the text update succeeded, so the progress dialog closes and the
				// screen is left.
				dialog.dismiss();
				Toast.makeText(PersonalSettingActivity.this, "个人信息修改完毕", Toast.LENGTH_LONG)
						.show();
				finish();
				break;

			case HANDLER_MESSGE_UPLOAD_FAILED:
				// A failed image upload or a failed text update both end the save chain here; the
				// dialog closes and the activity stays open.
				dialog.dismiss();
				Toast.makeText(PersonalSettingActivity.this, "个人信息上传失败", Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE:
				mSwipeRefreshWidget.setRefreshing(false);
				// Replaces rather than merges the local image list with the server's images, so
				// locally picked images not yet saved are dropped on refresh.
				userImages.clear();
				userImages.addAll(mUserDetailData.getData().getImages());
				reloadHeadImage();
				// setValues relies on the spinner string arrays that onInit loads before the first
				// refresh is posted.
				setValues(mUserDetailData);
				break;
			case HANDLER_MESSAE_DOWMLOAD_DATA_FAILED:
				mSwipeRefreshWidget.setRefreshing(false);
				Toast.makeText(PersonalSettingActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSGE_UPLOAD_IMAGE_SUCC:
				// Drives the save as a loop of messages. Example with three images whose ids are
				// "a", "" and "b": index 0 has an id and is skipped, index 1 is uploaded and gets
				// its id in mUploadImageListener, index 2 is skipped, then index 3 is not below
				// size 3 and sendTextInfo runs.
				if (currenUploadImageIndex < userImages.size()) {
					sendImageInfo();
				} else {
					sendTextInfo();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private SwipeRefreshLayout mSwipeRefreshWidget;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_setting;
	}

	@Override
	protected int getTitleResID() {
		return R.string.title_personal_setting;
	}

	@Override
	protected void initActionBar() {
		initActionBar(R.layout.personal_center_actionbar);
	}

	private void initActionBar(int layoutID) {
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);

		mActionBar.setCustomView(layoutID);

		// setDisplayOptions(int) replaces every display flag, so after this call only the custom
		// view flag is set and the flags from the earlier call do not remain.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View barView = mActionBar.getCustomView();

		TextView title = (TextView) barView.findViewById(R.id.title);
		title.setText(getTitleResID());

		View arraw = barView.findViewById(R.id.arrow);
		// The arrow view in the custom bar acts as the back control through setBackView.
		setBackView(arraw);

		Button button = (Button) barView.findViewById(R.id.bt_save);
		// The save button is routed to this activity's onClick, case R.id.bt_save.
		button.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Whether the detailed profile was already filled decides which of the detail button and
		// detail layout is visible, and is later sent with the text update.
		mIsEntire = AuthManager.get().getAuthInfo().isUserInfoCompleted();
		Logger.i(TAG, "mIsEntire" + mIsEntire);
		mDetailLayout = findViewById(R.id.detail_info_layout);
		showDetailBtn = findViewById(R.id.btn_show_detail);
		changeViewVisiblityState();
		showDetailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an analytics event, then opens FillInfoActivity; its extras come back under
				// RESULT_DETAIL_CODE.
				UmengUtil.addAnalyticsEvent(PersonalSettingActivity.this, 16);
				Intent intent = new Intent();
				intent.setClass(PersonalSettingActivity.this,
						FillInfoActivity.class);
				intent.setPackage(getPackageName());
				startActivityForResult(intent, RESULT_DETAIL_CODE);
			}
		});
		
		
		// Views looked up here are used in onInit, setDetailInfo and setValues, so initUI must
		// have run before onInit.
		mSpinnerHome = (Spinner) findViewById(R.id.spinner_home);
		mSpinnerHeight = (Spinner) findViewById(R.id.spinner_height);
		mSpinnerAge = (Spinner) findViewById(R.id.spinner_age);
		mSpinnerIncome = (Spinner) findViewById(R.id.spinner_income);
		mSpinnerResidence = (Spinner) findViewById(R.id.spinner_residence);
		mSpinnerHouse = (Spinner) findViewById(R.id.spinner_house);
		mSpinnerEmotion = (Spinner) findViewById(R.id.spinner_emotion);
		mSchoolEditText = (EditText) findViewById(R.id.et_school);

		mLinearLayoutTags = (LinearLayout) findViewById(R.id.lv_tags);

		mImageView0 = (ImageView) findViewById(R.id.iv_head_1);
		mImageView1 = (ImageView) findViewById(R.id.iv_head_2);
		mImageView2 = (ImageView) findViewById(R.id.iv_head_3);
		mImageView3 = (ImageView) findViewById(R.id.iv_head_4);

		mEditTextNickName = (EditText) findViewById(R.id.et_personal_nickname);
		mEditTextSign = (EditText) findViewById(R.id.et_personal_sign);
		mEditTextWeiBo = (EditText) findViewById(R.id.et_personal_weibo);
		mEditTextCompany = (EditText) findViewById(R.id.et_personal_company);

		// Shared display options for head images: one placeholder drawable for loading, empty URI
		// and failure, memory and disk caching, EXIF orientation respected, and corners rounded
		// with radius 40.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tou_yaoyue_big)
				.showImageForEmptyUri(R.drawable.tou_yaoyue_big)
				.showImageOnFail(R.drawable.tou_yaoyue_big).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(40)).build();
	}

	@Override
	protected void onInit() {
		super.onInit();
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);

		// Gathers the four slots into an array so an image's position in userImages maps to a slot
		// by index.
		headImages = new ImageView[4];
		headImages[0] = mImageView0;
		headImages[1] = mImageView1;
		headImages[2] = mImageView2;
		headImages[3] = mImageView3;

		// Each spinner pairs an adapter and a String[] built from the same array resource; every
		// listener here only logs the chosen item.
		ArrayAdapter<CharSequence> jobAdapter = ArrayAdapter
				.createFromResource(this, R.array.basic_info_jobs,
						R.layout.spinner_layout);
		// The job and education spinners are looked up here rather than in initUI.
		mSpinnerJobs = (Spinner) findViewById(R.id.spinner_job);
		mSpinnerJobs.setAdapter(jobAdapter);
		jobList = getResources().getStringArray(R.array.basic_info_jobs);
		mSpinnerJobs.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected job:" + jobList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> educationAdapter = ArrayAdapter
				.createFromResource(this, R.array.basic_info_education,
						R.layout.spinner_layout);
		mSpinnerEducation = (Spinner) findViewById(R.id.spinner_education);
		mSpinnerEducation.setAdapter(educationAdapter);
		educationList = getResources().getStringArray(
				R.array.basic_info_education);
		mSpinnerEducation
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Logger.d(TAG, "selected job:" + educationList[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<CharSequence> homeAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_home,
						R.layout.spinner_layout);
		mSpinnerHome.setAdapter(homeAdapter);
		homeList = getResources().getStringArray(R.array.fill_info_home);
		mSpinnerHome.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected home:" + homeList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> heightAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_height,
						R.layout.spinner_layout);
		mSpinnerHeight.setAdapter(heightAdapter);
		heightList = getResources().getStringArray(R.array.fill_info_height);
		mSpinnerHeight.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected home:" + heightList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_age,
						R.layout.spinner_layout);
		mSpinnerAge.setAdapter(ageAdapter);
		ageList = getResources().getStringArray(R.array.fill_info_age);
		mSpinnerAge.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected age:" + ageList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> incomeAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_income,
						R.layout.spinner_layout);
		mSpinnerIncome.setAdapter(incomeAdapter);
		incomeList = getResources().getStringArray(R.array.fill_info_income);
		mSpinnerIncome.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected imcome:" + incomeList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> residenceAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_residence,
						R.layout.spinner_layout);
		mSpinnerResidence.setAdapter(residenceAdapter);
		residenceList = getResources().getStringArray(
				R.array.fill_info_residence);
		mSpinnerResidence
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Logger.d(TAG,
								"selected residence:" + residenceList[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		ArrayAdapter<CharSequence> houseAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_house,
						R.layout.spinner_layout);
		mSpinnerHouse.setAdapter(houseAdapter);
		houseList = getResources().getStringArray(R.array.fill_info_house);
		mSpinnerHouse.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected house:" + houseList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> emotionAdapter = ArrayAdapter
				.createFromResource(this, R.array.fill_info_emotion,
						R.layout.spinner_layout);
		mSpinnerEmotion.setAdapter(emotionAdapter);

		emotionList = getResources().getStringArray(R.array.fill_info_emotion);

		mSpinnerEmotion.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "selected house:" + emotionList[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Starts the first profile fetch once every spinner has its adapter and string array,
		// which setValues needs.
		refresh();

	}

	/**
	 * Rebuilds the tag row: the add button goes in first, then each tag is inserted at index 0
	 * ahead of it, so tags [x, y] show as y, x, add button. Tag i takes background
	 * UIUtils.TAG_BACKGROUND_RESOURCE[i]. A null array leaves only the add button.
	 */
	private void setTags(String[] tags) {
		LayoutInflater inflater = getLayoutInflater();
		// 为标签布局创建一个LayoutParams 对象并设置标签的外边界
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, while the add button's size is given in dp and converted
		// with DensityUtil.
		layoutParams.setMargins(10, 0, 10, 0);

		LinearLayout.LayoutParams layoutParamsAdd = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(getApplicationContext(), 40),
				DensityUtil.dip2px(getApplicationContext(), 28));
		layoutParamsAdd.setMargins(10, 0, 10, 0);
		mLinearLayoutTags.removeAllViews();

		Button buttonAdd = (Button) inflater.inflate(R.layout.item_add_tag,
				null);
		buttonAdd.setLayoutParams(layoutParamsAdd);
		mLinearLayoutTags.addView(buttonAdd, 0);
		if (tags != null) {
			for (int i = 0; i < tags.length; i++) {
				TextView buttonTag = (TextView) inflater.inflate(
						R.layout.item_tag, null);
				buttonTag.setText(tags[i]);
				buttonTag.setBackgroundResource(UIUtils.TAG_BACKGROUND_RESOURCE[i]);
				buttonTag.setTextColor(getResources()
						.getColor(R.color.white));
				buttonTag.setLayoutParams(layoutParams);
				mLinearLayoutTags.addView(buttonTag, 0);
				// Tapping any tag opens the same tag picker as the add button.
				buttonTag.setOnClickListener(tagButtonOnclickListener);
			}
		}
	}

	/**
	 * Opens RegisterActivity with action "tag"; its result arrives under
	 * RegisterActivity.ACTION_CODE with the chosen tags in the "tag" extra.
	 */
	View.OnClickListener tagButtonOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonalSettingActivity.this,
					RegisterActivity.class);
			Bundle param = new Bundle();
			param.putString("action", "tag");
			intent.putExtras(param);
			startActivityForResult(intent, RegisterActivity.ACTION_CODE);
		}
	};

	private void sendImageInfo() {
		String sid = AuthManager.get().getAuthInfo().getSessionId();

		if ("".equals(userImages.get(currenUploadImageIndex).getId())) {
			String filePath = userImages.get(currenUploadImageIndex)
					.getUrl()
					.substring(7);
			File file = new File(filePath);
			MoImageUploadProcessor imageUploadProcessor = new MoImageUploadProcessor(
					this, mUploadImageListener, sid, file);
			imageUploadProcessor.process();
		} else {
			currenUploadImageIndex++;
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_IMAGE_SUCC);
		}
	}

	/**
	 * Final step of the save: reads the form with getValues, whose image list now carries the
	 * uploaded ids, and sends it together with mIsEntire.
	 */
	private void sendTextInfo() {

		String sid = AuthManager.get().getAuthInfo().getSessionId();

		UserInfo info = getValues();
		MoAlertUserInfoProcessor alertUserInfoProcessor = new MoAlertUserInfoProcessor(
				this, mAlertUserInfoListener, sid,mIsEntire, info);
		alertUserInfoProcessor.process();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the progress dialog before the loop starts; the completion and failure messages
		// both dismiss it.
		case R.id.bt_save:
			// ///////////// upload image ///////////////
			dialog = UIUtils.showProgressDialog(this, "提示", "个人资料更新中",
					1000 * 60);
			// Enters the save loop with the same message an upload success sends, so the first
			// check of currenUploadImageIndex happens in the handler.
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_IMAGE_SUCC);
			break;
		case R.id.bt_add_tag:
			Intent intent = new Intent(this, RegisterActivity.class);
			Bundle param = new Bundle();
			param.putString("action", "tag");
			intent.putExtras(param);
			startActivityForResult(intent, RegisterActivity.ACTION_CODE);
			break;

		default:
			break;
		}

	}

	/**
	 * Upload callbacks: success stores the server's image id on the current entry, so the text
	 * update sends it, then advances the loop; failure aborts the whole save.
	 */
	private IMoSyncRequestListener<MoImageUploadOutputInfo> mUploadImageListener = new IMoSyncRequestListener<MoImageUploadOutputInfo>() {

		@Override
		public void onSuccess(MoImageUploadOutputInfo data) {
			Logger.d(TAG, "onSuccess...");
			userImages.get(currenUploadImageIndex).setId(
					data.getData().getImage_id());
			currenUploadImageIndex++;
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_IMAGE_SUCC);
		}

		@Override
		public void onFailed(final int errorCode, final String errorMessage) {
			Logger.w(TAG, "onFailed errorCode = " + errorCode
					+ ";errorMessage = " + errorMessage);
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_FAILED);
		}
	};

	/**
	 * Text update callbacks. On success the server's completion flags are copied into the auth
	 * info: a profile value of 1 marks the profile complete, and the image flag is stored as
	 * given.
	 */
	private IMoSyncRequestListener<MoAlertUserInfoOutputInfo> mAlertUserInfoListener = new IMoSyncRequestListener<MoAlertUserInfoOutputInfo>() {

		@Override
		public void onSuccess(MoAlertUserInfoOutputInfo data) {
			Logger.d(TAG, "onSuccess...");
			
			int profiled = data.getData().getComplete().getProfile();
			AuthManager.get().getAuthInfo().setUserInfoCompleted(profiled == 1);
			int imageFlag = data.getData().getComplete().getImage();
			
			AuthManager.get().getAuthInfo().setImageVerifyState(imageFlag);
			
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_COMPLETE);
		}

		@Override
		public void onFailed(final int errorCode, final String errorMessage) {
			Logger.w(TAG, "onFailed errorCode = " + errorCode
					+ ";errorMessage = " + errorMessage);
			mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_FAILED);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity is ignored for every request code; super is still called
		// after the switch.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Gallery pick: the returned content URI goes straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// Camera shot: capture asked the camera to write DCIM/faceImage.jpg, so that same
				// file is cropped.
				if (Utility.hasSdcard()) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Crop result: the bitmap is saved and appended to userImages, then the slots redraw
			// with it, plus the add slot if room remains.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					saveHeadImage(data);
					reloadHeadImage();
				}
				break;
			case RESULT_DETAIL_CODE:
				if (data != null) {
					// Returning from FillInfoActivity counts as a filled profile: the fields are
					// copied in and the detail layout replaces the button.
					mIsEntire = true;
					setDetailInfo(data);
					changeViewVisiblityState();
				}
				break;
			case RegisterActivity.ACTION_CODE:
				if (data != null) {
					// Stores the picked tags so getValues sends them, then redraws the row.
					mSelectedTags = data.getStringArrayExtra("tag");
					setTags(mSelectedTags);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Exactly one of the two views is visible: the button when details are missing, the layout
	 * when filled.
	 */
	private void changeViewVisiblityState() {
		showDetailBtn.setVisibility(mIsEntire ? View.GONE : View.VISIBLE);
		mDetailLayout.setVisibility(mIsEntire ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies FillInfoActivity's extras into the detail widgets. Each spinner gets the position of
	 * the first matching string, falling back to 0 when none matches; e.g. a "height" value absent
	 * from heightList selects the first item. The house spinner moves only for its two known
	 * strings, mapped to positions 0 and 1, and otherwise keeps its selection.
	 */
	private void setDetailInfo(Intent intent) {

		String value = intent.getStringExtra("home");
		int index = 0;
		for (int i = 0; i < homeList.length; i++) {
			if (value.equals(homeList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerHome.setSelection(index);

		value = intent.getStringExtra("height");
		index = 0;
		for (int i = 0; i < heightList.length; i++) {
			if (value.equals(heightList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerHeight.setSelection(index);

		value = intent.getStringExtra("age");
		index = 0;
		for (int i = 0; i < ageList.length; i++) {
			if (value.equals(ageList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerAge.setSelection(index);

		value = intent.getStringExtra("wage");
		index = 0;
		for (int i = 0; i < incomeList.length; i++) {
			if (value.equals(incomeList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerIncome.setSelection(index);

		value = intent.getStringExtra("household");
		index = 0;
		for (int i = 0; i < residenceList.length; i++) {
			if (value.equals(residenceList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerResidence.setSelection(index);

		value = intent.getStringExtra("houseown");
		if (TextUtils.equals(value, "有")) {
			mSpinnerHouse.setSelection(0);
		} else if (TextUtils.equals(value, "努力中")) {
			mSpinnerHouse.setSelection(1);
		}

		value = intent.getStringExtra("school");
		mSchoolEditText.setText(value);

	}

	/**
	 * Asks a crop activity to cut the image to a 1:1 square of OUTPUT_X by OUTPUT_Y and return the
	 * bitmap in the result's "data" extra rather than in a file; the result comes back under
	 * RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_X);
		intent.putExtra("outputY", OUTPUT_Y);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Writes the cropped bitmap to a file named by the current time in milliseconds in the head
	 * image directory, so each crop gets its own file, and appends an entry with an empty id and
	 * the file URI. The empty id is what sendImageInfo treats as not yet uploaded.
	 */
	private void saveHeadImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			String tempName = System.currentTimeMillis() + ".jpg";

			File file = new File(Utility.getHeadImageDir(), tempName);
			Logger.i("HeadImage saved at", Uri.fromFile(file).toString());
			Utility.saveBitmapToFile(photo, file.getAbsoluteFile());

			// UserImage is an inner class, so an outer MoUserDetailInfo instance is needed even
			// when no profile has loaded yet.
			if (mUserDetailData == null) {
				mUserDetailData = new MoUserDetailInfo();
			}
			UserImage userImage = mUserDetailData.new UserImage();
			userImage.setId("");
			userImage.setUrl(Uri.fromFile(file).toString());
			userImages.add(userImage);
		}
	}

	/**
	 * Set on the free slot after the images; opens the camera or gallery choice.
	 */
	private View.OnClickListener onCaptureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			capture();
		}
	};

	/**
	 * Offers camera or gallery. The camera is told to write to DCIM/faceImage.jpg only when
	 * external storage exists; both choices return through onActivityResult to the crop step.
	 */
	private void capture() {
		new AlertDialog.Builder(this)
				.setTitle("选择")
				.setItems(new String[] { "拍照", "相册" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									if (Utility.hasSdcard()) {
										File path = Environment
												.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
										intentFromCapture.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(path,
														IMAGE_FILE_NAME)));
									}
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*");
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Redraws the four slots from userImages. Each image slot loads its URL, keeps the URL as the
	 * view tag for headImageOnClick and opens the image menu on tap; the next free slot shows the
	 * add drawable and opens capture. Example with two images: slots 0 and 1 show them, slot 2 is
	 * the add slot and slot 3 stays invisible; with four images no add slot appears.
	 */
	private void reloadHeadImage() {
		resetHeadImage();
		int i = 0;
		for (i = 0; i < userImages.size(); i++) {
			headImages[i].setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(userImages.get(i).getUrl(),
					headImages[i], options, animateFirstListener);

			headImages[i].setTag(userImages.get(i).getUrl());

			headImages[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					headImageOnClick(v);
				}
			});
		}
		// Here i equals the number of images.
		if (i < 4) {
			headImages[i].setVisibility(View.VISIBLE);
			headImages[i].setImageResource(R.drawable.bianjitouxiang);
			headImages[i].setOnClickListener(onCaptureListener);
		}
	}

	/**
	 * Slot 0 always stays visible with the add drawable, and slots 1 to 3 are hidden and cleared.
	 * reloadHeadImage then replaces slot 0's listener in every case, with the image menu or with
	 * capture.
	 */
	private void resetHeadImage() {
		headImages[0].setImageResource(R.drawable.bianjitouxiang);
		headImages[0].setOnClickListener(this);

		headImages[1].setVisibility(View.INVISIBLE);
		headImages[1].setImageBitmap(null);
		headImages[2].setVisibility(View.INVISIBLE);
		headImages[2].setImageBitmap(null);
		headImages[3].setVisibility(View.INVISIBLE);
		headImages[3].setImageBitmap(null);
	}

	/**
	 * Menu for a filled slot, which finds its entry by comparing the view tag with each entry's
	 * URL. The first choice moves the entry to the front of userImages, so it becomes the first
	 * image sent; the second removes it and deletes the file at the URI's path. Both redraw the
	 * slots.
	 */
	private void headImageOnClick(final View v) {
		new AlertDialog.Builder(this).setTitle("选择")
				.setItems(new String[] { "设为头像", "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									for (int i = 0; i < userImages.size(); i++) {
										if (v.getTag()
												.toString()
												.equals(
														userImages.get(i)
																.getUrl())) {
											UserImage userImage = userImages
													.get(i);
											userImages.remove(userImage);
											userImages.add(0, userImage);
											break;
										}
									}
									reloadHeadImage();
									break;
								case 1:
									for (int i = 0; i < userImages.size(); i++) {
										if (v.getTag()
												.toString()
												.equals(
														userImages.get(i)
																.getUrl())) {
											UserImage userImage = userImages
													.get(i);
											userImages.remove(userImage);
											break;
										}
									}
									File imageFile = new File(Uri.parse(v
											.getTag()
											.toString()).getPath());
									imageFile.delete();
									reloadHeadImage();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Reads the form into a new UserInfo. Spinners give their displayed strings; the house spinner
	 * is turned back into one of its two strings by position, and any other position leaves
	 * houseown unset. Tags are set only when mSelectedTags exists, and the images are the shared
	 * userImages list itself.
	 */
	private UserInfo getValues() {
		UserInfo userInfo = new UserInfo();
		userInfo.setNickname(mEditTextNickName.getText().toString());
		userInfo.setSignature(mEditTextSign.getText().toString());
		userInfo.setWeibo(mEditTextWeiBo.getText().toString());
		userInfo.setCompany(mEditTextCompany.getText().toString());

		userInfo.setAffective(mSpinnerEmotion.getSelectedItem().toString());

		userInfo.setCareer(mSpinnerJobs.getSelectedItem().toString());
		userInfo.setEducation(mSpinnerEducation.getSelectedItem().toString());
		userInfo.setHome(mSpinnerHome.getSelectedItem().toString());
		userInfo.setHeight(mSpinnerHeight.getSelectedItem().toString());
		userInfo.setAge(mSpinnerAge.getSelectedItem().toString());

		userInfo.setWage(mSpinnerIncome.getSelectedItem().toString());

		userInfo.setHousehold(mSpinnerResidence.getSelectedItem().toString());

		if (mSpinnerHouse.getSelectedItemPosition() == 0) {
			userInfo.setHouseown("有");
		} else if (mSpinnerHouse.getSelectedItemPosition() == 1) {
			userInfo.setHouseown("努力中");
		}

		userInfo.setSchool(mSchoolEditText.getText().toString());

		if (mSelectedTags != null) {
			userInfo.setTags(Arrays.asList(mSelectedTags));
		}
		userInfo.setImages(userImages);
		return userInfo;
	}

	/*
	 * 刷新获取用户个人信息数据
	 */
	private void refresh() {
		// Removing before posting keeps at most one pending fetch when refresh is called again
		// before mRefresh has run.
		mHandler.removeCallbacks(mRefresh);
		mHandler.post(mRefresh);
	}

	/**
	 * Shows the refresh indicator and starts the profile fetch with the current session id; the
	 * result reaches mHandler through mUserDetailInfoListener.
	 */
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(true);
			Logger.d(TAG, "mRefresh -- run");
			String sid = AuthManager.get().getAuthInfo().getSessionId();
			Logger.d(TAG, "mRefresh -- sid=" + sid);
			MoGetUserInfoProcessor userDetailInfoProcessor = new MoGetUserInfoProcessor(
					PersonalSettingActivity.this, mUserDetailInfoListener, sid);
			userDetailInfoProcessor.process();
		}
	};

	/**
	 * Last fetched profile; saveHeadImage also creates an empty one when an image is cropped
	 * before any fetch succeeds.
	 */
	private MoUserDetailInfo mUserDetailData;
	private DisplayImageOptions options;

	/**
	 * Stores the fetched profile and lets the handler apply it; failure only stops the indicator
	 * and shows a network error.
	 */
	private IMoSyncRequestListener<MoUserDetailInfo> mUserDetailInfoListener = new IMoSyncRequestListener<MoUserDetailInfo>() {

		@Override
		public void onSuccess(MoUserDetailInfo userInfo) {
			Logger.d(TAG, "onSuccess...");
			mUserDetailData = userInfo;
			mHandler.sendEmptyMessage(HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE);
		}

		@Override
		public void onFailed(final int errorCode, final String errorMessage) {
			Logger.w(TAG, "onFailed...");
			mHandler.sendEmptyMessage(HANDLER_MESSAE_DOWMLOAD_DATA_FAILED);
		}
	};
	
	
	/**
	 * Fills the form from a fetched profile with the same string-to-position lookup as
	 * setDetailInfo: no match selects position 0, and the house spinner moves only for its two
	 * known strings. Tags are copied into mSelectedTags, so a later save resends them, and the tag
	 * row is rebuilt.
	 */
	private void setValues(MoUserDetailInfo data) {
		mEditTextNickName.setText(data.getData().getNickname());
		mEditTextSign.setText(data.getData().getSignature());
		mEditTextWeiBo.setText(data.getData().getWeibo());
		mEditTextCompany.setText(data.getData().getCompany());

		String value = data.getData().getAffective();
		int index = 0;
		for (int i = 0; i < emotionList.length; i++) {
			if (value.equals(emotionList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerEmotion.setSelection(index);

		value = data.getData().getCareer();
		index = 0;
		for (int i = 0; i < jobList.length; i++) {
			if (value.equals(jobList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerJobs.setSelection(index);

		value = data.getData().getEducation();
		index = 0;
		for (int i = 0; i < educationList.length; i++) {
			if (value.equals(educationList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerEducation.setSelection(index);

		value = data.getData().getHome();
		index = 0;
		for (int i = 0; i < homeList.length; i++) {
			if (value.equals(homeList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerHome.setSelection(index);

		value = data.getData().getHeight();
		index = 0;
		for (int i = 0; i < heightList.length; i++) {
			if (value.equals(heightList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerHeight.setSelection(index);

		value = data.getData().getAge();
		index = 0;
		for (int i = 0; i < ageList.length; i++) {
			if (value.equals(ageList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerAge.setSelection(index);

		value = data.getData().getWage();
		index = 0;
		for (int i = 0; i < incomeList.length; i++) {
			if (value.equals(incomeList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerIncome.setSelection(index);

		value = data.getData().getHousehold();
		index = 0;
		for (int i = 0; i < residenceList.length; i++) {
			if (value.equals(residenceList[i])) {
				index = i;
				break;
			}
		}
		mSpinnerResidence.setSelection(index);

		if (TextUtils.equals(data.getData().getHouseown(), "有")) {
			mSpinnerHouse.setSelection(0);
		} else if (TextUtils.equals(data.getData().getHouseown(),
				"努力中")) {
			mSpinnerHouse.setSelection(1);
		}

		mSchoolEditText.setText(data.getData().getSchool());

		mSelectedTags = new String[data.getData().getTags().size()];
		for (int i = 0; i < data.getData().getTags().size(); i++) {
			mSelectedTags[i] = data.getData().getTags().get(i);
		}
		setTags(mSelectedTags);
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
	 * static and synchronised, so every listener and activity instance shares it, and later loads
	 * of the same URI show without the fade. A null bitmap is ignored and not recorded.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * A pull-to-refresh reloads the profile, which replaces userImages with the server's list.
	 */
	@Override
	public void onRefresh() {
		refresh();
	}
}
