/*
 * Shows the current user's own published dinner invitations as a pull-to-refresh list. onInit sets
 * up the list, the adapter and the empty-tips footer, then calls onRefresh, which posts mRefresh
 * after 100 ms. mRefresh runs MoPublishedDatingListProcessor with only the session id. Its
 * listener hands the result list to mHandler inside the message, and the LIST_READY handler stores
 * it, feeds the adapter and toggles the empty footer. Tapping a row opens DinnerDetailActivity
 * with that item.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoPublishedDatingListProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.List;

public class PublishedInviteListActivity extends BaseActivity implements OnRefreshListener{
	
	/**
	 * Message codes understood by mHandler: LIST_READY carries the new list in msg.obj, LIST_FAIL
	 * carries nothing.
	 */
	private static final int LIST_READY = 101;
	private static final int LIST_FAIL = 102;
	
	private static final String TAG = "PublishedInviteListActivity";

	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_sent;
	}

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_published_invitelist;
	}
	
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private View mEmptyView;
	private void initEmptyTips() {
		// Inflated with no parent so it can be attached and detached as a list footer.
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
		TextView tvEmpty = (TextView)mEmptyView.findViewById(R.id.empty_text_tips);
		tvEmpty.setText(R.string.personal_publish_invite_list_empty_tips);
	}
	
	@Override
	protected void initUI() {
		super.initUI();
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		
		initEmptyTips();
		mListView = (ListView) findViewById(R.id.lv_publishedinvite);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		mListImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);	
		mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);
		
		mListItemAdapter = new PublishedInviteListItemAdapter(this, mDatingList, 
														mListImageLoader, mBusinessImageLoader);
		
		// Adding the footer before setAdapter lets the list accept footers later on older platform
		// versions. It is detached at once so the tips stay hidden until a result arrives.
		mListView.addFooterView(mEmptyView);
		
		mListView.setAdapter(mListItemAdapter);
		
		mListView.removeFooterView(mEmptyView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// the empty-tips footer has no data item behind it
				if (mDatingList == null || position >= mDatingList.size()) {
					return;
				}
				MoDatingListOutputInfo.DataModel item = mDatingList.get(position);
				Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
				intent.putExtra("DINNER_ITEM", item);
				startActivity(intent);
			}
		});
		
		// The first load uses the same delayed runnable as a swipe.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// Cancelling a pending run first means repeated refreshes within 100 ms start a single
		// request.
		mHandler.removeCallbacks(mRefresh);
    	mHandler.postDelayed(mRefresh,100);
	}
	
	private final Runnable mRefresh = new Runnable() {
		public void run() {
			// Turns the spinner on for the first load too, not only for user swipes.
			mSwipeRefreshLayout.setRefreshing(true);
			
			String sid = AuthManager.get().getAuthInfo().getSessionId();
			// Unlike the other-user screen, no user id is passed, only the session id.
			MoPublishedDatingListProcessor processor = new MoPublishedDatingListProcessor(
					getApplicationContext(), mPublishedListListener, sid);
			processor.process();
		}
	};
	
	private ListView mListView;
	private ImageLoader mListImageLoader;
	private ImageLoader mBusinessImageLoader;
	private PublishedInviteListItemAdapter mListItemAdapter;
	private List<MoDatingListOutputInfo.DataModel> mDatingList;	
	private IMoSyncRequestListener<MoDatingListOutputInfo> mPublishedListListener = 
			new IMoSyncRequestListener<MoDatingListOutputInfo>() {
		public void onSuccess(MoDatingListOutputInfo data) {
			Logger.d(TAG, "mPublishedListListener-onSuccess...");
			// The list travels in msg.obj, so mDatingList is only written inside handleMessage on
			// the handler's thread.
			mHandler.obtainMessage(LIST_READY, data.getData()).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "mPublishedListListener-onFailed...errorCode="
					+ errorCode + ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(LIST_FAIL);
		}
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LIST_READY:
				// msg.obj is null when the response has no data; the null check below then shows
				// the empty tips.
				mDatingList = (List<MoDatingListOutputInfo.DataModel>) msg.obj;
				loadData();
				if (mListItemAdapter != null) {
					mListItemAdapter.setData(mDatingList);
					mListItemAdapter.notifyDataSetChanged();
				}
				// Detach before the emptiness check so the footer is never attached twice.
				mListView.removeFooterView(mEmptyView);
				if (mDatingList == null || mDatingList.size() == 0) {
					mListView.addFooterView(mEmptyView);
				}			
				
				mSwipeRefreshLayout.setRefreshing(false);
				
				break;
			case LIST_FAIL:
				// A failed load only stops the spinner; the previous rows stay and no message is
				// shown.
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The adapter is given the new list here and again just after, in the LIST_READY handler.
	 */
	private void loadData() {
		mListItemAdapter.setData(mDatingList);
	}
}
