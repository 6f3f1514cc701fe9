/*
 * Shows the dating entries the current user follows, with pull-to-refresh. onInit wires the views
 * and builds the adapter while mDatingList is still null, then starts the first load through
 * onRefresh. onRefresh debounces by posting mRefresh after 100 ms. mRefresh turns on the spinner
 * and runs MoFollowedDatingListProcessor with the session id. mFollowedListListener stores the
 * result in mDatingList and messages mHandler. mHandler pushes the data into the adapter, shows an
 * empty-tip footer when nothing came back, and stops the spinner. On failure it shows a network
 * error toast instead.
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
import com.peldatro.moran.processor.dating.datinglist.MoFollowedDatingListProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.List;

/**
 * Shows the peldatro the current user follows. Pull-to-refresh and the first load both go through
 * onRefresh.
 */
public class FavInviteListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	private static final String TAG = "FavInviteListActivity";
	public static final String EXTRA_KEY_USERID = "uid";

	/**
	 * This is the fallback when the intent carries no uid; onResume compares mUid against it to
	 * choose the title.
	 */
	public static final long NO_USER_ID = 10000;

	// 邀约列表,控件
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mEmptyView;//没有的列表的提示

	private FavInviteListItemAdapter mListItemAdapter;
	private ImageLoader mListImageLoader;
	private ImageLoader mBusinessImageLoader;

	private List<MoDatingListOutputInfo.DataModel> mDatingList;
	private Long mUid;

	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_REFRESH_DATA_READY = 104;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_published_invitelist;
	}
	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_fav;
	}
	/**
	 * 初始化空数据提示View
	 */
	private void initEmptyTips() {
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
		((TextView)mEmptyView.findViewById(R.id.empty_text_tips)).setText(R.string.personal_fav_invite_list_empty_tips);
	}
	@Override
	protected void onInit() {
		super.onInit();
		initEmptyTips();
		mListView = (ListView) findViewById(R.id.lv_publishedinvite);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mUid = getIntent().getLongExtra(EXTRA_KEY_USERID, NO_USER_ID);
		Logger.i(TAG, "" + mUid);

		mListImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
		mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);
		mListItemAdapter = new FavInviteListItemAdapter(this, mDatingList,
				mListImageLoader, mBusinessImageLoader);
		// 设置adapter前先添加空提示footer，随后移除
		mListView.addFooterView(mEmptyView);
		// On older Android versions, ListView accepts footers after setAdapter only if one was
		// added before it. The add and remove around this call let mHandler attach the empty tip
		// later.
		mListView.setAdapter(mListItemAdapter);
		mListView.removeFooterView(mEmptyView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 点击空提示footer时忽略
				if (mDatingList == null || position < 0 || position >= mDatingList.size()) {
					return;
				}
				// When the list is empty, the footer sits at position 0 while the size is 0, so
				// the check above returns. Otherwise, with no header added here, positions match
				// list indexes.
				MoDatingListOutputInfo.DataModel item = mDatingList.get(position);

				Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
				// The tapped row is handed to DinnerDetailActivity under the key DINNER_ITEM.
				intent.putExtra("DINNER_ITEM", item);
				startActivity(intent);
			}
		});
		onRefresh();
	}

	private IMoSyncRequestListener<MoDatingListOutputInfo> mFollowedListListener = new IMoSyncRequestListener<MoDatingListOutputInfo>() {
		@Override
		public void onSuccess(MoDatingListOutputInfo data) {
			Logger.d(TAG, "FollowdList-onSuccess...");

			//设置数据进去
			mDatingList = data.getData();
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA_READY);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "FollowdList-onFailed...errorCode=" + errorCode
					+ ";errorMessage=" + errorMessage);
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};

	/**
	 * Created without a Looper argument, this Handler binds to the thread that builds the
	 * activity, so handleMessage updates views there whatever thread the listener used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA_READY:
				// 设置数据进去
				if(mListItemAdapter != null) {
					mListItemAdapter.setData(mDatingList);
					mListItemAdapter.notifyDataSetChanged();
				}
				// Removing the footer first keeps repeated refreshes of an empty list from
				// stacking a second footer.
				mListView.removeFooterView(mEmptyView);
				// 给listview添加底部提示
				if (mDatingList == null || mDatingList.size() == 0) {
					mListView.addFooterView(mEmptyView);
				}
				mSwipeRefreshLayout.setRefreshing(false);
				break;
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
		// Dropping any pending run before posting collapses refreshes that arrive within 100 ms
		// into a single request.
		mHandler.removeCallbacks(mRefresh);
		mHandler.postDelayed(mRefresh, 100);
	}

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			// The spinner is turned on here so the first load from onInit shows it too, not only a
			// pull gesture.
			mSwipeRefreshLayout.setRefreshing(true);

			String sid = AuthManager.get().getAuthInfo().getSessionId();

			MoFollowedDatingListProcessor processor = new MoFollowedDatingListProcessor(
					getApplicationContext(), mFollowedListListener, sid);
			processor.process();
		}
	};

	@Override
	public void onResume() {
		// mUid is unboxed and compared by value, so any uid passed in other than 10000 switches
		// the title.
		if (mUid != NO_USER_ID)
		{
			setTitle("发布中 的邀约");
			setBarTitle("发布中 的邀约");
		}
		super.onResume();
	}
}
