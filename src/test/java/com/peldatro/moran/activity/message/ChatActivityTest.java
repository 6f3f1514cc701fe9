package com.peldatro.moran.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.processor.model.MoChatModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** Chat with another member: from a profile, incoming messages, the conversations, the notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/** The chat user name of the sample member 13900000002 (阿杰, uid 10002). */
	private static final String AJIE = "moran10002";

	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	@Test
	public void chatFromProfileIncomingMessagesAndConversations() {
		MainTabActivity tabs = loginWithChat("聊天者");
		AuthInfo me = AuthManager.get().getAuthInfo();
		View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_new_tips);
		PersonalDetailActivity profile = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent().putExtra("uid", 10002L)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHarness.waitFor("profile", () -> "阿杰".equals(((TextView) profile.getSupportActionBar().getCustomView()
				.findViewById(R.id.title)).getText().toString()));
		profile.findViewById(R.id.bt_chat).performClick();
		AppHarness.waitFor("chat permission", () -> shadowOf(profile).peekNextStartedActivity() != null);
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup();
		ChatActivity chat = controller.get();
		assertEquals(AJIE, chat.getToChatUsername());

		((EditText) chat.findViewById(R.id.et_chat_input)).setText("你好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		assertEquals(1, messages.getCount());
		EMMessage sent = EMChatManager.getInstance().getConversation(AJIE).getLastMessage();
		assertEquals("聊天者", sent.getStringAttribute("from_nickname", null));
		assertEquals(String.valueOf(me.getUid()), sent.getStringAttribute("from_mo_cuid", null));
		assertEquals(1, sent.getIntAttribute("from_sex", -1));
		assertEquals(me.getImage(), sent.getStringAttribute("from_head_icon", null));

		// while the chat is open an answer shows in it, and nothing else tells of it
		receive(me.getEMChatUsernName(), "在呢");
		AppHarness.waitFor("answer in the chat", () -> messages.getCount() == 2);
		assertEquals("在呢", ((TextView) messages.getAdapter().getView(1, null, messages)
				.findViewById(R.id.tv_chat_content)).getText().toString());
		assertEquals(View.GONE, dot.getVisibility());

		// once it is closed: a notice that opens the message centre, and the tab's chat dot
		controller.pause().stop().destroy();
		receive(me.getEMChatUsernName(), "还在吗");
		AppHarness.waitFor("chat dot", () -> dot.getVisibility() == View.VISIBLE);
		PendingIntent notice = PendingIntent.getActivity(tabs, 1111, new Intent(tabs, MessageActivity.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		assertNotNull(notice);
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(notice).getSavedIntent()).setup();
		ListView conversations = (ListView) centre.get().findViewById(R.id.lv_conversation);
		assertEquals(1, conversations.getCount());
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("阿杰", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_conversation_unread)).getText().toString());
		conversations.performItemClick(row, 0, 0);
		ChatActivity reopened = AppHarness.startNext(centre.get());
		assertEquals(3, ((ListView) reopened.findViewById(R.id.lv_chat)).getCount());
		centre.pause().resume();
		AppHarness.waitFor("chat dot gone", () -> dot.getVisibility() == View.GONE);
	}

	/** In the background a message posts the chat notification, which opens the chat with its sender. */
	@Test
	public void chatNotificationOpensTheChat() {
		loginWithChat("后台");
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				mApp.getPackageName(), android.os.Process.myPid(), null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		receive(AuthManager.get().getAuthInfo().getEMChatUsernName(), "晚上见");

		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("阿杰: 发来了一条消息哦", shadowOf(notification).getContentText().toString());
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		MoChatModel partner = intent.getParcelableExtra("uid");
		assertEquals("10002", partner.getUserId());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(AJIE, chat.getToChatUsername());
		assertFalse(chat.isFinishing());
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		assertEquals("晚上见", ((TextView) messages.getAdapter().getView(messages.getCount() - 1, null, messages)
				.findViewById(R.id.tv_chat_content)).getText().toString());
	}

	/** Registers an account and logs it in through the login screen, whose chat login runs in the service. */
	private MainTabActivity loginWithChat(String nickname) {
		String phone = AppHarness.registerAccount(nickname, "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(AppHarness.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login", login::isFinishing);
		Intent im = shadowOf(mApp).getNextStartedService();
		assertEquals(MoIMProxyService.IM_INTENT_ACTION_LOGIN, im.getAction());
		Robolectric.buildService(MoIMProxyService.class, im).create().startCommand(0, 1);
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/**
	 * 阿杰 sends a text from his own phone: the chat service stores it under both users, and it
	 * arrives here while this user is the one logged in.
	 */
	private static void receive(final String me, String text) {
		final EMChatManager chat = EMChatManager.getInstance();
		chat.login(AJIE, "x", NO_ANSWER);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(me);
		message.setAttribute("from_nickname", "阿杰");
		message.setAttribute("from_mo_cuid", "10002");
		message.setAttribute("from_sex", 1);
		chat.sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				chat.login(me, "x", NO_ANSWER);
			}

			@Override
			public void onError(int code, String error) {
				throw new AssertionError(error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(chat.getMessage(message.getMsgId()) != null);
	}

	private static final EMCallBack NO_ANSWER = new EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String error) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};
}
