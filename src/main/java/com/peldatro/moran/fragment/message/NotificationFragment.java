/*
 * Shows stored notifications in a list, with a header row that sums up recent visitors, and turns
 * taps into navigation or a dialog. Both lists come from NotificationInfoDao: the adapter reads
 * moNotificationList and the header reads moNotificationRecentList. A tap on a row or on the
 * header saves readStatus 1 through the DAO, and a long press can delete a row. Each of these then
 * calls updateReadStatus, which reloads both lists, rebuilds the header and sends a broadcast. The
 * header sits at list position 0, so each row position from the ListView is one higher than its
 * index in moNotificationList.
 */
package com.peldatro.moran.fragment.message;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.peldatro.moran.activity.message.RecentViewListActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.activity.personal.PersonalSettingActivity;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.DateUtil;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.processor.model.MoNotificationModel;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * Class.toString() puts the word "class" in front of the fully qualified name, so the log tag
	 * includes that prefix.
	 */
	public static final String TAG = NotificationFragment.class.toString();
    
    private ListView mListView;
    private NotificationListAdapter mListAdapter;

    private ImageLoader mHeadImageLoader;
    
	/**
	 * Backs the adapter. refreshList clears and refills this same instance, so the adapter, which
	 * reads the field on every call, sees the new rows.
	 */
	private List<MoNotificationModel> moNotificationList = new ArrayList<MoNotificationModel> ();
	/**
	 * Visitor entries for the header. The first element supplies the header text, and any element
	 * with readStatus 0 makes the unread marker visible.
	 */
	private List<MoNotificationModel> moNotificationRecentList = new ArrayList<MoNotificationModel> ();
	/**
	 * Kept so that a rebuild can remove the old header before adding a new one. It stays null
	 * until addHeaderView runs for the first time.
	 */
	private View mHeaderView;
	
    public interface OnSetReadStatusListener {
        void onSetReadStatus(int pos,boolean isReadStatus);
    }
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification, container, false);
		
		mListView = (ListView)v.findViewById(R.id.lv_notification);
		
		// Used only for types 107, 108 and 109, whose avatars are loaded from the model's image
		// URL.
		mHeadImageLoader = new ImageLoader(getActivity(), R.drawable.tou_yaoyue_big);

		// The header is added before the adapter is set, so it takes position 0 and every row
		// position shifts by one.
		addHeaderView();
		
		moNotificationList = NotificationInfoDao.getInstance(getActivity()).getNotificationList();
				
		mListAdapter = new NotificationListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		return v;
	}
	
	/**
	 * Rebuilds the visitor header from the database: it removes any old header, reloads
	 * moNotificationRecentList, inflates and fills a fresh view, and adds that view to mListView.
	 * It needs mListView to be set, so it can run only after onCreateView.
	 */
	private void addHeaderView() {
		Logger.i(TAG, "addHeaderView");
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Without this removal, each refresh would stack another header above the rows.
		if (null != mHeaderView) {
			mListView.removeHeaderView(mHeaderView);
		}
		
		// Reassigns the field, so a list that refreshList has just refilled is replaced by a fresh
		// query result.
		moNotificationRecentList = NotificationInfoDao.getInstance(getActivity()).getRecNotificationList();
		
		mHeaderView = inflater.inflate(R.layout.item_notification_list_header, null, false);
		
		ViewHolder holder = new ViewHolder();
	
		holder.textViewTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
		holder.imageUserSex = (ImageView) mHeaderView.findViewById(R.id.iv_usersex);
		holder.imageUserHead = (ImageView) mHeaderView.findViewById(R.id.iv_head);
		holder.textViewDistance = (TextView) mHeaderView.findViewById(R.id.tv_distance);
		holder.textViewInterval = (TextView) mHeaderView.findViewById(R.id.tv_interval);
		holder.textViewSubTitle = (TextView) mHeaderView.findViewById(R.id.tv_subTitle);
		holder.textViewUnreadCount = (TextView) mHeaderView.findViewById(R.id.tv_unread_count);
		
		// The header uses a fixed icon and title. The sex icon is made INVISIBLE rather than GONE,
		// so it still keeps its space in the layout.
		holder.imageUserHead.setImageResource(R.drawable.fangwen);
		holder.textViewTitle.setText("最新访客");
		holder.imageUserSex.setVisibility(View.INVISIBLE);
		
		// A null or empty list takes the else branch. Example: with [A read, B unread], the
		// subtitle names A, A's timestamp gives the interval, and B's readStatus 0 makes the
		// marker visible.
		if (null != moNotificationRecentList && moNotificationRecentList.size() >0){
			MoNotificationModel moNotificationModelRecent = moNotificationRecentList.get(0);
			
			// The loop stops at the first unread entry. If no entry is unread, the marker keeps
			// whatever visibility the freshly inflated layout gives it.
			for (int i = 0; i < moNotificationRecentList.size(); i++) {
				int readStatus = moNotificationRecentList.get(i).getReadStatus();
				if(readStatus == 0) {
					holder.textViewUnreadCount.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			holder.textViewSubTitle.setText(moNotificationModelRecent.getNickName() + "浏览过你的资料");
			holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModelRecent.getTimeStamp()));
		} else {
			holder.textViewSubTitle.setText("没有新访客");
			holder.textViewInterval.setText("");
		}
		
		
		// The listener reads the field, not a local copy, so it acts on whichever recent list is
		// current at the time of the tap.
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 =  new Intent(getActivity(), RecentViewListActivity.class);
				intent2.putExtra("EXTRA_KEY_TYPE", NotificationFragment.class.getName());
				getActivity().startActivity(intent2);
				
				// Marks every visitor entry as read and saves each one separately. An empty list
				// goes straight to the refresh.
				for(int i=0; i<moNotificationRecentList.size(); i++) {
					moNotificationRecentList.get(i).setReadStatus(1);
					NotificationInfoDao.getInstance(getActivity()).updateRecordById(moNotificationRecentList.get(i));
				}
				
				// Reloads both lists and rebuilds this header, so the marker disappears once every
				// entry is stored as read.
				updateReadStatus();
			}
		});
		
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles a row tap: it marks the notification read, saves it, refreshes the list, and then
	 * acts on the type code. Position 1 maps to index 0, and the header at position 0 has its own
	 * click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去列表头的位置
		MoNotificationModel moNotificationModel = moNotificationList.get(position-1);
		long uid;
		
		// This runs before the switch, so every type, including types with no case, is stored as
		// read.
		moNotificationModel.setReadStatus(1);
		NotificationInfoDao.getInstance(getActivity()).updateRecordById(moNotificationModel);
		
		updateReadStatus();
		
		// Types 101 to 103 open settings with no extras, and 104 passes userId as a String extra.
		// Type 105 shows the subtitle in a dialog, and 107 opens the dinner detail using the
		// dating value. Types 108 and 109 open the profile. Any other type is only marked read.
		switch (moNotificationModel.getType()) {
		case 101:
			
			Intent intent1 = new Intent(getActivity(), PersonalSettingActivity.class);
			getActivity().startActivity(intent1);
			
			break;
		case 102:
			
			Intent intent2 = new Intent(getActivity(), PersonalSettingActivity.class);
			getActivity().startActivity(intent2);
			
			break;
		case 103:
			
			Intent intent7 = new Intent(getActivity(), PersonalSettingActivity.class);
			getActivity().startActivity(intent7);
			
			break;
		case 104:
			
			Intent intent4 = new Intent(getActivity(), PersonalSettingActivity.class);
				
			intent4.putExtra("uid", moNotificationModel.getUserId());
			getActivity().startActivity(intent4);
			
			break;	
		case 105:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle("提示");
	        builder.setMessage(moNotificationModel.getSubTitle());
	        // A null listener on the button means a tap just dismisses the dialog.
	        builder.setPositiveButton("关闭", null).create().show();
			
			break;
			
		case 107:
			
			Intent intent3 =  new Intent(getActivity(), DinnerDetailActivity.class);
			intent3.putExtra("EXTRA_DINNER_ID", moNotificationModel.getDating());
			getActivity().startActivity(intent3);
			
			break;
		case 108:
			// Here the uid extra is a long, unlike in 104 and 109. So userId must parse as a
			// decimal number, for example "1024" becomes 1024L, or Long.parseLong throws
			// NumberFormatException.
			uid = Long.parseLong(moNotificationModel.getUserId());
			
			Intent i = new Intent(getActivity(), PersonalDetailActivity.class);
			i.putExtra("uid", uid);
			getActivity().startActivity(i);
			
			break;
		case 109:
			
			Intent i2 = new Intent(getActivity(), PersonalDetailActivity.class);
			i2.putExtra("uid", moNotificationModel.getUserId());
			getActivity().startActivity(i2);
			
		    break;	
			default:
			break;
		}
	}
	
	/**
	 * Reloads both lists in place from the DAO. When the view exists, it also redraws the rows and
	 * rebuilds the header.
	 */
	public void refreshList() {	   
		moNotificationList.clear();
		moNotificationList.addAll(NotificationInfoDao.getInstance(getActivity()).getNotificationList());
		
		moNotificationRecentList.clear();
		moNotificationRecentList.addAll(NotificationInfoDao.getInstance(getActivity()).getRecNotificationList());
		
		// The adapter is created together with mListView, so this check also keeps addHeaderView
		// from using a null list view. Before onCreateView runs, only the lists are refilled.
		if (null != mListAdapter) {
			mListAdapter.notifyDataSetChanged();
			
			addHeaderView();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// Asks for confirmation first. The row is removed only if the user answers yes and the DAO
		// reports success.
		UIUtils.showYesNoDialog(getActivity(), new UIUtils.IYesNoCallback() {
			@Override
			public void onClicked( boolean yesOrNo ) {
				if ( yesOrNo ) {
					// Like item clicks, the captured position is offset by one to skip the header.
					// The index is applied to the list's contents at the moment the user answers.
					MoNotificationModel moNotificationModel = moNotificationList.get(position - 1 );
					boolean isOK = NotificationInfoDao.getInstance(getActivity()).deleteRecordById(moNotificationModel.getId());
					if ( isOK ) {
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG ).show();
						// A failed delete shows no toast and does not refresh the list.
						updateReadStatus();
					}
				}
			}
		}, getActivity().getResources().getString( R.string.message_alert_title), getActivity().getResources().getString( R.string.message_alert_content ) );
		
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	/**
	 * Adapter over moNotificationList. getCount reads the list size on each call, so after the
	 * clear and refill in refreshList only notifyDataSetChanged is needed.
	 */
	class NotificationListAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		@Override
		public int getCount() {
			return moNotificationList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model. The click handlers fetch models straight
			// from moNotificationList instead.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: every call inflates and fills a new row view.
			View v = inflater.inflate(R.layout.item_notification_list, parent, false);
			ViewHolder holder = new ViewHolder();
			
			holder.textViewTitle = (TextView) v.findViewById(R.id.tv_title);
			holder.imageUserSex = (ImageView) v.findViewById(R.id.iv_usersex);
			holder.imageUserHead = (ImageView) v.findViewById(R.id.iv_head);
			holder.textViewDistance = (TextView) v.findViewById(R.id.tv_distance);
			holder.textViewInterval = (TextView) v.findViewById(R.id.tv_interval);
			holder.textViewSubTitle = (TextView) v.findViewById(R.id.tv_subTitle);
			holder.textViewUnreadCount = (TextView) v.findViewById(R.id.tv_unread_count);
						
			v.setTag(holder);
			
			MoNotificationModel moNotificationModel = moNotificationList.get(position);
			
			// The image URL is stored as the tag, and types 107 to 109 read it back to load the
			// avatar.
			holder.imageUserHead.setTag(moNotificationModel.getImageUrl());
			
			// Sex 0 shows the women icon and any other value shows the man icon. The switch below
			// may override this choice.
			if (moNotificationModel.getUserSex() == 0) {
				holder.imageUserSex.setImageResource(R.drawable.women);
			} else {
				holder.imageUserSex.setImageResource(R.drawable.man);
			}
			
			if (moNotificationModel.getReadStatus() == 0) {
				holder.textViewUnreadCount.setVisibility(View.VISIBLE);
			} else {
				holder.textViewUnreadCount.setVisibility(View.INVISIBLE);
			}
			
			// System types 101 to 105 and 110 get a fixed avatar and the women icon. Types 107 to
			// 109 load the avatar from the URL and pick the icon by sex again. Other types keep
			// the icon chosen above and get no avatar image here.
			switch (moNotificationModel.getType()) {
			case 101:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
				
			case 102:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
				
			case 103:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
				
			case 104:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
								
			case 105:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
				
			case 107:
				
				mHeadImageLoader.get(holder.imageUserHead.getTag().toString(), holder.imageUserHead);
				holder.textViewTitle.setText(getActivity().getResources().getString(R.string.invite_head_punish));
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				if (moNotificationModel.getUserSex() == 0) {
					holder.imageUserSex.setImageResource(R.drawable.women);
				} else {
					holder.imageUserSex.setImageResource(R.drawable.man);
				}
				
				break;
			case 108:
				
				mHeadImageLoader.get(holder.imageUserHead.getTag().toString(), holder.imageUserHead);
				holder.textViewTitle.setText(getActivity().getResources().getString(R.string.new_invite_follow));
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				if (moNotificationModel.getUserSex() == 0) {
					holder.imageUserSex.setImageResource(R.drawable.women);
				} else {
					holder.imageUserSex.setImageResource(R.drawable.man);
				}
				
				break;	
				
			case 109:
				
				mHeadImageLoader.get(holder.imageUserHead.getTag().toString(), holder.imageUserHead);
				holder.textViewTitle.setText(getActivity().getResources().getString(R.string.new_invite_follow));
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				if (moNotificationModel.getUserSex() == 0) {
					holder.imageUserSex.setImageResource(R.drawable.women);
				} else {
					holder.imageUserSex.setImageResource(R.drawable.man);
				}
				
				break;	
				
			case 110:
				
				holder.imageUserHead.setImageResource(R.drawable.xiaozhushou);
				holder.textViewInterval.setText(DateUtil.friendlyDate(moNotificationModel.getTimeStamp()));
				holder.imageUserSex.setVisibility(View.VISIBLE);
				holder.imageUserSex.setImageResource(R.drawable.women);
				
				break;
				
			default:
				break;
			}
			
			// This runs after the switch, so every row's title and subtitle come from the model,
			// replacing the resource titles set for 107 to 109.
			holder.textViewTitle.setText(moNotificationModel.getTitle());
			holder.textViewSubTitle.setText(moNotificationModel.getSubTitle());
						
			return v;
		}
	}
	
	/**
	 * Holds a row's views. The header and the rows both use it, because both layouts are looked up
	 * with the same view ids.
	 */
	private static class ViewHolder {
        TextView textViewTitle;
        TextView textViewSubTitle;
        ImageView imageUserHead;
        ImageView imageUserSex;
        TextView textViewDistance;
        TextView textViewInterval;
        TextView textViewUnreadCount;
    }
	
	//刷新列表并广播未读状态的变化
    public void updateReadStatus() {
    	// The reload happens first, so the list and header already show the new read state when
    	// the broadcast goes out.
    	refreshList();
    	
    	Intent notiBroadMessage = new Intent("NEWMESSAGE_BROADCAST_ACTION");		    	
		getActivity().sendBroadcast(notiBroadMessage);
	}
}
