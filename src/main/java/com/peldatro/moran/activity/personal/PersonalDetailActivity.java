/*
 * Shows another user's profile and offers report, follow, chat, invite, common-contact and photo
 * actions on it. A debounced refresh starts the profile fetch, and each request's listener stores
 * its result in a field (mUserDetailInfo, mChatPermisson, mSameContactList or mPublishedList)
 * before posting a message code to mHandler. The handler then renders or acts on that field on the
 * thread it was created on, so each field must be set before its message is sent. Chat and invite
 * are two-step: a permission check or a list fetch must finish before the chat screen or the
 * invitation dialog can follow. On each resume, the current user's own completeness from AuthInfo
 * decides whether the detail layout or a hint to complete their profile is shown.
 */
package com.peldatro.moran.activity.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;
import com.peldatro.moran.activity.message.ChatActivity;
import com.peldatro.moran.activity.personal.invitelist.OtherPublishedInviteListActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoChatModel;
import com.peldatro.moran.processor.model.MoCheckChatPermissionOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoOtherUserDetailInfo;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.dating.invite.MoInviteDatingProcessor;
import com.peldatro.moran.processor.social.follow.MoFollowProcessor;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;
import com.peldatro.moran.processor.userinfo.getinfo.MoGetOtherUserInfoProcessor;
import com.peldatro.moran.processor.userinfo.permission.MoCheckChatPermissionProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 其他用户详情页
 * 
 */
