/*
 * Loads the signed-in user's followers into a pull-to-refresh list and lets a row follow its user.
 * refresh turns the spinner on and posts mRefresh, which starts MoGetFansListProcessor with the
 * current session id. mListener turns the result into a message for mHandler, which stores the
 * list in mFansList, stops the spinner and notifies the adapter. A follow reports its outcome as a
 * toast and does not reload the list. Clicking an avatar opens PersonalDetailActivity for that
 * row's uid.
 */
package com.peldatro.moran.activity.personal;

import android.annotation.SuppressLint;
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
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoPersonListOutputInfo;
import com.peldatro.moran.processor.social.follow.MoFollowProcessor;
import com.peldatro.moran.processor.userinfo.userlist.MoGetFansListProcessor;

import java.util.List;

/**
 * Lists the users following the signed-in user. The row button follows that user back.
 */
public class FollowedMeListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "FollowedMeListActivity";

	private ListView mListViewFollowedList;
	private FollowedListAdapter mFollowedListAdapter;
	/**
	 * Null until the first successful load, or when a response carries no list. getCount then
	 * reports zero rows, and no empty tips are shown.
	 */
	private List<MoPersonListOutputInfo.MoUserModel> mFansList;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private Context context;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_followed;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_followed_me;
	}

	private ImageLoader mHeadImageLoader;

	@Override
	protected void onInit() {
		super.onInit();
		context = this;

		mListViewFollowedList = (ListView) findViewById(R.id.lv_followedlist);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		// The adapter is created after context is set because its inflater field reads context at
		// construction.
		mFollowedListAdapter = new FollowedListAdapter();
		mListViewFollowedList.setAdapter(mFollowedListAdapter);

		// Creating the loader after setAdapter works because mFansList is still null: getCount is
		// zero, so getView, which uses the loader, cannot run before a load completes.
		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);

		// The first load is deferred by 100 ms through mHandler rather than started directly.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		}, 100);
	}

	/**
	 * Message codes for mHandler; they only need to differ from each other within its switch.
	 */
	private final int HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE = 2;
	private final int HANDLER_MESSAE_DOWMLOAD_DATA_FAILED = 3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful load brings the new list.
			case HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE:
				// An unchecked cast. The list may be null, which getCount treats as empty.
				mFansList = (List<MoPersonListOutputInfo.MoUserModel>) msg.obj;
				mSwipeRefreshWidget.setRefreshing(false);
				mFollowedListAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAE_DOWMLOAD_DATA_FAILED:
				// After a failure, the previous list stays on screen.
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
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
	 * Posts at once rather than after a delay. Removing any pending mRefresh first means two calls
	 * made before it runs start only one request.
	 */
	private void refresh() {
		mSwipeRefreshWidget.setRefreshing(true);
		mHandler.removeCallbacks(mRefresh);
		mHandler.post(mRefresh);
	}

	class FollowedListAdapter extends BaseAdapter {

		/**
		 * One listener serves every row; the uid comes from the tag that getView resets on each
		 * bind.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sid = AuthManager.get().getAuthInfo().getSessionId();
				// The tag is the row user's Long uid, set in getView.
				new MoFollowProcessor(getApplicationContext(), mFollowListener, sid, (Long) v.getTag()).process();
			}
		};
		/**
		 * Runs on the request's worker thread; Utility.makeText posts the toasts to the main thread.
		 */
		private IMoSimpleRequestListener mFollowListener = new IMoSimpleRequestListener() {

			@Override
			public void onSuccess() {
				Utility.makeText(context, "关注成功");
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
				Logger.w(TAG, "Follow-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
				Utility.makeText(context, "关注失败，" + errorMessage);
			}
		};
		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return mFansList == null ? 0 : mFansList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the user; rows read mFansList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;

			if (convertView == null) {
				view = inflater.inflate(R.layout.item_followed_me_list, parent,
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
			// position is always below getCount here, so mFansList is non-null.
			final MoPersonListOutputInfo.MoUserModel user = mFansList.get(position);

			viewHolder.textViewUserName.setText(user.getNickname());
			viewHolder.textViewUserSign.setText(user.getSignature());
			// The tag and listeners are reset on every bind so a recycled row never acts for the
			// user it showed before.
			viewHolder.buttonRelease.setTag(Long.valueOf(user.getUid()));
			viewHolder.buttonRelease.setOnClickListener(onClickListener);
			viewHolder.imageUserHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent(context,
							PersonalDetailActivity.class);
					data.putExtra("uid", user.getUid());
					context.startActivity(data);

				}
			});
			// Only 1 and 0 set an icon; any other value clears the icon the recycled row last
			// showed.
			switch (user.getSex()) {
			case 1:
				viewHolder.imageUserSex.setImageResource(R.drawable.man);
				break;

			case 0:
				viewHolder.imageUserSex.setImageResource(R.drawable.women);
				break;

			default:
				viewHolder.imageUserSex.setImageDrawable(null);
				break;
			}

			mHeadImageLoader
					.get(user.getImage(), viewHolder.imageUserHead);

			return view;
		}

	}

	private static class ViewHolder {
		ImageView imageUserHead;
		ImageView imageUserSex;
		TextView textViewUserName;
		TextView textViewUserSign;
		Button buttonRelease;
	}

	/**
	 * Reads the session id each time it runs, so every load uses the current session. The activity
	 * itself is passed to the processor as its context.
	 */
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(true);
			String sid = AuthManager.get().getAuthInfo().getSessionId();

			MoGetFansListProcessor mProcessor = new MoGetFansListProcessor(
					FollowedMeListActivity.this, mListener, sid);

			mProcessor.process();
		}
	};

	private IMoSyncRequestListener<MoPersonListOutputInfo> mListener = new IMoSyncRequestListener<MoPersonListOutputInfo>() {

		@Override
		public void onSuccess(MoPersonListOutputInfo data) {
			Logger.d(TAG, "onSuccess...");

			mHandler.obtainMessage(HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE, data.getData()).sendToTarget();

		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "onFailed errorCode = " + errorCode
					+ "; errorMessage = " + errorMessage);
			// The handler shows the network error and stops the spinner.
			mHandler.sendEmptyMessage(HANDLER_MESSAE_DOWMLOAD_DATA_FAILED);
		}
	};
}
