/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the chat manager. There is no chat
 * server: every message lives in memory for the life of the process, in the conversations of both
 * its sender and its receiver, so a user who logs in later in the same process finds the messages
 * sent to him. Login takes any non-empty user name (there is no account to check against); a
 * message is sent as the logged-in user.
 *
 * Broadcasts, all ordered and limited to the app's package, sent with the context given to
 * EMChat.init (none before it):
 * - new message, when the receiver of a sent message is the logged-in user: extras "from" (the
 *   sender) and "msgid"; the chat options then post the SDK's notification of it while the app
 *   is in the background;
 * - ack (the message reached the chat service) and delivery ack (the message reached the
 *   receiver's conversation), to the sender after every send: extras "from" (the receiver) and
 *   "msgid".
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.action.NEW_MESSAGE";
	private static final String ACK_MESSAGE_ACTION = "com.easemob.chat.action.ACK_MESSAGE";
	private static final String DELIVERY_ACK_MESSAGE_ACTION = "com.easemob.chat.action.DELIVERY_ACK_MESSAGE";

	/** Error code of a send while no user is logged in. */
	private static final int ERROR_NOT_LOGGED_IN = -1001;
	/** Error code of a login without user name or password. */
	private static final int ERROR_INVALID_USER = -1002;

	private static EMChatManager sInstance;

	/** Conversations by owner user name, then by the other side's user name. */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	/** Every message sent in this process, by id. */
	private final Map<String, EMMessage> mMessages = new HashMap<String, EMMessage>();
	private final EMChatOptions mChatOptions = new EMChatOptions();
	private String mCurrentUser;

	public static synchronized EMChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new EMChatManager();
		}
		return sInstance;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public String getAckMessageBroadcastAction() {
		return ACK_MESSAGE_ACTION;
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return DELIVERY_ACK_MESSAGE_ACTION;
	}

	/** Answers the callback at once, on the calling thread. */
	public void login(String userName, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		synchronized (this) {
			mCurrentUser = userName;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		mCurrentUser = null;
	}

	/** The conversations are always in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMChatOptions getChatOptions() {
		return mChatOptions;
	}

	/** The message with this id, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		return mMessages.get(msgId);
	}

	/**
	 * The logged-in user's conversation with the given user, created empty when there is none.
	 * With nobody logged in it is an empty conversation that is not kept.
	 */
	public synchronized EMConversation getConversation(String userName) {
		if (mCurrentUser == null) {
			return new EMConversation(userName);
		}
		return conversation(mCurrentUser, userName);
	}

	/** The logged-in user's conversations by the other side's user name (a copy). */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> all = new HashMap<String, EMConversation>();
		if (mCurrentUser != null && mConversations.containsKey(mCurrentUser)) {
			all.putAll(mConversations.get(mCurrentUser));
		}
		return all;
	}

	/** The number of unread messages over all the logged-in user's conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends the message as the logged-in user: stores it in the sender's and the receiver's
	 * conversations (unread for the receiver), answers the callback on the calling thread, then
	 * sends the broadcasts described at the top.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from;
		String to = message.getTo();
		synchronized (this) {
			from = mCurrentUser;
			if (from != null && !TextUtils.isEmpty(to)) {
				message.setFrom(from);
				mMessages.put(message.getMsgId(), message);
				if (from.equals(to)) {
					conversation(from, to).addMessage(message, true);
				} else {
					conversation(from, to).addMessage(message, false);
					conversation(to, from).addMessage(message, true);
				}
			}
		}
		if (from == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		if (TextUtils.isEmpty(to)) {
			callback.onError(ERROR_INVALID_USER, "no receiver");
			return;
		}
		callback.onSuccess();

		sendOrderedBroadcast(ACK_MESSAGE_ACTION, to, message.getMsgId());
		sendOrderedBroadcast(DELIVERY_ACK_MESSAGE_ACTION, to, message.getMsgId());
		boolean receiverLoggedIn;
		synchronized (this) {
			receiverLoggedIn = to.equals(mCurrentUser);
		}
		if (receiverLoggedIn) {
			sendOrderedBroadcast(NEW_MESSAGE_ACTION, from, message.getMsgId());
			Context context = EMChat.getInstance().getContext();
			if (context != null) {
				mChatOptions.notifyNewMessage(context, message);
			}
		}
	}

	private EMConversation conversation(String owner, String userName) {
		Map<String, EMConversation> own = mConversations.get(owner);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			mConversations.put(owner, own);
		}
		EMConversation conversation = own.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			own.put(userName, conversation);
		}
		return conversation;
	}

	private void sendOrderedBroadcast(String action, String from, String msgId) {
		Context context = EMChat.getInstance().getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("from", from);
		intent.putExtra("msgid", msgId);
		context.sendOrderedBroadcast(intent, null);
	}
}