@SuppressLint("HandlerLeak")
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private final static String TAG = "PersonalDetailActivity";
	/**
	 * Intent extra for the shown user's id; onInit reads it as a long first and, if that yields 0,
	 * reads the same key again as a string.
	 */
	public final static String EXTRA_KEY_USERID = "uid";
	public final static String EXTRA_KEY_CHAT_MOEDL = "EXTRA_KEY_CHAT_MOEDL";

	/**
	 * Compared with the current user's head-image verify state; only FAIL is tested, so GOING and
	 * SUCC both count as a completed head image.
	 */
	private static final int HEAD_IMAGE_STATE_FAIL = 0;
	private static final int HEAD_IMAGE_STATE_GOING = 1;
	private static final int HEAD_IMAGE_STATE_SUCC = 2;

	private View mPersonalDetailLayout;
	private View showDetailBtn;
	private TextView mTextViewNickName;
	private TextView mTextViewSign;
	private TextView mTextViewSex;
	private TextView mTextViewFollowed;
	private TextView mTextViewDistance;
	private TextView mTextViewDuring;
	private TextView mTextViewCompleteInfo;
	private LinearLayout mLinearLayoutSex;

	private TextView mTextViewHome;
	private TextView mTextViewHeight;
	private TextView mTextViewAge;
	private TextView mTextViewIncome;
	private TextView mTextViewResidence;
	private TextView mTextViewHouse;
	private TextView mTextViewSchool;
	private LinearLayout mLinearLayoutLocation;

	private LinearLayout mLinearLayoutTags;// 标签
	private TextView mTextViewJobs;
	private TextView mTextViewEducation;
	private TextView mTextViewWeiBo;
	private TextView mTextViewCompany;

	/**
	 * Filled by position in initUI so that setHeadImages can pair the image at index i with the
	 * view at index i.
	 */
	private ImageView[] mImageViews = new ImageView[4];
	private ImageView mImageView0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	/**
	 * The shown user's photo URLs, rebuilt by setHeadImages on each load and passed whole to the
	 * picture viewer along with the tapped index.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private ImageLoader mHeadImageLoader;
	private ImageView mImangeViewSex;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private long mUid;// 所要获取信息的用户UID

	private UIUtils.DialogProxy dialog;
	/**
	 * Message codes for mHandler; each listener posts one so that its result is applied on the
	 * handler's thread. The value 602 equals the server error code that chatPermissionListener
	 * turns into the deny message.
	 */
	private final int HANDLER_MESSGE_UPLOAD_COMPLETE = 1;
	private final int HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE = 2;
	private final int HANDLER_MESSAGE_CHECK_CHAT_PERMISONN_FINISH = 3;
	private final int HANDLER_MESSAGE_NETWORK_ERROR = 4;
	private final int HANDLER_SHOW_SAMECONTACTS = 5;
	private final int HANDLER_FOLLOW_SUCCESS = 6;
	private final int HANDLER_SHOW_PUBLISHED_INVITES = 7;
	private final int HANDLER_INVITE_SUCCESS = 8;
	private final int HANDLER_INVITE_FAILED = 9;
	private final int HANDLER_CHAT_PERMISSON_DENY = 602;

	// Complete user detail info or not
	private boolean mIsDetailInfoEntire;
	/**
	 * Copied from the current user's AuthInfo on every onResume.
	 */
	private int mHeadImageVerifyState;

	// Current user detail info
	private MoOtherUserDetailInfo.UserInfo mUserDetailInfo;

	// Chat permission
	private MoCheckChatPermissionOutputInfo.ChatPermission mChatPermisson;
	/**
	 * Replaced by sameContactListener on success; showSameContacts treats null and empty alike.
	 */
	private List<MoContactUserModel> mSameContactList = new ArrayList<MoContactUserModel>();
	// My published invitations, to pick the one the user is invited to
	private List<MoDatingListOutputInfo.DataModel> mPublishedList;

	private SwipeRefreshLayout mSwipeRefreshWidget;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_detail;
	}

	@Override
	protected int getTitleResID() {
		// The nickname in the custom action bar stands in for a title; setValues fills it once the
		// profile has loaded.
		return 0;  
	}

	@Override
	protected void initActionBar() {
		initActionBar(R.layout.personal_center_actionbar);
	}

	private void initActionBar(int layoutID) {
		// Each call replaces the whole display-option set, so only the last call counts and the
		// bar ends up showing just the custom view.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setCustomView(layoutID);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View barView = mActionBar.getCustomView();

		// The action-bar title view doubles as the nickname field and stays empty until setValues
		// runs.
		mTextViewNickName = (TextView) barView.findViewById(R.id.title);
		mTextViewNickName.setText("");

		View arraw = barView.findViewById(R.id.arrow);
		setBackView(arraw);

		// The bar's save button is relabelled as a report button; its clicks reach onClick under
		// R.id.bt_save, which opens AddToBlackListActivity.
		Button button = (Button) barView.findViewById(R.id.bt_save);
		button.setText("举报");
		button.setOnClickListener(this);

	}

	/*
	 * init UI
	 */
	@Override
	protected void initUI() {
		super.initUI();

		mPersonalDetailLayout = findViewById(R.id.personal_detail_layout);

		showDetailBtn = findViewById(R.id.btn_show_detail);

		mLinearLayoutSex = (LinearLayout) findViewById(R.id.ll_sex);
		mLinearLayoutLocation = (LinearLayout) findViewById(R.id.ll_location);

		mTextViewHome = (TextView) findViewById(R.id.spinner_home);
		mTextViewHeight = (TextView) findViewById(R.id.spinner_height);
		mTextViewAge = (TextView) findViewById(R.id.spinner_age);
		mTextViewIncome = (TextView) findViewById(R.id.spinner_income);
		mTextViewResidence = (TextView) findViewById(R.id.spinner_residence);
		mTextViewHouse = (TextView) findViewById(R.id.spinner_house);
		mTextViewSchool = (TextView) findViewById(R.id.et_school);

		mLinearLayoutTags = (LinearLayout) findViewById(R.id.lv_tags);
		mTextViewJobs = (TextView) findViewById(R.id.textview_job);
		mTextViewEducation = (TextView) findViewById(R.id.textview_education);
		mTextViewWeiBo = (TextView) findViewById(R.id.textview_weibo);
		mTextViewCompany = (TextView) findViewById(R.id.textview_company);

		// Each head view is stored at its index and wired to onClick, whose case for that id opens
		// the picture viewer at the same index.
		mImageView0 = (ImageView) findViewById(R.id.iv_head_1);
		mImageView0.setOnClickListener(this);
		mImageViews[0] = mImageView0;
		mImageView1 = (ImageView) findViewById(R.id.iv_head_2);
		mImageView1.setOnClickListener(this);
		mImageViews[1] = mImageView1;
		mImageView2 = (ImageView) findViewById(R.id.iv_head_3);
		mImageView2.setOnClickListener(this);
		mImageViews[2] = mImageView2;
		mImageView3 = (ImageView) findViewById(R.id.iv_head_4);
		mImageView3.setOnClickListener(this);
		mImageViews[3] = mImageView3;

		mTextViewSign = (TextView) findViewById(R.id.tv_sign);
		mTextViewWeiBo = (TextView) findViewById(R.id.textview_weibo);
		mTextViewCompany = (TextView) findViewById(R.id.textview_company);
		mTextViewSex = (TextView) findViewById(R.id.tv_sex);
		mTextViewFollowed = (TextView) findViewById(R.id.tv_followed);
		mTextViewDistance = (TextView) findViewById(R.id.tv_distance);
		mTextViewDuring = (TextView) findViewById(R.id.tv_during);

		// Tapping the hint opens PersonalSettingActivity so the current user can complete their
		// own profile.
		mTextViewCompleteInfo = (TextView) findViewById(R.id.tv_complete_info);
		mTextViewCompleteInfo.setOnClickListener(this);

		mImangeViewSex = (ImageView)findViewById(R.id.iv_sex);
	}

	@Override
	public void onResume() {
		// Runs on every resume, before super, so that coming back from the settings screen
		// re-reads the current user's completeness and updates the hint and layout.
		changeViewVisiblityState();

		super.onResume();
	}

	/**
	 * 当前页面有两种状态，可以根据自己的具体情况改变视图布局
	 */
	private void changeViewVisiblityState() {
		// The visible state depends on the viewer's own profile, not on the shown user's. Head
		// FAIL with incomplete info gives the all-tips text; head FAIL with complete info gives
		// the head tips; a passing head with incomplete info gives the detail tips; both complete
		// leaves the text unchanged.
		mIsDetailInfoEntire = AuthManager.get().getAuthInfo().isUserInfoCompleted();
		mHeadImageVerifyState = AuthManager.get().getAuthInfo().getImageVerifyState();

		boolean isHeadCompleted = mHeadImageVerifyState != HEAD_IMAGE_STATE_FAIL;
		if (!isHeadCompleted) {
			if (!mIsDetailInfoEntire) {
				mTextViewCompleteInfo.setText(R.string.personal_detail_complete_all_tips);
			} else {
				mTextViewCompleteInfo.setText(R.string.personal_detail_complete_head_tips);
			}
		} else {
			if (!mIsDetailInfoEntire) {
				mTextViewCompleteInfo.setText(R.string.personal_detail_complete_detail_tips);
			}
		}

		// Example: state GOING (1) with complete info makes isHeadCompleted true, so the hint
		// button is hidden and the details are shown; every other combination does the reverse.
		showDetailBtn.setVisibility(isHeadCompleted && mIsDetailInfoEntire ? View.GONE : View.VISIBLE);
		mPersonalDetailLayout.setVisibility(isHeadCompleted && mIsDetailInfoEntire ? View.VISIBLE : View.GONE);

	}

	@Override
	protected void onInit() {
		super.onInit(); 

		// getLongExtra returns 0 when the id was put as a string, which sends it to the string
		// branch; with no string either, the stored own-user-id preference is parsed instead.
		mUid = getIntent().getLongExtra(EXTRA_KEY_USERID, 0);
		if (mUid == 0) {
			String id = getIntent().getStringExtra("uid");
			if(TextUtils.isEmpty(id)){
				mUid = Long.parseLong(this.getPreference("PREFERENCE_KEY_LONG_USER_ID", ""));
			}else{
				mUid = Long.parseLong(id);
			}
		}
		
		Logger.i(TAG, "uUid: " + String.valueOf(mUid));

		// A swipe calls onRefresh, which goes through the same debounced refresh as the first
		// load.
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);

		// Loader for the four head images, with the given drawable as its default image.
		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
		refresh();
	}

	/**
	 * Returning false lets the Handler also run its own handleMessage, which does nothing by
	 * default.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSGE_UPLOAD_COMPLETE: {
				dialog.dismiss();
				break;
			}
			// Stops the spinner, then applies mUserDetailInfo to the photos, tags and text fields;
			// all three read the field that the listener set just before posting this code.
			case HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE: {
				mSwipeRefreshWidget.setRefreshing(false);
				setHeadImages();
				setTags();
				setValues();
				break;
			}
			// Reads mChatPermisson, which chatPermissionListener stores before posting this code.
			case HANDLER_MESSAGE_CHECK_CHAT_PERMISONN_FINISH: {
				switchToChatAcitvity();
				break;
			}
			// Shared by the profile, chat-permission and published-list failures; it also stops
			// the spinner in case a refresh is running.
			case HANDLER_MESSAGE_NETWORK_ERROR: {
				mSwipeRefreshWidget.setRefreshing(false);
				Toast.makeText(PersonalDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLER_SHOW_SAMECONTACTS: {
				showSameContacts();
				break;
			}
			case HANDLER_FOLLOW_SUCCESS: {
				Toast.makeText(PersonalDetailActivity.this, "关注成功", Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLER_CHAT_PERMISSON_DENY:{
				Toast.makeText(PersonalDetailActivity.this, "对方只允许TA关注的人和TA私聊", Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLER_SHOW_PUBLISHED_INVITES: {
				showPublishedInvites();
				break;
			}
			case HANDLER_INVITE_SUCCESS: {
				Toast.makeText(PersonalDetailActivity.this, "邀请已发送", Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLER_INVITE_FAILED: {
				// msg.obj holds the server's error message from inviteListener, appended to the
				// toast.
				Toast.makeText(PersonalDetailActivity.this, "邀请失败，" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			}
			return false;
		}
	});

	/**
	 * Handles the profile fetch started by mRefresh. On failure only the spinner stops and a toast
	 * is shown, so data from an earlier load stays on screen.
	 */
	IMoSyncRequestListener<MoOtherUserDetailInfo> userDetailListener = new IMoSyncRequestListener<MoOtherUserDetailInfo>() {

		@Override
		public void onSuccess(MoOtherUserDetailInfo outputInfo) {
			Logger.d(TAG, "GetUserDetail-onSuccess");
			mUserDetailInfo = outputInfo.getData();

			mHandler.sendEmptyMessage(HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_NETWORK_ERROR);
			Logger.w(TAG, "GetUserDetail-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
		}
	};

	/**
	 * Follow result: success posts a toast, while failure is only logged.
	 */
	private IMoSimpleRequestListener followListener = new IMoSimpleRequestListener() {

		@Override
		public void onSuccess() {
			Logger.d(TAG, "Follow - onSuccess");
			mHandler.sendEmptyMessage(HANDLER_FOLLOW_SUCCESS);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "Follow - onFailed , errorCode=" + errorCode + ";errorMessage = " + errorMessage);
		}
	};

	/**
	 * Chat-permission check: server code 602 means the shown user accepts chats only from people
	 * they follow and gets its own message; every other failure is reported as a network error.
	 */
	private IMoSyncRequestListener<MoCheckChatPermissionOutputInfo> chatPermissionListener = new IMoSyncRequestListener<MoCheckChatPermissionOutputInfo>() {

		@Override
		public void onSuccess(MoCheckChatPermissionOutputInfo outputInfo) {
			mChatPermisson = outputInfo.getData();
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_CHECK_CHAT_PERMISONN_FINISH);
			Logger.d(TAG, "CheckChat-onSuccess-OnSuccess");
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			if(errorCode == 602){
				mHandler.sendEmptyMessage(HANDLER_CHAT_PERMISSON_DENY);
			}else{
				mHandler.sendEmptyMessage(HANDLER_MESSAGE_NETWORK_ERROR);
			}
			Logger.w(TAG, "CheckChat-onSuccess-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
		}
	};

	/**
	 * Common-contacts lookup: success and failure both post the show message, and on failure the
	 * list keeps its previous contents, so an earlier result can be shown again.
	 */
	IMoSyncRequestListener<MoContactUserListOutputInfo> sameContactListener = new IMoSyncRequestListener<MoContactUserListOutputInfo>() {

		@Override
		public void onSuccess(MoContactUserListOutputInfo outputInfo) {
			Logger.d(TAG, "CheckChat-onSuccess-OnSuccess");
			mSameContactList = outputInfo.getData();
			mHandler.sendEmptyMessage(HANDLER_SHOW_SAMECONTACTS);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "CheckChat-onSuccess-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(HANDLER_SHOW_SAMECONTACTS);
		}
	};

	/**
	 * Stores the current user's published invitations, which showPublishedInvites turns into a
	 * choice dialog.
	 */
	IMoSyncRequestListener<MoDatingListOutputInfo> publishedListListener = new IMoSyncRequestListener<MoDatingListOutputInfo>() {

		@Override
		public void onSuccess(MoDatingListOutputInfo outputInfo) {
			Logger.d(TAG, "PublishedList-onSuccess");
			mPublishedList = outputInfo.getData();
			mHandler.sendEmptyMessage(HANDLER_SHOW_PUBLISHED_INVITES);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "PublishedList-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_NETWORK_ERROR);
		}
	};

	/**
	 * Invite result; on failure the server message travels in the Message's obj for the toast.
	 */
	private IMoSimpleRequestListener inviteListener = new IMoSimpleRequestListener() {

		@Override
		public void onSuccess() {
			Logger.d(TAG, "Invite - onSuccess");
			mHandler.sendEmptyMessage(HANDLER_INVITE_SUCCESS);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "Invite - onFailed , errorCode=" + errorCode + ";errorMessage = " + errorMessage);
			mHandler.sendMessage(mHandler.obtainMessage(HANDLER_INVITE_FAILED, errorMessage));
		}
	};

	/**
	 * Runs after each profile load; imageList is cleared first so that a refresh does not append
	 * the same URLs twice.
	 */
	private void setHeadImages() {
		imageList.clear();
		// At most four URLs are expected, one for each view in mImageViews. Views beyond the image
		// count keep their existing visibility.
		// A user without photos comes with no image list.
		if (mUserDetailInfo.getImages() != null) {
			imageList.addAll(mUserDetailInfo.getImages());// 先将数据加入到imageList中
		}
		// Example: two URLs make views 0 and 1 visible and load them, while views 2 and 3 are left
		// untouched.
		for (int i = 0; i < imageList.size(); i++) {
			mImageViews[i].setVisibility(View.VISIBLE);
			mHeadImageLoader.get(imageList.get(i), mImageViews[i]);
		}
	}

	/**
	 * Rebuilds the tag row on each load. Each tag is inflated from item_tag, given the background
	 * at its own index in UIUtils.TAG_BACKGROUND_RESOURCE, and inserted at position 0, so tags A,
	 * B, C display as C, B, A.
	 */
	private void setTags() {
		LayoutInflater inflater = getLayoutInflater();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);
		// Cleared before the null check, so a reload with no tags leaves the row empty instead of
		// showing the old ones.
		mLinearLayoutTags.removeAllViews();
		if (mUserDetailInfo.getTags() == null) {
			return;
		} else {
			for (int i = 0; i < mUserDetailInfo.getTags().size(); i++) {
				TextView buttonTag = (TextView) inflater.inflate(R.layout.item_tag, null);
				buttonTag.setText(mUserDetailInfo.getTags().get(i));
				buttonTag.setBackgroundResource(UIUtils.TAG_BACKGROUND_RESOURCE[i]);
				buttonTag.setTextColor(getResources().getColor(R.color.white));
				buttonTag.setPadding(5, 5, 5, 5);
				buttonTag.setLayoutParams(layoutParams);
				mLinearLayoutTags.addView(buttonTag, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The session id stays empty when there is no AuthInfo; it is passed to each processor
		// started below.
		String sid = "";
		AuthInfo authInfo = AuthManager.get().getAuthInfo();
		if (authInfo != null) {
			sid = authInfo.getSessionId();
		}
		switch (v.getId()) {
		case R.id.bt_save: {
			UmengUtil.addAnalyticsEvent(this, 20);
			Intent intent = new Intent(this, AddToBlackListActivity.class);
			intent.putExtra(AddToBlackListActivity.EXTRA_KEY_USERID, mUid);
			startActivity(intent);
			break;
		}
		case R.id.bt_invite: {
			showInviteDialog();
			break;
		}
		case R.id.bt_follow: {
			UmengUtil.addAnalyticsEvent(this, 21);
			MoFollowProcessor processor = new MoFollowProcessor(getApplicationContext(), followListener, sid, mUid);
			processor.process();
			break;
		}
		// Chat opens only after the permission check: the listener stores the result and the
		// handler then calls switchToChatAcitvity.
		case R.id.bt_chat: {
			UmengUtil.addAnalyticsEvent(this, 22);
			MoCheckChatPermissionProcessor processor = new MoCheckChatPermissionProcessor(getApplicationContext(), chatPermissionListener, sid, mUid);
			processor.process();
			break;
		}
		// The four head cases differ only in the index; the viewer gets the whole imageList and
		// starts at the tapped position.
		case R.id.iv_head_1: {
			Intent intent = new Intent(this, DetailPictureViewActivity.class);
			intent.putExtra("index", 0);
			intent.putStringArrayListExtra("pic_array", imageList);
			startActivity(intent);
			break;
		}
		case R.id.iv_head_2: {
			Intent intent = new Intent(this, DetailPictureViewActivity.class);
			intent.putExtra("index", 1);
			intent.putStringArrayListExtra("pic_array", imageList);
			startActivity(intent);
			break;
		}
		case R.id.iv_head_3: {
			Intent intent = new Intent(this, DetailPictureViewActivity.class);
			intent.putExtra("index", 2);
			intent.putStringArrayListExtra("pic_array", imageList);
			startActivity(intent);
			break;
		}
		case R.id.iv_head_4: {
			Intent intent = new Intent(this, DetailPictureViewActivity.class);
			intent.putExtra("index", 3);
			intent.putStringArrayListExtra("pic_array", imageList);
			startActivity(intent);
			break;
		}
		// Opens the list of invitations published by the shown user, keyed by mUid.
		case R.id.rl_sent: {
			Intent intent = new Intent(this, OtherPublishedInviteListActivity.class);
			intent.putExtra("uid", mUid);
			startActivity(intent);
			break;
		}
		case R.id.rl_comment: {
			// The detail info is needed: before it has loaded the tap only tells so.
			if (mUserDetailInfo == null) {
				Toast.makeText(PersonalDetailActivity.this, "用户信息有误", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("uid", mUid);
			// No image list, or an empty one, is sent on as an empty URL.
			intent.putExtra("nickname", mUserDetailInfo.getNickname());
			intent.putExtra("image", mUserDetailInfo.getImages() == null || mUserDetailInfo.getImages().isEmpty() ? "" : mUserDetailInfo.getImages().get(0));
			intent.putExtra("sex", mUserDetailInfo.getSex());
			startActivity(intent);
			break;
		}
		// The result comes back through sameContactListener and is shown by showSameContacts.
		case R.id.rl_friends: {
			MoGetSameContactsProcessor processor = new MoGetSameContactsProcessor(getApplicationContext(), sameContactListener, sid, mUid);
			processor.process();
			break;
		}
		case R.id.tv_complete_info: {
			UmengUtil.addAnalyticsEvent(this, 23);
			Intent intent = new Intent();
			intent.setClass(this, PersonalSettingActivity.class);
			intent.setPackage(this.getPackageName());
			startActivity(intent);
			break;
		}
		}

	}

	/**
	 * The dialog positions of these entries are the which values that showInviteDialog handles.
	 */
	final CharSequence[] inviteChoices = { "邀请参加已发布的邀约", "发布新邀约" };

	/**
	 * Offers two ways to invite: join an existing published invitation, which first fetches the
	 * list, or open CreateInviteActivity to publish a new one.
	 */
	private void showInviteDialog() {
		new AlertDialog.Builder(this).setTitle("首次对Ta发布邀约成功后，第二次即可发送私约").setItems(inviteChoices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions 0 and 1 follow the order of inviteChoices.
				switch (which) {
				case 0:
					joinPublishedInvite();
					break;
				case 1:
					publishNewInvite();
					break;
				}
			}
		}).show();
	}

	/**
	 * The fetch is asynchronous; publishedListListener stores the list and the handler then calls
	 * showPublishedInvites.
	 */
	private void joinPublishedInvite() {
		String sid = AuthManager.get().getAuthInfo().getSessionId();
		MoPublishedDatingListProcessor processor = new MoPublishedDatingListProcessor(getApplicationContext(), publishedListListener, sid);
		processor.process();
	}

	private void publishNewInvite() {
		Intent intent = new Intent(this, CreateInviteActivity.class);
		startActivity(intent);
	}

	/**
	 * Lets the user pick one of my published invitations and sends the invite to it.
	 */
	private void showPublishedInvites() {
		if (mPublishedList == null || mPublishedList.size() == 0) {
			Toast.makeText(PersonalDetailActivity.this, "您还没有发布中的邀约", Toast.LENGTH_LONG).show();
			return;
		}
		// Labels are built in list order, so the dialog position indexes the same entry in
		// mPublishedList: tapping the second line invites to mPublishedList.get(1).
		final String[] invites = new String[mPublishedList.size()];
		for (int i = 0; i < mPublishedList.size(); i++) {
			invites[i] = mPublishedList.get(i).getType() + " " + mPublishedList.get(i).getBusiness();
		}
		new AlertDialog.Builder(this).setTitle("选择邀请TA参加的邀约").setItems(invites, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sid = AuthManager.get().getAuthInfo().getSessionId();
				// Sends the chosen invitation's id together with the shown user's id; the outcome
				// comes back through inviteListener.
				MoInviteDatingProcessor processor = new MoInviteDatingProcessor(getApplicationContext(), inviteListener, sid, mPublishedList.get(which).getDid(), mUid);
				processor.process();
			}
		}).show();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading with a bitmap.
	 * The URI list is static and synchronized, so it is shared by every instance for the life of
	 * the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

	/**
	 * Removing any pending mRefresh before posting a new one means a second call within 100 ms
	 * replaces the first instead of starting another fetch.
	 */
	private void refresh() {
		mHandler.removeCallbacks(mRefresh);
		mHandler.postDelayed(mRefresh, 100);
	}

	/**
	 * Shows the spinner and starts the profile fetch for mUid; the result arrives through
	 * userDetailListener.
	 */
	private final Runnable mRefresh = new Runnable() {

		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(true);
			String sid = AuthManager.get().getAuthInfo().getSessionId();
			MoGetOtherUserInfoProcessor otherUserInfoProcessor = new MoGetOtherUserInfoProcessor(getApplicationContext(), userDetailListener, sid, mUid);
			otherUserInfoProcessor.process();
		}
	};

	/**
	 * Copies the loaded profile into the views and makes the sex, location and active rows
	 * visible, since they only have content once data exists.
	 */
	private void setValues() {
		Logger.d(TAG, "setValues--");
		// 基本信息yes
		mLinearLayoutSex.setVisibility(View.VISIBLE);
		mLinearLayoutLocation.setVisibility(View.VISIBLE);
		mTextViewDuring.setVisibility(View.VISIBLE);
		mTextViewNickName.setText(mUserDetailInfo.getNickname());
		mTextViewSign.setText(mUserDetailInfo.getSignature());
		mTextViewWeiBo.setText(mUserDetailInfo.getWeibo());
		mTextViewCompany.setText(mUserDetailInfo.getCompany());

		// 个人信息yes
		if(mUserDetailInfo.getSex() == 1){
			mImangeViewSex.setImageResource(R.drawable.man);
		}else{
			mImangeViewSex.setImageResource(R.drawable.women);
		}
		mTextViewJobs.setText(mUserDetailInfo.getCareer());
		mTextViewEducation.setText(mUserDetailInfo.getEducation());

		// 交往条件
		mTextViewHome.setText(mUserDetailInfo.getHome());
		mTextViewHeight.setText(mUserDetailInfo.getHeight());
		mTextViewAge.setText(mUserDetailInfo.getAge());
		mTextViewIncome.setText(mUserDetailInfo.getWage());
		mTextViewResidence.setText(mUserDetailInfo.getHousehold());
		mTextViewHouse.setText(mUserDetailInfo.getHouseown());
		mTextViewSchool.setText(mUserDetailInfo.getSchool());
		// 基本信息
		Drawable drawable = getResources().getDrawable(R.drawable.man);
		mTextViewSex.setCompoundDrawables(null, null, drawable, null);
		// The follower count is wrapped in fixed text, so a count of 12 becomes 被12人关注.
		mTextViewFollowed.setText("被" + mUserDetailInfo.getFollowed() + "人关注");
		mTextViewDistance.setText(mUserDetailInfo.getDistance());
		mTextViewDuring.setText(mUserDetailInfo.getActive());

	}

	/**
	 * Called after a successful permission check. A chat value of 0 blocks with a toast; otherwise
	 * a chat model is built from the loaded profile and sent to ChatActivity under
	 * EXTRA_KEY_USERID.
	 */
	private void switchToChatAcitvity() {
		if (mChatPermisson.getChat() == 0) {// 0-无权限
			Toast.makeText(PersonalDetailActivity.this, "设置聊天权限，目前不能聊天", Toast.LENGTH_LONG).show();
		} else {
			MoChatModel model = new MoChatModel();
			if (mUserDetailInfo != null) {
				model.setNickName(mUserDetailInfo.getNickname());
				model.setUserSex(mUserDetailInfo.getSex());
				model.setUserId(mUid + "");
				// A null or empty image list is sent on as an empty URL.
				if (mUserDetailInfo.getImages() == null || mUserDetailInfo.getImages().isEmpty()) {// 该用户的头像返回为空
					model.setImageUrl("");
				} else {
					model.setImageUrl(mUserDetailInfo.getImages().get(0));
					Logger.d(TAG, "IMAGEURL= " + mUserDetailInfo.getImages().get(0));
				}

				// The chat id comes from the permission result, not from the profile.
				model.setEmUid(mChatPermisson.getIm());
				Intent intent = new Intent(PersonalDetailActivity.this, ChatActivity.class);
				intent.putExtra(EXTRA_KEY_USERID, model);
				startActivity(intent);
			} else {
				Toast.makeText(PersonalDetailActivity.this, "用户信息有误", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * With a null or empty list, a toast names the shown user, and it is skipped if the profile
	 * has not loaded. Otherwise each contact is listed as name:phone in a dialog whose only button
	 * closes it.
	 */
	private void showSameContacts() {
		if (mSameContactList == null || mSameContactList.size() == 0) {
			if (mUserDetailInfo != null) {
				Toast.makeText(PersonalDetailActivity.this, "您目前和" + mUserDetailInfo.getNickname() + "没有共同的通讯录好友", Toast.LENGTH_LONG).show();
			}
		} else {
			String[] sameContactFriend = new String[mSameContactList.size()];
			for (int i = 0; i < mSameContactList.size(); i++) {
				sameContactFriend[i] = mSameContactList.get(i).getDn() + ":" + mSameContactList.get(i).getPhone();
			}
			new AlertDialog.Builder(this).setTitle("共同的通讯录好友").setItems(sameContactFriend, null).setNegativeButton("知道了", null).create().show();
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

}
