package com.peldatro.moran.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.message.util.CommonUtils;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.model.MoChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one text chat with the user given by the MoChatModel extra "uid". Shows the
 * conversation, oldest first, and sends text messages that carry the sender's nickname, head
 * image, user id and sex for the receiver's notifications and lists.
 */
public class ChatActivity extends BaseActivity {

	private static final String TAG = "ChatActivity";

	/** The open chat screen, or null; MainTabActivity skips the notification for its partner. */
	public static ChatActivity activityInstance;

	/** The chat user name of the other side. */
	private String toChatUsername;
	private MoChatModel mChatModel;

	private EditText mInputEdit;
	private ListView mMessageListView;
	private MessageListAdapter mMessageAdapter;
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();

	/** A chat message arrived (relayed by MoIMProxyService); refreshes when it is from this chat. */
	private BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getStringExtra("from"), toChatUsername)) {
				refreshMessages();
			}
		}
	};

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_chat;
	}

	@Override
	protected int getTitleResID() {
		return 0;
	}

	@Override
	protected void onInit() {
		super.onInit();
		mChatModel = getIntent().getParcelableExtra("uid");
		// Without a chat partner there is nothing to show (a group chat notification brings none).
		if (mChatModel == null || TextUtils.isEmpty(mChatModel.getEmUid())) {
			finish();
			return;
		}
		toChatUsername = mChatModel.getEmUid();
		activityInstance = this;
		setBarTitle(TextUtils.isEmpty(mChatModel.getNickName()) ? toChatUsername : mChatModel.getNickName());

		mInputEdit = (EditText) findViewById(R.id.et_chat_input);
		mMessageListView = (ListView) findViewById(R.id.lv_chat);
		mMessageAdapter = new MessageListAdapter();
		mMessageListView.setAdapter(mMessageAdapter);
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mInputEdit.getText().toString().trim());
			}
		});

		refreshMessages();
		registerReceiver(mNewMessageReceiver, new IntentFilter(MoIMProxyService.NEW_MESSAGE_BROADCAST_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Set up only when onInit found a chat partner.
		if (toChatUsername != null) {
			unregisterReceiver(mNewMessageReceiver);
		}
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/** Reloads the conversation and marks it read, since it is on screen. */
	private void refreshMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		mMessages.clear();
		mMessages.addAll(conversation.getAllMessages());
		conversation.resetUnreadMsgCount();
		mMessageAdapter.notifyDataSetChanged();
		mMessageListView.setSelection(mMessages.size() - 1);
	}

	private void sendText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(toChatUsername);
		AuthInfo info = AuthManager.get().getAuthInfo();
		message.setAttribute("from_nickname", info.getNickName());
		message.setAttribute("from_head_icon", info.getImage());
		message.setAttribute("from_mo_cuid", String.valueOf(info.getUid()));
		message.setAttribute("from_sex", info.getSex());
		// Lets the conversation list name the other side before he has answered.
		if (!TextUtils.isEmpty(mChatModel.getNickName())) {
			message.setAttribute("to_nickname", mChatModel.getNickName());
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				Logger.w(TAG, "send failed: " + code + " " + error);
				Utility.makeText(getApplicationContext(), R.string.chat_send_failed);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		mInputEdit.setText("");
		refreshMessages();
	}

	class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
			}
			EMMessage message = mMessages.get(position);
			TextView nickName = (TextView) convertView.findViewById(R.id.tv_chat_nickname);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			nickName.setText(message.getStringAttribute("from_nickname", message.getFrom()));
			content.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			return convertView;
		}
	}
}
