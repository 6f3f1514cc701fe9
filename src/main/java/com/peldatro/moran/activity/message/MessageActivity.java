package com.peldatro.moran.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.message.util.CommonUtils;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.fragment.message.DatingMessageFragment;
import com.peldatro.moran.fragment.message.NotificationFragment;
import com.peldatro.moran.processor.model.MoChatModel;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Message centre, tab 2 of MainTabActivity (also opened alone from chat notifications). Three
 * parts, one shown at a time: the chat conversations, the dating messages and the notifications,
 * each with a dot while it has something unread.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Sent by the message fragments after they change the read state or delete a row. */
	private static final String NEWMESSAGE_BROADCAST_ACTION = "NEWMESSAGE_BROADCAST_ACTION";

	/**
	 * Whether the message tab shows the dot for unread chat messages. MainTabActivity sets it when
	 * a chat message arrives; this screen clears it once no conversation has unread messages.
	 */
	private static boolean ifShowNewChatMsgTips = false;

	private View mSegmentChat;
	private View mSegmentDating;
	private View mSegmentNotification;
	private View mChatTips;
	private View mDatingTips;
	private View mNotificationTips;

	/** Holds the conversation list and its empty text. */
	private View mConversationPart;
	private ListView mConversationListView;
	private ConversationListAdapter mConversationAdapter;
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();

	private DatingMessageFragment mDatingMessageFragment;
	private NotificationFragment mNotificationFragment;

	public static boolean isIfShowNewChatMsgTips() {
		return ifShowNewChatMsgTips;
	}

	public static void setIfShowNewChatMsgTips(boolean show) {
		ifShowNewChatMsgTips = show;
	}

	/** A dating message or notification was read, deleted or added. */
	private BroadcastReceiver mMessageChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshList, not updateReadStatus: that would send this broadcast again.
			if (mDatingMessageFragment.isAdded()) {
				mDatingMessageFragment.refreshList();
			}
			if (mNotificationFragment.isAdded()) {
				mNotificationFragment.refreshList();
			}
			refreshTips();
			sendBroadcast(new Intent(MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_ACTION));
		}
	};

	/** A chat message arrived (relayed by MoIMProxyService). */
	private BroadcastReceiver mChatMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshConversations();
			refreshTips();
		}
	};

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_message;
	}

	@Override
	protected int getTitleResID() {
		return R.string.message_title;
	}

	@Override
	protected void onInit() {
		super.onInit();
		mSegmentChat = findViewById(R.id.rl_segment_chat);
		mSegmentDating = findViewById(R.id.rl_segment_dating);
		mSegmentNotification = findViewById(R.id.rl_segment_notification);
		mChatTips = findViewById(R.id.iv_segment_chat_tips);
		mDatingTips = findViewById(R.id.iv_segment_dating_tips);
		mNotificationTips = findViewById(R.id.iv_segment_notification_tips);
		mSegmentChat.setOnClickListener(this);
		mSegmentDating.setOnClickListener(this);
		mSegmentNotification.setOnClickListener(this);

		mConversationPart = findViewById(R.id.fl_conversation);
		mConversationListView = (ListView) findViewById(R.id.lv_conversation);
		mConversationListView.setEmptyView(findViewById(R.id.tv_conversation_empty));
		mConversationAdapter = new ConversationListAdapter();
		mConversationListView.setAdapter(mConversationAdapter);
		mConversationListView.setOnItemClickListener(this);

		mDatingMessageFragment = new DatingMessageFragment();
		mNotificationFragment = new NotificationFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_message_content, mDatingMessageFragment)
				.add(R.id.fl_message_content, mNotificationFragment)
				.commit();
		showSegment(mSegmentChat);

		registerReceiver(mMessageChangedReceiver, new IntentFilter(NEWMESSAGE_BROADCAST_ACTION));
		registerReceiver(mChatMessageReceiver, new IntentFilter(MoIMProxyService.NEW_MESSAGE_BROADCAST_ACTION));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshConversations();
		// Back from a chat, or the tab is shown: the dot goes once every conversation is read.
		if (ifShowNewChatMsgTips && EMChatManager.getInstance().getUnreadMsgsCount() == 0) {
			ifShowNewChatMsgTips = false;
			sendBroadcast(new Intent(MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_ACTION));
		}
		refreshTips();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageChangedReceiver);
		unregisterReceiver(mChatMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		showSegment(v);
	}

	/** Shows the part of the given segment view and hides the others. */
	private void showSegment(View segment) {
		mSegmentChat.setSelected(segment == mSegmentChat);
		mSegmentDating.setSelected(segment == mSegmentDating);
		mSegmentNotification.setSelected(segment == mSegmentNotification);
		mConversationPart.setVisibility(segment == mSegmentChat ? View.VISIBLE : View.GONE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (segment == mSegmentDating) {
			transaction.show(mDatingMessageFragment);
		} else {
			transaction.hide(mDatingMessageFragment);
		}
		if (segment == mSegmentNotification) {
			transaction.show(mNotificationFragment);
		} else {
			transaction.hide(mNotificationFragment);
		}
		transaction.commit();
	}

	private void refreshTips() {
		mChatTips.setVisibility(EMChatManager.getInstance().getUnreadMsgsCount() > 0 ? View.VISIBLE : View.GONE);
		mDatingTips.setVisibility(DatingMessageInfoDao.getInstance(this).ishasUnReadNotification() ? View.VISIBLE : View.GONE);
		mNotificationTips.setVisibility(NotificationInfoDao.getInstance(this).ishasUnReadNotification() ? View.VISIBLE : View.GONE);
	}

	/** Reloads the conversations that have messages, the newest first. */
	private void refreshConversations() {
		mConversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				mConversations.add(conversation);
			}
		}
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
			}
		});
		mConversationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = mConversations.get(position);
		MoChatModel model = new MoChatModel();
		model.setEmUid(conversation.getUserName());
		model.setNickName(getNickName(conversation));
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("uid", model);
		startActivity(intent);
	}

	/**
	 * The other side's nickname: the sender nickname of the newest message from that side, else
	 * the receiver nickname this side stored on its own newest message, else the chat user name.
	 */
	private static String getNickName(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage message = messages.get(i);
			if (conversation.getUserName().equals(message.getFrom())) {
				return message.getStringAttribute("from_nickname", conversation.getUserName());
			}
			String toNickName = message.getStringAttribute("to_nickname", null);
			if (toNickName != null) {
				return toNickName;
			}
		}
		return conversation.getUserName();
	}

	class ConversationListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_conversation, parent, false);
			}
			EMConversation conversation = mConversations.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.tv_conversation_name);
			TextView digest = (TextView) convertView.findViewById(R.id.tv_conversation_digest);
			TextView unread = (TextView) convertView.findViewById(R.id.tv_conversation_unread);
			name.setText(getNickName(conversation));
			digest.setText(CommonUtils.getMessageDigest(conversation.getLastMessage(), MessageActivity.this));
			int unreadCount = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(unreadCount));
			unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
