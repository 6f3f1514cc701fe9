/*
 * Shows the signed-in user's list of met users, each row with a nickname, sex icon, head image and
 * the two evaluations exchanged between the pair. A refresh, whether from a swipe, from start-up
 * or from resume, is debounced through mHandler and then runs mRefresh, which starts a request
 * carrying the session id. The listener stores the returned list in mDatedUserList and posts a
 * message back to mHandler. The handler then shows or hides the empty-tips footer, notifies
 * MetListAdapter and stops the spinner, and the adapter reads mDatedUserList on each bind to fill
 * a recycled row through ViewHolder.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.message.CommentActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoDatedUserListOutputInfo;
import com.peldatro.moran.processor.userinfo.dated.MoGetDatedUserListProcessor;

import java.util.List;

public class MetListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "MetListActivity";

	private Context mContext;
	/**
	 * Written by the request listener and read by the adapter and the handler; it stays null until
	 * the first successful load, which the adapter counts as zero rows.
	 */
	private List<MoDatedUserListOutputInfo.DatedUser> mDatedUserList;

	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ListView mListViewMetList;
	private MetListAdapter mMetListAdapter;

	/**
	 * Footer holding the empty-list tip, built by initEmptyTips and attached only while the last
	 * load returned no users.
	 */
	private View mEmptyView;
	/**
	 * Label arrays indexed directly by an evaluation's break count and real value, so those server
	 * values must fall within the arrays' lengths.
	 */
	private String[] invitedValueArray;
	private String[] imageValueArray;
	private ImageLoader mHeadImageLoader;
	private LayoutInflater mInflater;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_personal_metlist;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_center_item_met;
	}

	private void initEmptyTips() {

		mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
		((TextView) mEmptyView.findViewById(R.id.empty_text_tips)).setText(R.string.personal_met_list_empty_tips);
	}

	@Override
	protected void onInit() {
		super.onInit();

		mContext = this;
		mInflater = getLayoutInflater();

		initEmptyTips();
		invitedValueArray=getResources().getStringArray(R.array.comment_user_invited_value);
		imageValueArray=getResources().getStringArray(R.array.comment_user_image_value);
		mListViewMetList = (ListView) findViewById(R.id.lv_metlist);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setOnRefreshListener(this);

		// Adding a footer before setAdapter makes ListView wrap the adapter with header and footer
		// support, which older Android releases require before the handler can add the footer
		// later; it is removed at once so it appears only after an empty load.
		mListViewMetList.addFooterView(mEmptyView);
		mMetListAdapter = new MetListAdapter();
		mListViewMetList.setAdapter(mMetListAdapter);
		mListViewMetList.removeFooterView(mEmptyView);

		mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);

		// Starts the first load, and refresh() holds it for 100 ms so it can merge with the
		// refresh that onResume also asks for.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Debounces refresh requests: a pending run is cancelled before a new one is posted, so if
	 * onInit and onResume both call this within 100 ms, only one request is sent.
	 */
	private void refresh() {
		mHandler.removeCallbacks(mRefresh);
		mHandler.postDelayed(mRefresh, 100);
	}

	/**
	 * Clears tagsLayout before adding one white-text view per tag, so a recycled row gets its tags
	 * replaced rather than appended. Each view is inserted at index 0, so the order is reversed:
	 * tags [a, b, c] show as c, b, a. The nth tag takes the nth entry of
	 * UIUtils.TAG_BACKGROUND_RESOURCE as its background.
	 */
	private void setTags(List<String> tags, LinearLayout tagsLayout) {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);

		tagsLayout.removeAllViews();

		// A null tag list leaves the layout empty.
		if (tags != null) {
			int count = 0;
			for (String tag : tags) {
				TextView buttonTag = (TextView) mInflater.inflate(R.layout.item_tag, null);
				buttonTag.setText(tag);
				buttonTag.setBackgroundResource(UIUtils.TAG_BACKGROUND_RESOURCE[count]);
				buttonTag.setTextColor(mContext.getResources().getColor(R.color.white));
				buttonTag.setPadding(5, 5, 5, 5);
				buttonTag.setLayoutParams(layoutParams);
				tagsLayout.addView(buttonTag, 0);
				count++;
			}
		}
	}

	/**
	 * Reloads each time the screen returns to the foreground, so coming back from the comment or
	 * detail screen shows fresh evaluations.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refresh();
	}

	/**
	 * Binds mDatedUserList to rows; it must be notified by the handler after the list field is
	 * replaced.
	 */
	class MetListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		MetListAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list can be shown before any load finishes.
			return mDatedUserList == null ? 0 : mDatedUserList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the user; code that needs the user reads mDatedUserList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			// Inflates and looks up child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_met_list, parent, false);

				holder = new ViewHolder();

				holder.textViewUserName = (TextView) view.findViewById(R.id.tv_username);
				holder.imageUserSex = (ImageView) view.findViewById(R.id.iv_usersex);
				holder.imageUserHead = (ImageView) view.findViewById(R.id.iv_head_portrait);

				holder.editComment = (Button) view.findViewById(R.id.bt_edit_comment);

				holder.lv_impression_buttons_tome = (LinearLayout) view
						.findViewById(R.id.lv_impression_buttons_tome);
				holder.lv_impression_buttons_tota = (LinearLayout) view
						.findViewById(R.id.lv_impression_buttons_tota);
				holder.tvInviteJoined2Me = (TextView) view.findViewById(R.id.tv_invite_joined_tome);
				holder.tvHead2Me = (TextView) view.findViewById(R.id.tv_head_tome);
				holder.tvInviteJoined2Friend = (TextView) view.findViewById(R.id.tv_invite_joined_tota);
				holder.tvHead2Friend = (TextView) view.findViewById(R.id.tv_head_tota);
				
				holder.tvNotHaveComment2MeTips = (TextView) view.findViewById(R.id.layout_not_have_comment_to_me_data);
				holder.tvNotHavaComment2TaTips = (TextView) view.findViewById(R.id.layout_not_have_comment_to_ta_data);
				holder.lvHasComment2MeLayout = (LinearLayout) view.findViewById(R.id.layout_has_comment_to_me_data);
				holder.lvHasComment2TaLayout = (LinearLayout) view.findViewById(R.id.layout_has_comment_to_ta_data);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The position is in range because getCount is taken from the same list.
			final MoDatedUserListOutputInfo.DatedUser user = mDatedUserList.get(position);
			holder.textViewUserName.setText(user.getNickname());
			// Sex 0 shows the women icon and any other value shows the man icon.
			if (user.getSex() == 0) {
				holder.imageUserSex.setImageResource(R.drawable.women);
			} else {
				holder.imageUserSex.setImageResource(R.drawable.man);
			}
			
			List<MoDatedUserListOutputInfo.DatedUserEvaluateInfo> evaList = user.getEvaluation();
			// An evaluation with direct 1 fills the to-me area and one with direct 0 fills the
			// to-ta area.
			if(evaList!=null && evaList.size()>0){
				int count = evaList.size();
				// With two evaluations, both data areas are shown and both no-comment tips are
				// hidden.
				if(count == 2){
					holder.tvNotHaveComment2MeTips.setVisibility(View.GONE);
					holder.tvNotHavaComment2TaTips.setVisibility(View.GONE);
					holder.lvHasComment2MeLayout.setVisibility(View.VISIBLE);
					holder.lvHasComment2TaLayout.setVisibility(View.VISIBLE);
					
					for (MoDatedUserListOutputInfo.DatedUserEvaluateInfo evaluate : evaList) {
						if (evaluate.getDirect() == 1) {
							holder.tvInviteJoined2Me.setText(invitedValueArray[evaluate.getBreakCount()]);
							holder.tvHead2Me.setText(imageValueArray[evaluate.getReal()]);
							setTags(evaluate.getImpress(), holder.lv_impression_buttons_tome);
						} else if (evaluate.getDirect() == 0) {
							holder.tvInviteJoined2Friend.setText(invitedValueArray[evaluate.getBreakCount()]);
							holder.tvHead2Friend.setText(imageValueArray[evaluate.getReal()]);
							setTags(evaluate.getImpress(), holder.lv_impression_buttons_tota);
						}
					}
					
				}else if(count == 1){
					// With one evaluation, its direction decides which area shows data and which
					// shows the no-comment tip; for example, a single evaluation with direct 0
					// shows the to-ta data and the to-me tip.
					for (MoDatedUserListOutputInfo.DatedUserEvaluateInfo evaluate : evaList) {
						if (evaluate.getDirect() == 1) {
							holder.tvNotHaveComment2MeTips.setVisibility(View.GONE);
							holder.tvNotHavaComment2TaTips.setVisibility(View.VISIBLE);
							
							holder.lvHasComment2MeLayout.setVisibility(View.VISIBLE);
							holder.lvHasComment2TaLayout.setVisibility(View.GONE);
							
							
							holder.tvInviteJoined2Me.setText(invitedValueArray[evaluate.getBreakCount()]);
							holder.tvHead2Me.setText(imageValueArray[evaluate.getReal()]);
							setTags(evaluate.getImpress(), holder.lv_impression_buttons_tome);
						} else if (evaluate.getDirect() == 0) {
							holder.tvNotHaveComment2MeTips.setVisibility(View.VISIBLE);
							holder.tvNotHavaComment2TaTips.setVisibility(View.GONE);
							
							holder.lvHasComment2MeLayout.setVisibility(View.GONE);
							holder.lvHasComment2TaLayout.setVisibility(View.VISIBLE);
							
							
							holder.tvInviteJoined2Friend.setText(invitedValueArray[evaluate.getBreakCount()]);
							holder.tvHead2Friend.setText(imageValueArray[evaluate.getReal()]);
							setTags(evaluate.getImpress(), holder.lv_impression_buttons_tota);
						}
					}
				}
				

				// Fills the labels and tags of each evaluation by its direction, whatever the
				// number of evaluations.
				for (MoDatedUserListOutputInfo.DatedUserEvaluateInfo evaluate : evaList) {
					if (evaluate.getDirect() == 1) {
						holder.tvInviteJoined2Me.setText(invitedValueArray[evaluate.getBreakCount()]);
						holder.tvHead2Me.setText(imageValueArray[evaluate.getReal()]);
						setTags(evaluate.getImpress(), holder.lv_impression_buttons_tome);
					} else if (evaluate.getDirect() == 0) {
						holder.tvInviteJoined2Friend.setText(invitedValueArray[evaluate.getBreakCount()]);
						holder.tvHead2Friend.setText(imageValueArray[evaluate.getReal()]);
						setTags(evaluate.getImpress(), holder.lv_impression_buttons_tota);
					}
				}
			}else{
				// A null or empty evaluation list hides both data areas and shows both no-comment
				// tips.
				holder.tvNotHaveComment2MeTips.setVisibility(View.VISIBLE);
				holder.tvNotHavaComment2TaTips.setVisibility(View.VISIBLE);
				
				holder.lvHasComment2MeLayout.setVisibility(View.GONE);
				holder.lvHasComment2TaLayout.setVisibility(View.GONE);
				
			}
			
			// Listeners are set again on every bind and capture the final user, so a recycled row
			// opens the user now at its position.
			holder.imageUserHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PersonalDetailActivity.class);
					intent.putExtra("uid", user.getUid());
					mContext.startActivity(intent);
				}
			});

			holder.editComment.setTag(position);
			holder.editComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs analytics event 19, then opens the comment screen for this user,
					// passing the uid under the extra_userid key.
					UmengUtil.addAnalyticsEvent(mContext, 19);
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("extra_userid", user.getUid());
					mContext.startActivity(intent);
				}
			});

			// Loads the head image into this row's image view on every bind, since the view may be
			// recycled from another user.
			mHeadImageLoader.get(user.getImage(), holder.imageUserHead);

			return view;
		}

	}
	
	/**
	 * Caches a row's child views so that binding skips repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView textViewUserName;
		ImageView imageUserSex;
		ImageView imageUserHead;

		LinearLayout lv_impression_buttons_tome;
		LinearLayout lv_impression_buttons_tota;
		TextView tvInviteJoined2Me;
		TextView tvHead2Me;
		TextView tvInviteJoined2Friend;
		TextView tvHead2Friend;

		TextView tvNotHaveComment2MeTips;
		TextView tvNotHavaComment2TaTips;
		LinearLayout lvHasComment2MeLayout;
		LinearLayout lvHasComment2TaLayout;
		
		Button editComment;
	}

	// 异步事件处理Handler
	private final int HANDLER_MESSAGE_LOAD_COMPLETE = 1;
	private final int HANDLER_MESSAGE_LOAD_FAILED = 2;
	/**
	 * Created with the activity, so it runs on the thread that built the activity, and it also
	 * runs the mRefresh runnable; the request listener posts here instead of touching views
	 * itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_LOAD_COMPLETE:

				// The footer is removed first so that repeated empty loads never attach it twice;
				// it is added back only for a null or empty list.
				mListViewMetList.removeFooterView(mEmptyView);
				if (mDatedUserList == null || mDatedUserList.size() == 0) {
					mListViewMetList.addFooterView(mEmptyView);
				}

				mMetListAdapter.notifyDataSetChanged();
				mSwipeRefreshWidget.setRefreshing(false);
				break;
			// On failure the previous list stays on screen; only a toast is shown and the spinner
			// is stopped.
			case HANDLER_MESSAGE_LOAD_FAILED:
				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
				mSwipeRefreshWidget.setRefreshing(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shows the spinner and starts the dated-user request with the current session id; the result
	 * arrives through mGetDatedUserListListener.
	 */
	private final Runnable mRefresh = new Runnable() {

		@Override
		public void run() {
			mSwipeRefreshWidget.setRefreshing(true);
			String sid = AuthManager.get().getAuthInfo().getSessionId();
			MoGetDatedUserListProcessor processor = new MoGetDatedUserListProcessor(
					getApplicationContext(), mGetDatedUserListListener, sid);
			processor.process();
		}
	};

	private IMoSyncRequestListener<MoDatedUserListOutputInfo> mGetDatedUserListListener = new IMoSyncRequestListener<MoDatedUserListOutputInfo>() {

		@Override
		public void onSuccess(MoDatedUserListOutputInfo info) {
			Logger.d(TAG, "onSuccess");
			// Replaces the whole list, and the adapter picks up the change only once the handler
			// calls notifyDataSetChanged.
			mDatedUserList = info.getData();
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_COMPLETE);

		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage="
					+ errorMessage);
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_FAILED);
		}
	};

}
