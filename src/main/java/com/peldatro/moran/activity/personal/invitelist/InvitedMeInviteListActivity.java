/*
 * Loads the invitations for the current session and shows them in a pull-to-refresh list. Every
 * load, including the first from onInit, goes through onRefresh, which posts mRefresh on the
 * handler. mRefresh starts a MoInvitedMeDatingListProcessor with mInvitedListListener, whose
 * callbacks post a message back to mHandler. The handler alone replaces mDatingList, updates the
 * adapter, shows or hides the empty-tips footer and stops the spinner.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoInvitedMeDatingListProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.List;

/**
 * 邀请我的: the open invitations the current user was invited to. A row opens the invitation's
 * detail, where the user can sign up. Pull-to-refresh and the first load both go through onRefresh.
 */
public class InvitedMeInviteListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "InvitedMeInviteListActivity";

	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mEmptyView;//没有的列表的提示

	private FavInviteListItemAdapter mListItemAdapter;

	/**
	 * Null until the first successful load, and null again if a response carries no data; the row
	 * click listener checks for both null and position.
	 */
	private List<MoDatingListOutputInfo.DataModel> mDatingList;

	/**
	 * Message codes used only between the request listener and mHandler.
	 */
	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_REFRESH_DATA_READY = 104;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_published_invitelist;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_invite_me;
	}

	@Override
	protected void onInit() {
		super.onInit();
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
		((TextView) mEmptyView.findViewById(R.id.empty_text_tips)).setText(R.string.personal_invite_me_list_empty_tips);
		mListView = (ListView) findViewById(R.id.lv_publishedinvite);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// mDatingList is still null here, so the adapter starts empty until the handler passes it
		// a list through setData.
		mListItemAdapter = new FavInviteListItemAdapter(this, mDatingList,
				new ImageLoader(this, R.drawable.tou_yaoyue_big), new ImageLoader(this, R.drawable.morenxican));
		// As in the neighbouring lists, the empty-tips footer is added before setAdapter so that the
		// adapter gets wrapped, then removed; the handler adds it back for an empty list.
		mListView.addFooterView(mEmptyView);
		mListView.setAdapter(mListItemAdapter);
		mListView.removeFooterView(mEmptyView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 点击空提示footer时忽略
				if (mDatingList == null || position >= mDatingList.size()) {
					// With an empty list only the footer row exists, at position 0; 0 >= size 0,
					// so the tap does nothing.
					return;
				}
				Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
				intent.putExtra(DinnerDetailActivity.DINNER_ITEM, mDatingList.get(position));
				startActivity(intent);
			}
		});
		onRefresh();
	}

	/**
	 * Callbacks run on the request's worker thread: the list goes to the handler, which assigns it.
	 */
	private IMoSyncRequestListener<MoDatingListOutputInfo> mInvitedListListener = new IMoSyncRequestListener<MoDatingListOutputInfo>() {
		@Override
		public void onSuccess(MoDatingListOutputInfo data) {
			Logger.d(TAG, "InvitedList-onSuccess...");
			// data.getData() may be null; the handler treats that the same as an empty list.
			mHandler.obtainMessage(MESSAGE_REFRESH_DATA_READY, data.getData()).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "InvitedList-onFailed...errorCode=" + errorCode
					+ ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA_READY:
				mDatingList = (List<MoDatingListOutputInfo.DataModel>) msg.obj;
				mListItemAdapter.setData(mDatingList);
				mListItemAdapter.notifyDataSetChanged();
				// Removing the footer before adding it again means repeated refreshes never stack
				// two footers, and a list that is no longer empty loses it.
				mListView.removeFooterView(mEmptyView);
				if (mDatingList == null || mDatingList.size() == 0) {
					mListView.addFooterView(mEmptyView);
				}
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			// A failed load keeps the rows already shown and only stops the spinner.
			case MESSAGE_REQUEST_FAILED:
				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Refresh calls within 100 ms collapse into one request.
		mHandler.removeCallbacks(mRefresh);
		// Example: calls at 0 ms and 50 ms. The second removes the first post, so a single request
		// starts at about 150 ms.
		mHandler.postDelayed(mRefresh, 100);
	}

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			// Set here as well, because the first load from onInit is not started by a pull
			// gesture.
			mSwipeRefreshLayout.setRefreshing(true);

			// The session id is read each time a request starts, not kept from onInit.
			String sid = AuthManager.get().getAuthInfo().getSessionId();

			MoInvitedMeDatingListProcessor processor = new MoInvitedMeDatingListProcessor(
					getApplicationContext(), mInvitedListListener, sid);
			processor.process();
		}
	};
}
