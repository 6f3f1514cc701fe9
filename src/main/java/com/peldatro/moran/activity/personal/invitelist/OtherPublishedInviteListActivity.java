/*
 * Shows the dinner invitations published by the user whose id arrives in the launching Intent, as
 * a pull-to-refresh list. onInit builds the list, the adapter and the empty-tips view, then calls
 * onRefresh, which posts mRefresh on mHandler after 100 ms. mRefresh starts
 * MoOtherPublishedDatingListProcessor with the session id and mUid. Its listener stores the result
 * in mDatingList and messages mHandler, which pushes the list into the adapter, shows the empty
 * tips when there are no items and stops the spinner. Tapping a row opens DinnerDetailActivity
 * with that row's item.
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
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoOtherPublishedDatingListProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.List;

public class OtherPublishedInviteListActivity extends BaseActivity
								implements OnRefreshListener{

	private static final String TAG = "FavInviteListActivity";

	public static final String EXTRA_KEY_USERID = "uid";
	/**
	 * Fallback for mUid when the Intent has no "uid" extra; onResume compares against it to decide
	 * whether to set the title.
	 */
	public static final long NO_USER_ID = 10000L;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_published_invitelist;
	}
	
	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_fav;
	}

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mEmptyView;
	private void initEmptyTips() {
		// Inflated without a parent so the same view can be added to and removed from the list as
		// a footer.
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
		TextView tvEmpty = (TextView)mEmptyView.findViewById(R.id.empty_text_tips);
		tvEmpty.setText(R.string.personal_other_publish_invite_list_empty_tips);
	}
	
	
	@Override
	protected void onInit() {
		super.onInit();
		
		initEmptyTips();
		
		mListView = (ListView) findViewById(R.id.lv_publishedinvite);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		// getLongExtra returns NO_USER_ID when the extra is missing, so mUid is never null after
		// this line.
		mUid = getIntent().getLongExtra(EXTRA_KEY_USERID, NO_USER_ID);
		Logger.i(TAG, ""+mUid);
		
		mListImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);	
		mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);	
		
		mListItemAdapter = new FavInviteListItemAdapter(this, mDatingList, 
													mListImageLoader, mBusinessImageLoader);
		
		// On older platform versions a footer can only be added before setAdapter, and adding it
		// here makes the list support footers. The handler can then add this footer later; it is
		// removed right after setAdapter so nothing shows before data arrives.
		mListView.addFooterView(mEmptyView);
		
		mListView.setAdapter(mListItemAdapter);
		
		mListView.removeFooterView(mEmptyView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// the empty-tips footer has no data item behind it
				if (mDatingList == null || position >= mDatingList.size()) {
					return;
				}
				// With no header view, the clicked position is also the index into mDatingList.
				MoDatingListOutputInfo.DataModel item = mDatingList.get(position);
				Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
				intent.putExtra("DINNER_ITEM", item);
				startActivity(intent);
			}
			
		});
		
		// The first load goes through the same delayed path as a swipe, so it also shows the
		// spinner.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// Dropping a pending run first means several refreshes within 100 ms start only one
		// request.
		mHandler.removeCallbacks(mRefresh);
    	mHandler.postDelayed(mRefresh,100);
	}
	
	@Override
	public void onResume() {
		// mUid is unboxed for this check, so the values are compared; the custom title is set only
		// when a real user id was passed, and before super.onResume().
		if (mUid != NO_USER_ID) {
			setTitle("发布中 的邀约");
			setBarTitle("发布中 的邀约");
		}
		
		super.onResume();
	}
	
	private final Runnable mRefresh = new Runnable() {
		public void run() {
			mSwipeRefreshLayout.setRefreshing(true);
			
			// The session id is read again on each refresh rather than cached.
			String sid = AuthManager.get().getAuthInfo().getSessionId();

			MoOtherPublishedDatingListProcessor processor = new MoOtherPublishedDatingListProcessor(
					getApplicationContext(), mPeldatroListListener, sid, mUid);
			processor.process();
		}
	};
	
	private Long mUid;
    private ListView mListView;
	private ImageLoader mListImageLoader;
	private ImageLoader mBusinessImageLoader;
	private FavInviteListItemAdapter mListItemAdapter;
	private List<MoDatingListOutputInfo.DataModel> mDatingList;
	
	private IMoSyncRequestListener<MoDatingListOutputInfo> mPeldatroListListener = new IMoSyncRequestListener<MoDatingListOutputInfo>() {
		public void onSuccess(MoDatingListOutputInfo data) {
			Logger.d(TAG, "mPeldatroListListener-onSuccess...");
			// Only the field is replaced here; the adapter receives the new list later in the
			// handler through setData.
			mDatingList = data.getData();
			
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA_READY);
		}
		
		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "FollowdList-onFailed...errorCode="
					+ errorCode + ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};
	
	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_REFRESH_DATA_READY = 104;
	/**
	 * Created in a field initializer, this Handler is bound to the looper of the thread
	 * constructing the activity. The list and spinner updates therefore run there whatever thread
	 * the listener is called on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA_READY:
				if (mListItemAdapter != null) {
					mListItemAdapter.setData(mDatingList);
					mListItemAdapter.notifyDataSetChanged();
				}
				// Removing first keeps the footer from being added twice on repeated refreshes; it
				// comes back only for a null or empty result.
				mListView.removeFooterView(mEmptyView);
				if (mDatingList == null || mDatingList.size() == 0) {
					mListView.addFooterView(mEmptyView);
				}
				
				mSwipeRefreshLayout.setRefreshing(false);
				
				break;
			case MESSAGE_REQUEST_FAILED:
				// On failure the list keeps its previous rows; only a toast and the stopped
				// spinner show the error.
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			}
		}
	};
}
