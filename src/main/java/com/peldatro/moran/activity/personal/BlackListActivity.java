/*
 * Shows the signed-in user's blacklist in a pull-to-refresh list, where each row can be unblocked
 * or opened in a detail screen. refresh() turns on the spinner and posts mRefresh, which runs
 * MoGetBlackListProcessor with the current session id. Its listener forwards either the fetched
 * list or a failure code to mHandler. The handler replaces mBlackList and notifies
 * BlackListAdapter, which reads that field directly for its count and rows. A row's release button
 * runs MoUnBlackProcessor, and its success message shows a toast and calls refresh() again, so the
 * list is refetched instead of edited in place.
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
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoPersonListOutputInfo;
import com.peldatro.moran.processor.social.black.MoUnBlackProcessor;
import com.peldatro.moran.processor.userinfo.userlist.MoGetBlackListProcessor;

import java.util.List;

public class BlackListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "BlackListActivity";
	private ListView mListViewBlackList;
	private BlackListAdapter mBlackListAdapter;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	/**
	 * Message codes for mHandler; each listener callback sends exactly one of them.
	 */
	private final int HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE = 2;
	private final int HANDLER_MESSAE_UNBLACK_SUCCESS=3;
	private final int HANDLER_MESSAE_DOWMLOAD_DATA_FAILED = 4;
	/**
	 * Null until the first successful fetch, and getCount treats null as an empty list. It is only
	 * ever replaced as a whole, on the handler's thread.
	 */
	private List<MoPersonListOutputInfo.MoUserModel> mBlackList;

	/**
	 * Listeners only post a message code (with the fetched list) here, so list, spinner and adapter
	 * updates happen on the thread that owns this Handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a successful fetch sends this code, with the new list.
			case HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE:
				mBlackList = (List<MoPersonListOutputInfo.MoUserModel>) msg.obj;
				mSwipeRefreshWidget.setRefreshing(false);
				mBlackListAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAE_UNBLACK_SUCCESS:
				Toast.makeText(context, "黑名单已解除", Toast.LENGTH_LONG).show();
				refresh();
				break;
			case HANDLER_MESSAE_DOWMLOAD_DATA_FAILED:
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
				mSwipeRefreshWidget.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_blacklist;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_setting_black_list;
	}

	private ImageLoader mHeadImageLoader;
	private Context context;

	@Override
	protected void onInit() {
		super.onInit();
		// This must be set before the adapter is created below, because BlackListAdapter's
		// inflater field reads context when the adapter is constructed.
		context = BlackListActivity.this;
		mListViewBlackList = (ListView) findViewById(R.id.lv_blacklist);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		mBlackListAdapter = new BlackListAdapter();
		mListViewBlackList.setAdapter(mBlackListAdapter);
		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
		// The first load runs 100 ms after onInit, through the same refresh() path that
		// pull-to-refresh uses, so the spinner is shown for it too.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				refresh();
			}
		}, 100);
	}

	/**
	 * Rows index mBlackList directly, so the adapter only sees new data after the handler assigns
	 * the list and calls notifyDataSetChanged.
	 */
	class BlackListAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return mBlackList == null ? 0 : mBlackList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the user model; click handling indexes mBlackList
			// itself.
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
			final MoPersonListOutputInfo.MoUserModel blackUser = mBlackList.get(position);
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_black_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textViewUserName = (TextView) view
						.findViewById(R.id.tv_username);
				viewHolder.imageUserSex = (ImageView) view
						.findViewById(R.id.iv_usersex);
				viewHolder.imageUserHead = (ImageView) view
						.findViewById(R.id.iv_black_head);
				viewHolder.textViewUserSign = (TextView) view
						.findViewById(R.id.tv_sign);
				viewHolder.textViewRelationShip = (TextView) view
						.findViewById(R.id.tv_relationship);
				viewHolder.buttonRelease = (Button) view
						.findViewById(R.id.bt_release_black);

				view.setTag(viewHolder);
			}

			else
				viewHolder = (ViewHolder) view.getTag();

			viewHolder.textViewUserName.setText(blackUser.getNickname());
			viewHolder.textViewUserSign.setText(blackUser.getSignature());
			viewHolder.textViewRelationShip.setText(blackUser.getExtra());
			// Both clickable views carry the row position as their tag. The shared listener
			// resolves it against mBlackList at click time, so it reads whatever list is current
			// then.
			viewHolder.buttonRelease.setTag(position);
			viewHolder.buttonRelease.setOnClickListener(onClickListener);
			viewHolder.imageUserHead.setTag(position);
			viewHolder.imageUserHead.setOnClickListener(onClickListener);

			// Sex 0 shows the women icon and 1 shows the man icon. Any other value clears the icon
			// the recycled row already had.
			switch (blackUser.getSex()) {
			case 0:
				viewHolder.imageUserSex.setImageResource(R.drawable.women);
				break;

			case 1:
				viewHolder.imageUserSex.setImageResource(R.drawable.man);
				break;

			default:
				viewHolder.imageUserSex.setImageDrawable(null);
				break;
			}
			mHeadImageLoader.get(blackUser.getImage(),
					viewHolder.imageUserHead);
			return view;
		}

		/**
		 * A single listener serves every row and dispatches on the clicked view's id.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.iv_black_head:
					Intent intentDetail = new Intent(BlackListActivity.this,
							PersonalDetailActivity.class);
					// The Integer tag set in getView selects the user, whose uid is passed as the
					// "uid" extra.
					intentDetail.putExtra("uid", mBlackList.get((Integer) v.getTag()).getUid());
					startActivity(intentDetail);
					break;

				case R.id.bt_release_black:
						Logger.d(TAG, "UnBlack-onclick");
						int pos = ((Integer) v.getTag()).intValue();
						MoPersonListOutputInfo.MoUserModel blackUser =mBlackList.get(pos);
						// The session id is read from AuthManager at click time, not cached.
						String sid = AuthManager.get().getAuthInfo().getSessionId();
						MoUnBlackProcessor unBlackProcessor = new MoUnBlackProcessor(getApplicationContext(),
										mUnBlackListener, sid,blackUser.getUid());
						unBlackProcessor.process();
					break;
				}
			}

		};
		/**
		 * Success goes through the handler, which shows a toast and refetches. Failure is only
		 * logged, so the row stays until the next refresh.
		 */
		private IMoSimpleRequestListener mUnBlackListener = new IMoSimpleRequestListener(){

			@Override
			public void onSuccess() {
				Logger.d(TAG, "unBlack-onSuccess");
				mHandler.sendEmptyMessage(HANDLER_MESSAE_UNBLACK_SUCCESS);
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
				Logger.w(TAG, "unBlack-onFailed-errorCode="+errorCode+";errorMessage="+errorMessage);
			}
			
		};
	}

	private static class ViewHolder {
		TextView textViewUserName;
		ImageView imageUserSex;
		ImageView imageUserHead;
		TextView textViewUserSign;
		TextView textViewRelationShip;
		Button buttonRelease;
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Removing a pending mRefresh before posting means repeated calls, such as a pull followed by
	 * an unblock success, collapse into one fetch if it has not run yet.
	 */
	private void refresh() {
		mSwipeRefreshWidget.setRefreshing(true);
		mHandler.removeCallbacks(mRefresh);
		mHandler.post(mRefresh);
	}

	/**
	 * Creates a new processor on every run, using the session id current at that moment.
	 */
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			String sid = AuthManager.get().getAuthInfo().getSessionId();
			MoGetBlackListProcessor moGetBlackListProcessor = new MoGetBlackListProcessor(
					BlackListActivity.this, mListener, sid);
			moGetBlackListProcessor.process();
		}
	};
	private IMoSyncRequestListener<MoPersonListOutputInfo> mListener = new IMoSyncRequestListener<MoPersonListOutputInfo>() {

		@Override
		public void onSuccess(MoPersonListOutputInfo data) {
			Logger.d(TAG, "onSuccess...");
			// The list is handed to the Handler, which replaces it and notifies the adapter in
			// one step.
			mHandler.obtainMessage(HANDLER_MESSAE_DOWMLOAD_DATA_COMPLETE, data.getData()).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "onFailed errorCode = " + errorCode
					+ "; errorMessage = " + errorMessage);
			// The spinner stops and a network error toast appears, while mBlackList is left as it
			// was, so the old rows stay visible.
			mHandler.sendEmptyMessage(HANDLER_MESSAE_DOWMLOAD_DATA_FAILED);
		}
	};
}
