/*
 * Shows a swipe-to-refresh list of nearby people fetched for the current location. The list can be
 * narrowed by the invite-code flag from the launching intent and by the choices returned from
 * DiscoveryFilterActivity. onRefresh replaces the whole list. A tap on the footer loads the next
 * page using the cursor from the last response. Both paths go through doRequest. The list footer
 * is switched between an empty-result image and a load-more view. A quick double tap on the title
 * bar scrolls back to the top.
 */
package com.peldatro.moran.activity.discovery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.CommonListFooterControllor;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.discovery.person.MoDiscoveryPersonInputInfo;
import com.peldatro.moran.processor.discovery.person.MoDiscoveryPersonProcessor;
import com.peldatro.moran.processor.model.MoDiscoveryPersonOutputInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists nearby people. The request callbacks only post the message code attached through
 * setExtObject, with the data, which mHandler stores in mCurrentData. That lets one listener serve
 * both refresh and load-more, and keeps every list change on mHandler's thread.
 */
public class DiscoveryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * This int extra is read once in onInit (default 0) and sent as invite_code with every
     * request; InvitedCodeUserSlider passes 1.
     */
    public static final String EXTRA_INVITED_CODE_FILTER = "invited_code_filter";

	private static final String TAG = "DiscoveryListActivity";
	/**
	 * Window in milliseconds in which a second title tap counts as a double tap.
	 */
	private static final int DOUBLE_CLICK_2_TOP_DELAY_TIME = 200;
	/**
	 * This handler code shares mHandler with the 1xx and 2xx codes, so it must stay distinct from
	 * them; ACTION_FILTER is a request code, so its equal value does not clash.
	 */
	private static final int MSG_RESET_DOUBLE_TOP_FLAG = 1;
	/**
	 * Delay before the refresh spinner is shown on first load.
	 */
	private static final int REFRESH_MESSAGE_DELAY_TIME = 100; // 时间不用太长
	private static final int ACTION_FILTER = 1;

	/**
	 * This flag is true for about 200 ms after a title tap; a tap that sees it true scrolls to the
	 * top.
	 */
	private boolean mCan2TheTop;
	
	private Context mContext;

	protected static final int MESSAGE_DATA_EMPTY = 100;

	/**
	 * Codes 102 and 103 are the ones passed to doRequest as setExtObject values; 101 is sent on
	 * any failure; 201 and 202 only toggle the spinner.
	 */
	protected static final int MESSAGE_REQUEST_FAILED = 101;
	protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 102;
	protected static final int MESSAGE_REFRESH_DATA_READY = 103;

	protected static final int MESSAGE_UI_CHANGED_REFRESHING = 201;
	protected static final int MESSAGE_UI_CHANGED_STOP_REFRESH = 202;

	private SwipeRefreshLayout mSwipeRefreshWidget;
	/**
	 * Holds the last successful response; its cursor decides whether another page exists and is
	 * sent with load-more requests.
	 */
	private MoDiscoveryPersonOutputInfo mCurrentData;
	private ListView mListViewList;
	private UserListAdapter mListAdapter;
	private LinearLayout mEmptyView;
	private View mFootView;
	private CommonListFooterControllor mFooterControllor;

	private int mInvitedCodeFilter = 0;
	/** The last result of DiscoveryFilterActivity, null until a filter is chosen. */
	private Intent mFilterData;
	
	/**
	 * The adapter reads this list directly. It starts empty so getCount works before any response
	 * arrives, and a refresh clears and refills it in place.
	 */
	private List<MoDiscoveryPersonOutputInfo.Person> mUserList = new ArrayList<MoDiscoveryPersonOutputInfo.Person>();

	private ImageLoader mHeadImageLoader;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_followed;
	}

	@Override
	protected int getTitleResID() {
		return R.string.discover_title;
	}

	@SuppressLint("InflateParams")
	private View initEmptyFooterView() {
		if (mEmptyView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			mEmptyView = (LinearLayout) inflater.inflate(R.layout.common_empty_image_tips, null);
			ImageView imageView_images = (ImageView) mEmptyView.findViewById(R.id.empty_image);
			imageView_images.setBackgroundResource(R.drawable.person_list_empty);
		}
		return mEmptyView;
	}

	@SuppressLint("InflateParams")
	private View initLoadMoreFooterView() {
		if (mFootView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			mFootView = inflater.inflate(R.layout.load_more, null);
			mFooterControllor = new CommonListFooterControllor(mFootView);
		}
		return mFootView;
	}

	@Override
	protected void onInit() {
		super.onInit();
		mContext = this;
		mInvitedCodeFilter = getIntent().getIntExtra(EXTRA_INVITED_CODE_FILTER, 0);

		mListViewList = (ListView) findViewById(R.id.lv_followedlist);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);

		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
		
		initEmptyFooterView();
		initLoadMoreFooterView();

		// Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
		// added and removed later, which older Android versions require. The footer is then
		// removed until the first data arrives.
		mListViewList.addFooterView(mFootView);
		mListAdapter = new UserListAdapter();

		mListViewList.setAdapter(mListAdapter);
		mListViewList.removeFooterView(mFootView);
		mListViewList.setOnItemClickListener(this);

		// 加入延时是防止在刚加入这里该动画时不明显。
		mHandler.sendEmptyMessageDelayed(MESSAGE_UI_CHANGED_REFRESHING, REFRESH_MESSAGE_DELAY_TIME);

		// The first load starts immediately. If it finishes within 100 ms, STOP_REFRESH cancels
		// the pending spinner message so the spinner never shows.
		onRefresh();
	}

	

	@Override
	protected void initActionBar() {
		initActionBar(R.layout.discovery_actionbar);
	}
	
	/**
	 * Replaces the standard bar with a custom layout. Taps on the bar go to the double-tap
	 * listener, and the filter text opens DiscoveryFilterActivity for a result.
	 */
	private void initActionBar(int layoutID) {
		mActionBar.setCustomView(layoutID);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View barView = mActionBar.getCustomView();

		TextView title = (TextView) barView.findViewById(R.id.title);
		title.setText(getTitleResID());
		View actionBar = barView.findViewById(R.id.rl_actionbar);
		actionBar.setOnClickListener(mOnClickListener);
		barView.findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, DiscoveryFilterActivity.class), ACTION_FILTER);
			}
		});
	}

	/** A chosen filter reloads the list; leaving the filter screen with back changes nothing. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_FILTER && data != null) {
			mFilterData = data;
			onRefresh();
		}
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so every list
	 * and footer change runs there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Load-more: the new page is appended to what is already shown.
			case MESSAGE_LIST_CURSOR_DATA_READY:
				mCurrentData = (MoDiscoveryPersonOutputInfo) msg.obj;
				if (mUserList != null) {
					mUserList.addAll(mCurrentData.getData());
				} else {
					mUserList = mCurrentData.getData();
				}
				
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}

				// An empty cursor means the server has no further page.
				if (TextUtils.isEmpty(mCurrentData.getCursor())) {
					mFooterControllor.setNoMore();
				} else {
					mFooterControllor.setHasMore();
				}

				mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
				break;

			// Refresh: the list is replaced in place so the adapter keeps the same list object.
			case MESSAGE_REFRESH_DATA_READY:
				mCurrentData = (MoDiscoveryPersonOutputInfo) msg.obj;
				if (mUserList != null) {
					mUserList.clear();
					mUserList.addAll(mCurrentData.getData());
				} else {
					mUserList = mCurrentData.getData();
				}

				// Both footers are removed first so exactly one of them is attached afterwards.
				mListViewList.removeFooterView(mEmptyView);
				mListViewList.removeFooterView(mFootView);

				if (mUserList == null || mUserList.size() == 0) {
					mListViewList.addFooterView(mEmptyView);
				} else {
					mListViewList.addFooterView(mFootView);
					if (TextUtils.isEmpty(mCurrentData.getCursor())) {
						mFooterControllor.setNoMore();
					} else {
						mFooterControllor.setHasMore();
					}
				}
				mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
				break;

			// A failed load-more leaves the footer in the loading state; if the last response had
			// a cursor, this resets it to has-more so the user can tap again. A failed refresh
			// with no earlier data only shows the toast.
			case MESSAGE_REQUEST_FAILED:
				if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {
					mFooterControllor.setHasMore();
				}
				Utility.makeText(getApplicationContext(), R.string.net_error);
				mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
				break;

			case MSG_RESET_DOUBLE_TOP_FLAG:
				mCan2TheTop = false;
				break;

			case MESSAGE_UI_CHANGED_REFRESHING:
				mSwipeRefreshWidget.setRefreshing(true);
				break;
			case MESSAGE_UI_CHANGED_STOP_REFRESH:
				// 必须先移除，否在由于获取网络数据快，还是会在刷新后还是会设置为正在刷新状态
				mHandler.removeMessages(MESSAGE_UI_CHANGED_REFRESHING);
				mSwipeRefreshWidget.setRefreshing(false);
				break;

			default:
				break;
			}
			// Returning false lets Handler.handleMessage run as well, which does nothing for a
			// plain Handler.
			return false;
		}
	});

	private IMoExtSyncRequestListener<MoDiscoveryPersonOutputInfo> mRequestListener = new IMoExtSyncRequestListener<MoDiscoveryPersonOutputInfo>() {

		@Override
		public void onSuccess(MoDiscoveryPersonOutputInfo data, Object object) {
			Logger.d(TAG, "onSuccess");
			// The object is the Integer given to setExtObject in doRequest, so it becomes the
			// message code and data becomes msg.obj.
			int whatMsg = (Integer) object;
			mHandler.obtainMessage(whatMsg, data).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
			// Failures carry no code of their own, so the handler cannot tell a failed refresh
			// from a failed load-more.
			mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
		}
	};

	// 双击标题栏回到列表顶部
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// Example: a tap at 0 ms sets the flag and schedules a reset at 200 ms. A second tap at
		// 150 ms scrolls to row 0 and schedules another reset at 350 ms. The reset already queued
		// for 200 ms still clears the flag at 200 ms.
		@Override
		public void onClick(View v) {
			if (mCan2TheTop) {
				mCan2TheTop = false;
				mListViewList.setSelection(0);
			}
			mCan2TheTop = true;
			mHandler.sendEmptyMessageDelayed(MSG_RESET_DOUBLE_TOP_FLAG, DOUBLE_CLICK_2_TOP_DELAY_TIME);
		}
	};

	@Override
	public void onRefresh() {
		Logger.i(TAG, "start request");
		final BDLocation location = MoLocationManager.get().getLocation();
		if (location != null) {
			doRequest(location, MESSAGE_REFRESH_DATA_READY);
		} else {
			Utility.makeText(getApplicationContext(), R.string.error_no_location_info);
			mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
		}
	}

	private void doRequest(BDLocation location, int whatMessageWhenSucc) {
		MoDiscoveryPersonInputInfo info = new MoDiscoveryPersonInputInfo();
		info.setCity(location.getCity());
		info.setDistrict(location.getDistrict());
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setInvite_code(mInvitedCodeFilter);
		if (mFilterData != null) {
			info.setEducation(mFilterData.getStringExtra(DiscoveryFilterActivity.FILTER_KEYWORD_EDUCATION));
			info.setAge(mFilterData.getStringExtra(DiscoveryFilterActivity.FILTER_KEYWORD_AGE));
			info.setHeight(mFilterData.getStringExtra(DiscoveryFilterActivity.FILTER_KEYWORD_HEIGHT));
		}
		// Only load-more sends the cursor; a refresh always asks for the first page.
		if ((whatMessageWhenSucc == MESSAGE_LIST_CURSOR_DATA_READY) && (mCurrentData != null)) {
			info.setCursor(mCurrentData.getCursor());
		}
		String sid = AuthManager.get().getAuthInfo().getSessionId();
		MoDiscoveryPersonProcessor processor = new MoDiscoveryPersonProcessor(getApplicationContext(), mRequestListener, sid, info);
		processor.setExtObject(whatMessageWhenSucc);
		processor.process();
	}

	/**
	 * Acts only in the has-more state. A tap while loading or after the last page does nothing, so
	 * at most one load-more request runs at a time.
	 */
	private void showMoreCliecked() {
		int currentState = mFooterControllor.getCurrentState();
		switch (currentState) {

		case CommonListFooterControllor.STATE_HAS_MORE:
			mFooterControllor.setLoading();
			loadMore();
			break;

		default:
			break;
		}
	}

	/**
	 * Pages with the current location and the cursor from mCurrentData.
	 */
	private void loadMore() {
		final BDLocation location = MoLocationManager.get().getLocation();
		doRequest(location, MESSAGE_LIST_CURSOR_DATA_READY);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header rows, so they are shifted to list indexes. Example: with no
		// headers and 10 people, the footer sits at index 10. It is recognized by comparing the
		// view, and the empty-image footer fails the size check and is ignored.
		int i = position - mListViewList.getHeaderViewsCount();
		if (i >= 0) {
			if (view == mFootView) {
				showMoreCliecked();
			} else {
				if (mUserList != null && i < mUserList.size()) {
					Intent intent = new Intent(mContext, PersonalDetailActivity.class);
					intent.putExtra("uid", mUserList.get(i).getUid());
					mContext.startActivity(intent);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "####onDestroy####");
	}

	/**
	 * Adapter over mUserList. getItem and getItemId both return the position, not the Person.
	 */
	class UserListAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// New row views get their child views looked up once and cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_discovery_list, parent, false);
				holder = new ViewHolder();
				holder.textViewUserName = (TextView) view.findViewById(R.id.tv_username);
				holder.imageUserSex = (ImageView) view.findViewById(R.id.iv_usersex);
				holder.imageUserHead = (ImageView) view.findViewById(R.id.iv_black_head);
				holder.textViewDistance = (TextView) view.findViewById(R.id.tv_distance);
				holder.textViewInterval = (TextView) view.findViewById(R.id.tv_interval);
				holder.textViewRelationShip = (TextView) view.findViewById(R.id.tv_relationship);
				holder.textViewSign = (TextView) view.findViewById(R.id.tv_sign);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final MoDiscoveryPersonOutputInfo.Person person = mUserList.get(position);
			holder.textViewUserName.setText(person.getNickname());

			// A sex of 0 shows the women icon; any other value shows the man icon.
			if (person.getSex() == 0) {
				holder.imageUserSex.setImageResource(R.drawable.women);
			} else {
				holder.imageUserSex.setImageResource(R.drawable.man);
			}

			holder.textViewDistance.setText(person.getDistance());
			holder.textViewInterval.setText(person.getActive());
			holder.textViewRelationShip.setText(person.getExtra());

			String sign = person.getSignature();
			// An empty or null signature falls back to the default signature text.
			if (TextUtils.isEmpty(sign)) {
				holder.textViewSign.setText(R.string.default_signature_info);
			} else {
				holder.textViewSign.setText(person.getSignature());
			}

			mHeadImageLoader.get(person.getImage(), holder.imageUserHead);
			// Tapping the avatar opens the same detail screen as tapping the row, using the Person
			// captured for this position.
			holder.imageUserHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonalDetailActivity.class);
					intent.putExtra("uid", person.getUid());
					mContext.startActivity(intent);
				}
			});
			return view;
		}
	}

	private static class ViewHolder {
		TextView textViewUserName;
		ImageView imageUserSex;
		TextView textViewDistance;
		TextView textViewInterval;
		TextView textViewRelationShip;
		ImageView imageUserHead;
		TextView textViewSign;
	}
}
