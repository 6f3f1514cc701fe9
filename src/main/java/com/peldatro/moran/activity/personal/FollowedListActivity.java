/*
 * Shows the users the signed-in user follows in a pull-to-refresh list, and lets each row unfollow
 * its user. A refresh posts the mRefresh runnable, which starts MoGetFollowListProcessor with the
 * current session id. Its listener hands the result to mHandler as a message. The handler then
 * replaces mFollowedList, shows or hides the empty-tips footer and notifies FollowedListAdapter. A
 * confirmed unfollow runs MoUnFollowProcessor, and its success message makes the handler show a
 * toast and schedule another refresh. mFollowedList is written only by the handler and read by the
 * adapter.
 */
package com.peldatro.moran.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoFollowListOutputInfo;
import com.peldatro.moran.processor.social.follow.MoUnFollowProcessor;
import com.peldatro.moran.processor.userinfo.follow.MoGetFollowListProcessor;

import java.util.List;

public class FollowedListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "FollowedListActivity";

	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_DATA_EMPTY = 102;
	protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 103;
	protected static final int MESSAGE_REFRESH_DATA_READY = 104;

	private View mEmptyView;
	private ListView mListViewFollowedList;
	private FollowedListAdapter mFollowedListAdapter;
	/**
	 * Current rows. It is null before the first successful load, or when a response carries no
	 * list, and getCount treats null as zero rows.
	 */
	private List<MoFollowListOutputInfo.FollowUser> mFollowedList;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	/**
	 * Set to this activity at the start of onInit. The adapter's inflater field reads it when the
	 * adapter is constructed, so the adapter must be created after this assignment.
	 */
	private Context context;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_followed;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_followed;
	}

	private ImageLoader mHeadImageLoader;

	/**
	 * Builds the tips view that serves as a list footer whenever the loaded list is null or empty.
	 * It is inflated without a parent and is not attached until addFooterView.
	 */
	private void initEmptyTips() {
		mEmptyView = LayoutInflater.from(this).inflate(
				R.layout.common_empty_text_tips, null);
		((TextView) mEmptyView.findViewById(R.id.empty_text_tips))
				.setText(R.string.personal_follow_list_empty_tips);
	}

	@Override
	protected void onInit() {
		super.onInit();
		context = this;
		initEmptyTips();
		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
		mListViewFollowedList = (ListView) findViewById(R.id.lv_followedlist);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		// Adding a footer before setAdapter makes the ListView wrap the adapter with footer
		// support. Before KitKat, footers could only be added before setAdapter, so this lets the
		// handler add the empty footer later. It is removed straight away because no data has
		// loaded yet.
		mListViewFollowedList.addFooterView(mEmptyView);
		mFollowedListAdapter = new FollowedListAdapter();
		mListViewFollowedList.setAdapter(mFollowedListAdapter);
		mListViewFollowedList.removeFooterView(mEmptyView);
		// Starts the first load when the screen opens, through the same delayed path as a pull.
		onRefresh();
	}

	/**
	 * List and view updates run here, on the thread that created the activity. The request
	 * listeners only send messages to this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// unfollow succeeded
			case 4:
				Toast.makeText(context, "取消关注成功", Toast.LENGTH_LONG).show();
				refresh();
				break;
				
			case MESSAGE_REFRESH_DATA_READY:
				mFollowedList = (List<MoFollowListOutputInfo.FollowUser>) msg.obj;
				// The footer is removed first so it is never added twice. It comes back only for a
				// null or empty list; for example, a response with zero users shows only the tips
				// text.
				mListViewFollowedList.removeFooterView(mEmptyView);
				if (null == mFollowedList || 0 == mFollowedList.size()) {
					mListViewFollowedList.addFooterView(mEmptyView);
				}
				mFollowedListAdapter.notifyDataSetChanged();
				mSwipeRefreshWidget.setRefreshing(false);
				break;
				
			case MESSAGE_REQUEST_FAILED:
				Utility.makeText(
						FollowedListActivity.this.getApplicationContext(),
						R.string.net_error);
				mSwipeRefreshWidget.setRefreshing(false);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Coalesces refresh requests. Removing any pending mRefresh before posting means several calls
	 * within 100 ms, such as a pull just after an unfollow succeeds, start a single request 100 ms
	 * after the last call.
	 */
	private void refresh() {
		mHandler.removeCallbacks(mRefresh);
		mHandler.postDelayed(mRefresh, 100);
	}

	class FollowedListAdapter extends BaseAdapter {

		/**
		 * Shared by every row's button. The user id comes from the button's tag, which getView
		 * resets to a Long on each bind, so a recycled button acts for the user it currently
		 * shows.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				UIUtils.showYesNoDialog(FollowedListActivity.this,
						new UIUtils.IYesNoCallback() {

							@Override
							public void onClicked(boolean yesOrNo) {
								if (yesOrNo) {
									// The session id is read when the user confirms, not when the
									// row is bound.
									String sid = AuthManager.get()
											.getAuthInfo().getSessionId();
									long uid = (Long) v.getTag();
									MoUnFollowProcessor mUnFollowProcessor = new MoUnFollowProcessor(
											FollowedListActivity.this
													.getApplicationContext(),
											mUnFollowListener, sid, uid);
									mUnFollowProcessor.process();
								}
							}
						}, "是否取消关注", "点击确定取消");
			}
		};
		/**
		 * Success sends message 4 to mHandler. Failure is only logged, so the list and the spinner
		 * stay as they were.
		 */
		private IMoSimpleRequestListener mUnFollowListener = new IMoSimpleRequestListener() {

			@Override
			public void onSuccess() {
				Logger.d(TAG, "UnFollow-onSuccess");
				mHandler.sendEmptyMessage(4);
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
				Logger.w(TAG, "UnFollow-onFailed-errorCode=" + errorCode
						+ ";errorMessage=" + errorMessage);
			}
		};
		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return mFollowedList == null ? 0 : mFollowedList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the user; rows read mFollowedList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// getView is only called for positions below getCount, so the list is non-null here.
			final MoFollowListOutputInfo.FollowUser followUser = mFollowedList.get(position);

			if (convertView == null) {
				view = inflater.inflate(R.layout.item_followed_list, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.textViewUserName = (TextView) view
						.findViewById(R.id.tv_username);
				viewHolder.imageUserSex = (ImageView) view
						.findViewById(R.id.iv_usersex);
				viewHolder.imageUserHead = (ImageView) view
						.findViewById(R.id.iv_black_head);
				viewHolder.textViewUserSign = (TextView) view
						.findViewById(R.id.tv_sign);
				viewHolder.buttonRelease = (Button) view
						.findViewById(R.id.bt_release_followed);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.textViewUserName.setText(followUser.getNickname());
			viewHolder.textViewUserSign.setText(followUser.getSignature());
			// The tag and listeners are set on every bind, not only when the row is inflated,
			// because a recycled row would otherwise keep the previous user's uid and click
			// targets.
			viewHolder.buttonRelease.setTag(Long.valueOf(followUser.getUid()));
			viewHolder.buttonRelease.setOnClickListener(onClickListener);
			mHeadImageLoader.get(followUser.getImage(),
					viewHolder.imageUserHead);
			// A new listener is made per bind so it captures this row's followUser rather than the
			// user the recycled row showed before.
			viewHolder.imageUserHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent(context,
							PersonalDetailActivity.class);
					data.putExtra("uid", followUser.getUid());
					context.startActivity(data);

				}
			});
			// Sex 0 shows the women icon; every other value shows the man icon.
			if (followUser.getSex() == 0) {
				viewHolder.imageUserSex.setImageResource(R.drawable.women);
			} else {
				viewHolder.imageUserSex.setImageResource(R.drawable.man);
			}

			return view;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView imageUserHead;
		ImageView imageUserSex;
		TextView textViewUserName;
		TextView textViewUserSign;
		Button buttonRelease;
	}

	/**
	 * Runs on mHandler's thread once the delay set in refresh has passed. It turns the spinner on
	 * so a refresh started from code shows it too, and the handler turns the spinner off on either
	 * outcome.
	 */
	private final Runnable mRefresh = new Runnable() {

		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(true);

			String sid = AuthManager.get().getAuthInfo().getSessionId();

			MoGetFollowListProcessor mMoGetFollowListProcessor = new MoGetFollowListProcessor(
					FollowedListActivity.this.getApplicationContext(),
					mFollowListListener, sid);

			mMoGetFollowListProcessor.process();
		}
	};
	private IMoSyncRequestListener<MoFollowListOutputInfo> mFollowListListener = new IMoSyncRequestListener<MoFollowListOutputInfo>() {

		@Override
		public void onSuccess(MoFollowListOutputInfo data) {
			Logger.d(TAG, "onSuccess");
			// The list, possibly null, is handed to the handler, which replaces it and notifies
			// the adapter in one step.
			mHandler.obtainMessage(MESSAGE_REFRESH_DATA_READY, data.getData()).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage="
					+ errorMessage);
			// The handler shows the network error and stops the spinner, keeping the current list.
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};

}
