/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the chat manager. As the SDK keeps a
 * connection to its chat service, it talks to the chat service's side of the stub server:
 * sendMessage posts each message there (/chat/send) as the logged-in user, and while a user is
 * logged in (login / logout: MoIMProxyService) a daemon thread pulls, at a short interval, the
 * messages kept there for him (/chat/pull). Login answers at once; the chat user name and password
 * are those that the app's login hands out, and the service checks them at each send and pull.
 * Conversations live in memory, by logged-in user and the other side.
 *
 * Broadcasts, all ordered and limited to the app's package, sent with the context given to
 * EMChat.init (none before it):
 * - new message, when a message arrives (unread in its conversation): extras "from" (the
 *   sender) and "msgid"; the chat options then post the SDK's notification of it while the app
 *   is in the background;
 * - ack (the message reached the chat service) and delivery ack, to the sender after every
 *   send that the service took: extras "from" (the receiver) and "msgid".
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EMChatManager {

	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.action.NEW_MESSAGE";
	private static final String ACK_MESSAGE_ACTION = "com.easemob.chat.action.ACK_MESSAGE";
	private static final String DELIVERY_ACK_MESSAGE_ACTION = "com.easemob.chat.action.DELIVERY_ACK_MESSAGE";

	/** Error code of a send while no user is logged in. */
	private static final int ERROR_NOT_LOGGED_IN = -1001;
	/** Error code of a login without user name or password. */
	private static final int ERROR_INVALID_USER = -1002;
	/** Error code of a send that the chat service did not take. */
	private static final int ERROR_SEND_FAILED = -1003;

	private static final String SEND_URL = "http://chat-service.example/chat/send";
	private static final String PULL_URL = "http://chat-service.example/chat/pull";
	private static final long PULL_INTERVAL_MS = 200;

	private static EMChatManager sInstance;

	/** Conversations by owner user name, then by the other side's user name. */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	/** Every message sent or received in this process, by id. */
	private final Map<String, EMMessage> mMessages = new HashMap<String, EMMessage>();
	private final EMChatOptions mChatOptions = new EMChatOptions();
	private String mCurrentUser;
	private String mPassword;
	/** Counts logins and logouts: a pull ends when the login it serves is over. */
	private int mSession;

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

	/** Answers the callback at once, on the calling thread, and starts the pull. */
	public void login(final String userName, final String password, EMCallBack callback) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		final int session;
		synchronized (this) {
			mCurrentUser = userName;
			mPassword = password;
			session = ++mSession;
		}
		Thread pull = new Thread(new Runnable() {
			@Override
			public void run() {
				keepConnection(userName, password, session);
			}
		}, "easemob-connection");
		pull.setDaemon(true);
		pull.start();
		callback.onSuccess();
	}

	public synchronized void logout() {
		mCurrentUser = null;
		mPassword = null;
		mSession++;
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
	 * Sends the message as the logged-in user: stores it in his conversation, posts it to the chat
	 * service, answers the callback on the calling thread, then sends the ack broadcasts.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from;
		String password;
		String to = message.getTo();
		synchronized (this) {
			from = mCurrentUser;
			password = mPassword;
			if (from != null && !TextUtils.isEmpty(to)) {
				message.setFrom(from);
				mMessages.put(message.getMsgId(), message);
				conversation(from, to).addMessage(message, false);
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
		try {
			MessageBody body = message.getBody();
			JSONObject answer = post(SEND_URL, "from=" + encode(from) + "&pass=" + encode(password) + "&to=" + encode(to)
					+ "&msg_id=" + encode(message.getMsgId()) + "&time=" + message.getMsgTime()
					+ "&text=" + encode(body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "")
					+ "&attributes=" + encode(new JSONObject(message.getAttributes()).toString()));
			if (!"1".equals(answer.optString("succ"))) {
				callback.onError(ERROR_SEND_FAILED, String.valueOf(answer.opt("error")));
				return;
			}
		} catch (IOException | JSONException e) {
			callback.onError(ERROR_SEND_FAILED, String.valueOf(e));
			return;
		}
		callback.onSuccess();

		sendOrderedBroadcast(ACK_MESSAGE_ACTION, to, message.getMsgId());
		sendOrderedBroadcast(DELIVERY_ACK_MESSAGE_ACTION, to, message.getMsgId());
	}

	/** Pulls the logged-in user's messages until that login is over. */
	private void keepConnection(String userName, String password, final int session) {
		while (true) {
			synchronized (this) {
				if (session != mSession) {
					return;
				}
			}
			try {
				JSONObject answer = post(PULL_URL, "user=" + encode(userName) + "&pass=" + encode(password));
				JSONArray messages = answer.getJSONArray("data");
				for (int i = 0; i < messages.length(); i++) {
					final EMMessage message = arrived(messages.getJSONObject(i));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							receive(message, session);
						}
					});
				}
			} catch (IOException | JSONException e) {
				// the chat service is out of reach: the next pull tries again
			}
			try {
				Thread.sleep(PULL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A message from the chat service as it arrives. */
	private static EMMessage arrived(JSONObject json) throws JSONException {
		EMMessage message = new EMMessage(EMMessage.Type.TXT, json.getString("msg_id"), json.optLong("time"));
		message.setFrom(json.getString("from"));
		message.setReceipt(json.getString("to"));
		message.addBody(new TextMessageBody(json.optString("text")));
		JSONObject attributes = json.getJSONObject("attributes");
		Iterator<String> names = attributes.keys();
		while (names.hasNext()) {
			String name = names.next();
			Object value = attributes.get(name);
			if (value instanceof Integer) {
				message.setAttribute(name, (Integer) value);
			} else {
				message.setAttribute(name, String.valueOf(value));
			}
		}
		return message;
	}

	/** Keeps an arrived message, unread, and tells the app (see the top); none once its login is over. */
	private void receive(EMMessage message, int session) {
		synchronized (this) {
			if (session != mSession) {
				return;
			}
			mMessages.put(message.getMsgId(), message);
			conversation(mCurrentUser, message.getFrom()).addMessage(message, true);
		}
		sendOrderedBroadcast(NEW_MESSAGE_ACTION, message.getFrom(), message.getMsgId());
		Context context = EMChat.getInstance().getContext();
		if (context != null) {
			mChatOptions.notifyNewMessage(context, message);
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static JSONObject post(String url, String body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			return answer;
		} finally {
			connection.disconnect();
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
