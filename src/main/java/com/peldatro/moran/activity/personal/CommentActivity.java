/*
 * Shows another user's comment results: their name, sex icon and head image from the launching
 * intent, then their broken-appointment count, whether the head image was judged real, and their
 * tags, all fetched from the server. onInit fills the header once and starts the first request,
 * and every swipe-down starts another. The network listener only stores the reply in mCommentInfo
 * and posts a message, and mHandler then updates the views and stops the spinner, so the views are
 * changed in the handler callback rather than in the listener.
 */
package com.peldatro.moran.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoUserCommentsOutputInfo;
import com.peldatro.moran.processor.userinfo.comment.MoGetUserCommentProcessor;

import java.util.List;

public class CommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	protected static final int MESSAGE_LOCATION_FAILED = 100;
	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_DATA_EMPTY = 102;
	protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 103;
	protected static final int MESSAGE_REFRESH_DATA_READY = 104;

	private String mUserName;
	private Long mUId;
	private String mImage;
	private int mSex;

	public static final String EXTRA_KEY_USERID = "uid";
	public static final String EXTRA_KEY_NICKNAME = "nickname";
	public static final String EXTRA_KEY_IMAGE = "image";
	public static final String EXTRA_KEY_SEX = "sex";

	private ImageView mImageViewHead;
	private TextView mTextViewUserName, mTextViewUngoTimes, mTextViewHeadCondition;
	private ImageView mImageViewUserSex;
	private LinearLayout mLinearLayoutTags;

	private ImageLoader mHeadImageLoader;

	/**
	 * Written by mRequestListener.onSuccess just before it posts MESSAGE_REFRESH_DATA_READY, and
	 * read only by setValues when that message is handled.
	 */
	private MoUserCommentsOutputInfo.UserCommentInfo mCommentInfo;

	private SwipeRefreshLayout mSwipRefreshLayout;

	/**
	 * Only the ready and failed codes get a case. Other codes are ignored, and either handled case
	 * hides the refresh spinner that refresh() turned on.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA_READY:
				setValues();
				mSwipRefreshLayout.setRefreshing(false);
				break;
			case MESSAGE_REQUEST_FAILED:
				Utility.makeText(CommentActivity.this.getApplicationContext(), R.string.net_error);
				mSwipRefreshLayout.setRefreshing(false);
				break;
			}
			return false;
		}
	});

	private IMoSyncRequestListener<MoUserCommentsOutputInfo> mRequestListener = new IMoSyncRequestListener<MoUserCommentsOutputInfo>() {

		@Override
		public void onSuccess(MoUserCommentsOutputInfo data) {
			// The reply's inner data is kept, not the wrapper; setValues reads it after the
			// message arrives.
			mCommentInfo = data.getData();
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA_READY);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_comment_result;
	}

	@Override
	protected int getTitleResID() {
		return R.string.comment_result_title;
	}

	@Override
	protected void onInit() {
		mImageViewHead = (ImageView) findViewById(R.id.iv_user_head);
		mTextViewUserName = (TextView) findViewById(R.id.tv_username);
		mImageViewUserSex = (ImageView) findViewById(R.id.iv_usersex);
		mTextViewUngoTimes = (TextView) findViewById(R.id.tv_ungo_times_real);
		mTextViewHeadCondition = (TextView) findViewById(R.id.tv_head_real);
		mLinearLayoutTags = (LinearLayout) findViewById(R.id.lv_tags);

		mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipRefreshLayout.setOnRefreshListener(this);

		// Created before initUserInfo, which loads the head image through it.
		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);

		// The header comes from the intent and is set once; refresh() sends the request whose
		// reply fills the rest.
		initUserInfo();
		refresh();
		super.onInit();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void doRequest() {
		// The current session id and mUId are the request's inputs, and the result comes back
		// through mRequestListener.
		String sid = AuthManager.get().getAuthInfo().getSessionId();
		MoGetUserCommentProcessor processor = new MoGetUserCommentProcessor(getApplicationContext(), mRequestListener, sid, mUId);
		processor.process();
	}

	private void refresh() {
		mSwipRefreshLayout.setRefreshing(true);
		doRequest();
	}

	private void initUserInfo() {
		// A missing uid gives 0, and a missing sex gives 0, which then shows the women icon.
		mUId = getIntent().getLongExtra(EXTRA_KEY_USERID, 0);
		mUserName = getIntent().getStringExtra(EXTRA_KEY_NICKNAME);
		mImage = getIntent().getStringExtra(EXTRA_KEY_IMAGE);
		mSex = getIntent().getIntExtra(EXTRA_KEY_SEX, 0);

		mTextViewUserName.setText(mUserName);
		// Only 1 picks the man icon; any other value, including the default 0, picks the women
		// icon.
		if (mSex == 1) {
			mImageViewUserSex.setImageResource(R.drawable.man);
		} else {
			mImageViewUserSex.setImageResource(R.drawable.women);
		}
		mHeadImageLoader.get(mImage, mImageViewHead);
	}

	private void setValues() {
		int ungoTimes = mCommentInfo.getBroke_times();
		// The count gets a suffix, so 3 becomes "3次".
		mTextViewUngoTimes.setText(ungoTimes + "次");

		// 0 and 1 get fixed texts, and any other value, such as one not yet set, falls to the
		// default text.
		switch (mCommentInfo.getReal_image()) {
		case 0:
			mTextViewHeadCondition.setText("否");
			break;
		case 1:
			mTextViewHeadCondition.setText("是");
			break;
		default:
			mTextViewHeadCondition.setText("暂无评价");
			break;
		}

		setTags(mCommentInfo.getTags());

	}

	/**
	 * The tag row is rebuilt from scratch on each successful refresh.
	 */
	private void setTags(List<String> tags) {

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 10, 0);
		// Clearing first keeps repeated pull-to-refresh results from stacking duplicate tags.
		mLinearLayoutTags.removeAllViews();

		int i = 0;
		// With a null list the row stays empty after the clear.
		if (tags != null) {
			for (String userTag : tags) {
				TextView buttonTag = (TextView) inflater.inflate(R.layout.item_tag, null);
				buttonTag.setText(userTag);
				// The k-th tag takes the k-th background entry, so the list length must not exceed
				// UIUtils.TAG_BACKGROUND_RESOURCE.
				buttonTag.setBackgroundResource(UIUtils.TAG_BACKGROUND_RESOURCE[i]);
				buttonTag.setTextColor(this.getResources().getColor(R.color.white));
				buttonTag.setPadding(0, 5, 5, 5);
				buttonTag.setLayoutParams(layoutParams);

				// Inserting at index 0 reverses the order: for [a, b, c] the row reads c, b, a,
				// and c carries background entry 2.
				mLinearLayoutTags.addView(buttonTag, 0);
				i++;

			}
		}

	}

}
