/*
 * Shows a scrolling list of dating notifications read from DatingMessageInfoDao. Above the items
 * sits a header with two summary rows, one for enrollment notices and one for replies.
 * onCreateView loads the item list and builds the header, and the adapter draws each row from
 * moDatingMessageList. Clicking a row, or either header row, marks the notices read through
 * updateRecordById and then calls updateReadStatus. That call reloads all three lists, rebuilds
 * the header and sends a broadcast. A long press deletes one notice after a yes/no dialog.
 */
package com.peldatro.moran.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.activity.message.CommentActivity;
import com.peldatro.moran.activity.message.FuyuebiduActivity;
import com.peldatro.moran.activity.personal.EnrollListActivity;
import com.peldatro.moran.activity.personal.MetListActivity;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.DateUtil;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.processor.model.MoNotificationModel;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;

import java.util.ArrayList;
import java.util.List;

/*
 * 这个类功能为：自驾游消息列表
 * 1.上下滚动可显示所有的自驾游变化信息
 * 2.点击每一条信息，可跳转到相应的页面
 **/
public class DatingMessageFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// 调试用
	public static final String TAG = DatingMessageFragment.class.toString();
	// 列表显示类
	private ListView mListView;
	// 列表刷新类
	private DatingMessageAdapter mListAdapter;

	/**
	 * Holds the header currently attached to the list so addHeaderView can detach it before
	 * inflating a replacement; it is null until the first addHeaderView call.
	 */
	private View mHeaderView;

	/**
	 * Created in onCreateView with a default drawable; the adapter uses it to fetch remote head
	 * images for types 202, 206, 207 and 208, so it must exist before the first getView.
	 */
	private ImageLoader mHeadImageLoader;
	private LayoutInflater mInflater;
	// 自驾游信息数据集合
	private List<MoNotificationModel> moDatingMessageList = new ArrayList<MoNotificationModel>();
	// 自驾游回复信息数据集合
	private List<MoNotificationModel> moDatingRecentReplyList = new ArrayList<MoNotificationModel>();
	// 自驾游报名管理信息数据集合
	private List<MoNotificationModel> moDatingApplyManagerList = new ArrayList<MoNotificationModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 创建View视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_notification, container,
				false);
		mListView = (ListView) view.findViewById(R.id.lv_notification);
		
		mHeadImageLoader = new ImageLoader(getActivity(),
				R.drawable.tou_yaoyue_big);

		// 添加头部视图
		addHeaderView();

		// 初始数据处理
		moDatingMessageList = DatingMessageInfoDao.getInstance(getActivity())
				.getDatingMessageList();
		// The adapter reads moDatingMessageList directly rather than taking a copy, so that list
		// has to be loaded first, as the preceding DAO call does.
		mListAdapter = new DatingMessageAdapter();
		mListView.setAdapter(mListAdapter);
		// 监听列表
		mListView.setOnItemClickListener(this);// 点击每一条信息，可跳转到相应的页面
		// Long presses go to onItemLongClick, which offers deletion; it returns true so the press
		// does not also fire onItemClick.
		mListView.setOnItemLongClickListener(this);
	
		return view;
	}
    
	/**
	 * Only logs; no data is reloaded when the fragment becomes visible again, so fresh data
	 * depends on refreshList being called.
	 */
	public void onStart() {
			Logger.i(TAG, "onStart");
			super.onStart();
		}

		public void onResume() {
			Logger.i(TAG, "onResume");

			super.onResume();
		}
	// 增加头部信息
	private void addHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// On a refresh, removing the old header first keeps the list from showing two stacked
		// headers.
		if (mHeaderView != null) {
			mListView.removeHeaderView(mHeaderView);
		}
		// 获取自驾游回复信息
		moDatingRecentReplyList = DatingMessageInfoDao.getInstance(
				getActivity()).getRecDatingMessageList();
		// 获取自驾游报名管理信息
		moDatingApplyManagerList = DatingMessageInfoDao.getInstance(
				getActivity()).getApplyManageMessageList();
		// The header is inflated with no parent because it is handed to ListView.addHeaderView at
		// the end of this method.
		mHeaderView = inflater.inflate(R.layout.item_dating_list_header, null, false);
		// The holder only gathers the manager row's views for filling in here; it is not stored as
		// a tag, and a new one is built for the reply row below.
		ViewHolder holder = new ViewHolder();

		holder.textViewTitle = (TextView) mHeaderView.findViewById(R.id.tv_title_manager);
		holder.imageUserSex = (ImageView) mHeaderView.findViewById(R.id.iv_usersex_manager);
		holder.imageUserHead = (ImageView) mHeaderView.findViewById(R.id.iv_head_manager);
		holder.textViewDistance = (TextView) mHeaderView.findViewById(R.id.tv_distance_manager);
		holder.textViewInterval = (TextView) mHeaderView.findViewById(R.id.tv_interval_manager);
		holder.textViewSubTitle = (TextView) mHeaderView.findViewById(R.id.tv_subTitle_manager);
		holder.textViewUnreadCount = (TextView) mHeaderView.findViewById(R.id.tv_unread_count_manager);
		holder.imageUserHead.setImageResource(R.drawable.baomingguanli_big);
		holder.textViewTitle.setText("组团自驾");
		holder.imageUserSex.setVisibility(View.INVISIBLE);
		// Element 0 supplies the nickname and time shown in the summary row, so the DAO's ordering
		// decides which notice appears here.
		if (moDatingApplyManagerList != null && moDatingApplyManagerList.size() > 0) {
			MoNotificationModel moNotificationModelRecent = moDatingApplyManagerList.get(0);
			// The unread badge becomes visible if any notice has readStatus 0; this code never
			// hides it, which works because the header is re-inflated on every refresh.
			for (int i = 0; i < moDatingApplyManagerList.size(); i++) {
				if (moDatingApplyManagerList.get(i).getReadStatus() == 0) {
					holder.textViewUnreadCount.setVisibility(View.VISIBLE);
					break;
				}
			}
			holder.textViewSubTitle.setText(moNotificationModelRecent.getNickName()
					+ "报名了您的邀约");

			holder.textViewInterval.setText(DateUtil
					.friendlyDate(moNotificationModelRecent.getTimeStamp()));
		} else {
			// With no enrollment notices, a placeholder subtitle is shown and the time is blanked,
			// and the click handler below does nothing.
			holder.textViewSubTitle.setText("敬请期待");
			holder.textViewInterval.setText("");
		}
		// 点击跳转到报名列表并标记已读
		mHeaderView.findViewById(R.id.ll_manager).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (moDatingApplyManagerList != null
								&& moDatingApplyManagerList.size() > 0) {
							Intent intent = new Intent(getActivity(),
									EnrollListActivity.class);
							// Only the dating id of element 0 is passed, so the enrollment list
							// opens for that one dating even when the notices span several.
							intent.putExtra("EXTRA_DATE_ID",
									moDatingApplyManagerList.get(0).getDating());
							getActivity().startActivity(intent);

							// Every enrollment notice is marked read in memory and saved one by
							// one; updateReadStatus then rebuilds the header, and the badge stays
							// hidden once none has readStatus 0.
							for (int i = 0; i < moDatingApplyManagerList
									.size(); i++) {
								// 变为已读状态
								moDatingApplyManagerList.get(i).setReadStatus(
										1);
								// 更新通知状态
								DatingMessageInfoDao.getInstance(getActivity())
										.updateRecordById(
												moDatingApplyManagerList.get(i));
							}
							// 更新已读状态
							updateReadStatus();
						}
					}
				});

		// A fresh holder for the reply row, which uses the same view set with the _recent id
		// suffix.
		holder = new ViewHolder();

		holder.textViewTitle = (TextView) mHeaderView
				.findViewById(R.id.tv_title_recent);
		holder.imageUserSex = (ImageView) mHeaderView
				.findViewById(R.id.iv_usersex_recent);
		holder.imageUserHead = (ImageView) mHeaderView
				.findViewById(R.id.iv_head_recent);
		holder.textViewDistance = (TextView) mHeaderView
				.findViewById(R.id.tv_distance_recent);
		holder.textViewInterval = (TextView) mHeaderView
				.findViewById(R.id.tv_interval_recent);
		holder.textViewSubTitle = (TextView) mHeaderView
				.findViewById(R.id.tv_subTitle_recent);
		holder.textViewUnreadCount = (TextView) mHeaderView
				.findViewById(R.id.tv_unread_count_recent);
		holder.imageUserHead.setImageResource(R.drawable.yaoyuehuifu);
		holder.textViewTitle.setText("自驾游回复");
		holder.imageUserSex.setVisibility(View.INVISIBLE);
		if (moDatingRecentReplyList != null
				&& moDatingRecentReplyList.size() > 0) {
			MoNotificationModel moNotificationModelRecent = moDatingRecentReplyList
					.get(0);
			for (int i = 0; i < moDatingRecentReplyList.size(); i++) {
				if (moDatingRecentReplyList.get(i).getReadStatus() == 0) {
					holder.textViewUnreadCount.setVisibility(View.VISIBLE);
					break;
				}
			}
			// The subtitle is built as nickname, a colon, then the notice's extra text, for
			// example "Li:See you there".
			holder.textViewSubTitle
					.setText(moNotificationModelRecent.getNickName() + ":"
							+ moNotificationModelRecent.getExtra());

			holder.textViewInterval.setText(DateUtil
					.friendlyDate(moNotificationModelRecent.getTimeStamp()));
		} else {
			// Empty-state text for the reply row, shown when the DAO returns no reply notices.
			holder.textViewSubTitle.setText("还没有信息");
			holder.textViewInterval.setText("");
		}
		// 点击跳转到自驾游详情并标记已读
		mHeaderView.findViewById(R.id.ll_recent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (moDatingRecentReplyList != null
								&& moDatingRecentReplyList.size() > 0) {
							Intent intent = new Intent(getActivity(),
									DinnerDetailActivity.class);
							// The detail screen reads the id under EXTRA_DINNER_ID, while the
							// enrollment list reads EXTRA_DATE_ID; both take the same getDating
							// value.
							intent.putExtra("EXTRA_DINNER_ID",
									moDatingRecentReplyList.get(0).getDating());
							getActivity().startActivity(intent);
							for (int i = 0; i < moDatingRecentReplyList.size(); i++) {
								// 变为已读状态
								moDatingRecentReplyList.get(i)
										.setReadStatus(1);
								// 更新通知状态
								DatingMessageInfoDao.getInstance(getActivity())
										.updateRecordById(
												moDatingRecentReplyList.get(i));
							}
							// 更新已读状态
							updateReadStatus();
						}
					}
				});

		// removeHeaderView returns false for a view that is not yet a header, so this is harmless
		// here. addHeaderView then puts the header at list position 0, which is why item positions
		// are later reduced by one.
		mListView.removeHeaderView(mHeaderView);
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 点击的每条消息更新已读状态，然后跳到相应详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去头部视图所占的位置
		MoNotificationModel moNotificationModel = moDatingMessageList
				.get(position - 1);
		// 变为已读状态
		moNotificationModel.setReadStatus(1);
		// 更新通知状态
		DatingMessageInfoDao.getInstance(getActivity()).updateRecordById(
				moNotificationModel);
		// 更新已读状态
		updateReadStatus();
		// The notice is saved and the lists reloaded before this switch, but the local reference
		// keeps the object fetched earlier. Type 201 opens the enrollment list and 202 the dating
		// detail. Types 204 and 208 open MetListActivity with no extras, 206 opens
		// FuyuebiduActivity and 207 opens CommentActivity; any other type is only marked read.
		switch (moNotificationModel.getType()) {
		case 201:
			// 跳转到报名列表
			Intent intent2 = new Intent(getActivity(),
					EnrollListActivity.class);
			intent2.putExtra("EXTRA_DATE_ID", moNotificationModel.getDating());
			getActivity().startActivity(intent2);
			break;
		case 202:
			// 跳转到自驾游详情
			Intent intent = new Intent(getActivity(), DinnerDetailActivity.class);
			intent.putExtra("EXTRA_DINNER_ID", moNotificationModel.getDating());
			getActivity().startActivity(intent);
			break;

		case 204:
			// 双方心愿
			Intent intent4 = new Intent(getActivity(), MetListActivity.class);
			getActivity().startActivity(intent4);
			break;

		case 206:
			// the invitation was accepted: the must-read before going to the date
			getActivity().startActivity(new Intent(getActivity(), FuyuebiduActivity.class));
			break;

		case 207:
			Intent intent5 = new Intent(getActivity(), CommentActivity.class);
			intent5.putExtra("extra_userid",
					Long.parseLong(moNotificationModel.getUserId()));
			getActivity().startActivity(intent5);
			break;

		case 208:
			// 成局通知
			Intent intent6 = new Intent(getActivity(), MetListActivity.class);
			getActivity().startActivity(intent6);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 刷新数据列表
	 */
	public void refreshList() {
		// The lists are cleared and refilled in place, so the adapter, which holds no copy, sees
		// the new contents.
		moDatingMessageList.clear();
		moDatingMessageList.addAll(DatingMessageInfoDao.getInstance(
				getActivity()).getDatingMessageList());
		moDatingRecentReplyList.clear();
		moDatingRecentReplyList.addAll(DatingMessageInfoDao.getInstance(
				getActivity()).getRecDatingMessageList());
		moDatingApplyManagerList.clear();
		moDatingApplyManagerList.addAll(DatingMessageInfoDao.getInstance(
				getActivity()).getApplyManageMessageList());

		// The adapter is null until onCreateView has run, so a call made earlier only reloads the
		// lists and does not touch the header.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
			// addHeaderView queries the DAO again for both header lists and reassigns those two
			// fields, replacing the lists just refilled above.
			addHeaderView();
		}
	}

	/**
	 * 自驾游列表数据适配
	 */
	class DatingMessageAdapter extends BaseAdapter {

		/**
		 * Instantiates a new message list adapter.
		 */
		public DatingMessageAdapter() {
			// Bound to the host activity, so the adapter must be built while the fragment is
			// attached.
			inflater = LayoutInflater.from(getActivity());

		}

		@Override
		public int getCount() {
			// The count excludes the header; ListView adds header positions on top of this count.
			return moDatingMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the notification; callers must index
			// moDatingMessageList themselves, as onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		private LayoutInflater inflater;

		
		// 每次都重新创建列表项视图
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Logger.i(TAG,"null: "+position);
			
			  // convertView is ignored and each call inflates a new row, so no badge or icon state
			  // can carry over from a recycled row.
			  View v=inflater.inflate(R.layout.item_datingmessage_list,
						parent, false);
			  ViewHolder holder=new ViewHolder();
			  holder.textViewTitle = (TextView) v.findViewById(R.id.tv_title);
			  holder.imageUserSex = (ImageView) v.findViewById(R.id.iv_usersex);
			  holder.imageUserHead = (ImageView) v.findViewById(R.id.iv_head);
			  holder.textViewDistance = (TextView) v.findViewById(R.id.tv_distance);
			  holder.textViewInterval = (TextView) v.findViewById(R.id.tv_interval);
			  holder.textViewSubTitle = (TextView) v.findViewById(R.id.tv_subTitle);
			  holder.textViewUnreadCount=(TextView) v.findViewById(R.id.tv_unread_count);
			  
			  v.setTag(holder);
			  
			// 获取要显示的数据
				final MoNotificationModel moNotificationModel = moDatingMessageList.get(position);
				
		//显示图片
		    if(moNotificationModel.getUserSex()==0)
		    {
		    	// userSex 0 picks the women icon and any other value picks the man icon.
		    	holder.imageUserSex.setImageResource(R.drawable.women);
		    }else
		    {
		    	holder.imageUserSex.setImageResource(R.drawable.man);
		    }
		    
		    // The badge is shown for readStatus 0 and hidden for any other value.
		    if(  moNotificationModel.getReadStatus() ==0)
		    {
		    	 holder.textViewUnreadCount.setVisibility(View.VISIBLE);
		    } else{
		    	holder.textViewUnreadCount.setVisibility(View.INVISIBLE);
		    }
		   
			// Types 202, 206, 207 and 208 load a remote head image, while 204 and 205 use fixed
			// drawables. A type outside these cases, for example 201, keeps the inflated defaults
			// for the head image and time.
			switch (moNotificationModel.getType()) {

			case 202:
				
				mHeadImageLoader.get(moNotificationModel.getImageUrl(),
						holder.imageUserHead);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				// Type 202 hides the sex icon with GONE, so its slot takes no space in the row.
				holder.imageUserSex.setVisibility(View.GONE);
				holder.imageUserSex.setImageResource(R.drawable.women);

				break;

			case 204:

				// 双方心愿

				// 信息加载
				holder.imageUserHead.setImageResource(R.drawable.shuangfangxind);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				break;

			case 205:

				// 系统通知
				// 信息加载
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);

				break;

			case 206:

				// 加载头像
				mHeadImageLoader.get(moNotificationModel.getImageUrl(),
						holder.imageUserHead);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);

				break;
			case 207:
				// 动态回复
				// 信息加载
				mHeadImageLoader.get(moNotificationModel.getImageUrl(),
						holder.imageUserHead);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);

				break;

			case 208:
				// 成局通知
				mHeadImageLoader.get(moNotificationModel.getImageUrl(),
						holder.imageUserHead);
				holder.textViewInterval.setText(DateUtil
						.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);

				break;
			}

			// 数据填充
			holder.textViewTitle.setText(moNotificationModel.getTitle());
			// Title and subtitle come from the model for every type, whichever branch ran above.
			holder.textViewSubTitle.setText(moNotificationModel.getSubTitle());
			return v;
		}
	}
	// 列表中部件样式管理模块
	private static class ViewHolder {
		ImageView imageUserSex;
		ImageView imageUserHead;
		TextView textViewTitle;
		TextView textViewDistance;
		TextView textViewInterval;
		TextView textViewSubTitle;
		TextView textViewUnreadCount;
	}
	//长按列表删除数据
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The dialog returns at once and the callback runs later, so the deletion happens after
		// this method has already returned true.
		UIUtils.showYesNoDialog(getActivity(), new UIUtils.IYesNoCallback() {
            @Override
            public void onClicked(boolean yesOrNo) {
                if ( yesOrNo ) {
                	// Minus one skips the header row at position 0; the index is taken when the
                	// user confirms, from the list as it stands then.
                	MoNotificationModel moNotificationModel = moDatingMessageList.get(position-1);
                	// Deletion is by record id. On failure nothing is shown and the list is not
                	// refreshed.
                	boolean success = DatingMessageInfoDao.getInstance(getActivity()).deleteRecordById(moNotificationModel.getId());
                	if(success){
                		 Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
                		 // A successful delete runs updateReadStatus, which reloads the list so
                		 // the deleted row disappears.
                		 updateReadStatus();
                	}
                }
            }
        }, getActivity().getResources().getString(R.string.message_alert_title), getActivity().getResources().getString(R.string.message_alert_content) );
		
		return true;
	}
	
	//修改未读状态
	public void updateReadStatus(){
		// 刷新列表
		refreshList();
		// The broadcast carries only the action string and no extras, so any receiver must work
		// out read counts itself.
		Intent notiBroadMessage = new Intent("NEWMESSAGE_BROADCAST_ACTION");
		this.getActivity().sendBroadcast(notiBroadMessage);
	}
}
