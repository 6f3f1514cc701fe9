/*
 * Runs chats between the logged-in member and another member whose phone is played by direct HTTP
 * form posts to the chat service. `chatService` signs in as a member by chat user name and
 * password, and `send` posts a text with the sender attributes the app expects. `loginWithChat`
 * logs in through the login screen and then runs the chat service's login command by hand, because
 * Robolectric records started services without running them. The first test sends from a profile,
 * receives while the chat is open and after it closes, then reads the message centre. The second
 * marks the process as background and follows the notification into the chat.
 */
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/**
 * Chat with another member, whose phone talks to the chat service's side of the stub server:
 * from a profile, incoming messages, the conversations, the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Set in `setUp` and used to reach the notification and activity managers.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	@Test
	public void chatFromProfileIncomingMessagesAndConversations() throws IOException {
		AuthInfo other = AppHarness.member("阿乙", "1");
		MainTabActivity tabs = loginWithChat("聊天者");
		AuthInfo me = AuthManager.get().getAuthInfo();
		// The dot on tab 2, which should light up when a chat message arrives while the chat is
		// closed.
		View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_new_tips);
		PersonalDetailActivity profile = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent().putExtra("uid", other.getUid())).setup().get();
		// Advances the main looper by 100 ms so the profile's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHarness.waitFor("profile", () -> "阿乙".equals(((TextView) profile.getSupportActionBar().getCustomView()
				.findViewById(R.id.title)).getText().toString()));
		profile.findViewById(R.id.bt_chat).performClick();
		// The chat screen starts only after an asynchronous step, so the test waits for the start
		// to be recorded.
		AppHarness.waitFor("chat permission", () -> shadowOf(profile).peekNextStartedActivity() != null);
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup();
		ChatActivity chat = controller.get();
		// The chat targets the other member's chat user name, not the uid.
		assertEquals(other.getEMChatUserName(), chat.getToChatUsername());

		((EditText) chat.findViewById(R.id.et_chat_input)).setText("你好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// Runs queued main-thread work so the sent message reaches the list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// The one row is the member's own message.
		assertEquals(1, messages.getCount());
		// it reaches the other phone with the sender's attributes
		String pulled = chatService("/chat/pull", other, "");
		// The sex is 1 because `loginWithChat` registers with "1".
		assertTrue(pulled, pulled.contains("\"text\":\"你好\"") && pulled.contains("\"from_nickname\":\"聊天者\"")
				&& pulled.contains("\"from_mo_cuid\":\"" + me.getUid() + "\"") && pulled.contains("\"from_sex\":1"));

		// while the chat is open an answer shows in it, and nothing else tells of it
		send(other, me, "在呢");
		AppHarness.waitFor("answer in the chat", () -> messages.getCount() == 2);
		assertEquals("在呢", ((TextView) messages.getAdapter().getView(1, null, messages)
				.findViewById(R.id.tv_chat_content)).getText().toString());
		// A message shown in an open chat does not set the new-message flag.
		assertFalse(MessageActivity.isIfShowNewChatMsgTips());

		// once it is closed: a notice that opens the message centre, and the tab's dot for the chat (the
		// welcome push may light it too)
		controller.pause().stop().destroy();
		send(other, me, "还在吗");
		// Waits for both the static flag and the visible dot.
		AppHarness.waitFor("chat dot", () -> MessageActivity.isIfShowNewChatMsgTips() && dot.getVisibility() == View.VISIBLE);
		Notification shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
		// `String.valueOf` turns a missing notification into "null", so the check fails on the
		// assertion instead of a null pointer.
		assertEquals("阿乙: 还在吗", String.valueOf(shown == null ? null : shown.tickerText));
		// With `FLAG_NO_CREATE`, Android returns only an existing matching pending intent, or
		// null; a non-null result proves the app registered one with request code 1111 for the
		// message centre.
		PendingIntent notice = PendingIntent.getActivity(tabs, 1111, new Intent(tabs, MessageActivity.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		assertNotNull(notice);
		ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(notice).getSavedIntent()).setup();
		ListView conversations = (ListView) centre.get().findViewById(R.id.lv_conversation);
		assertEquals(1, conversations.getCount());
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals("阿乙", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
		// An unread count of 1: only "还在吗" arrived after the chat closed, because "在呢" was shown
		// while it was open.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_conversation_unread)).getText().toString());
		conversations.performItemClick(row, 0, 0);
		ChatActivity reopened = AppHarness.startNext(centre.get());
		// Three messages: "你好", "在呢" and "还在吗".
		assertEquals(3, ((ListView) reopened.findViewById(R.id.lv_chat)).getCount());
		// The centre is resumed after the chat has been read, and the flag is then expected to
		// clear.
		centre.pause().resume();
		AppHarness.waitFor("chat read", () -> !MessageActivity.isIfShowNewChatMsgTips());
	}

	/** In the background a message posts the chat notification, which opens the chat with its sender. */
	@Test
	public void chatNotificationOpensTheChat() throws IOException {
		AuthInfo other = AppHarness.member("阿乙", "1");
		loginWithChat("后台");
		// A process entry for this app with background importance, so the app sees itself as not
		// in the foreground.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				mApp.getPackageName(), android.os.Process.myPid(), null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		send(other, AuthManager.get().getAuthInfo(), "晚上见");

		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// the SDK's notice (the stand-in's id 341), beside the tab screen's own (1111)
		AppHarness.waitFor("notification", () -> shadowOf(manager).getNotification(341) != null);
		Notification notification = shadowOf(manager).getNotification(341);
		assertEquals("阿乙: 发来了一条消息哦", shadowOf(notification).getContentText().toString());
		// The notification's content intent is the one that opens the chat.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// Here the "uid" extra is a parcelable `MoChatModel`, not the long that profile intents
		// carry.
		MoChatModel partner = intent.getParcelableExtra("uid");
		assertEquals(String.valueOf(other.getUid()), partner.getUserId());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(other.getEMChatUserName(), chat.getToChatUsername());
		assertFalse(chat.isFinishing());
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// The incoming message is the last row.
		assertEquals("晚上见", ((TextView) messages.getAdapter().getView(messages.getCount() - 1, null, messages)
				.findViewById(R.id.tv_chat_content)).getText().toString());
	}

	/** Registers an account and logs it in through the login screen, whose chat login runs in the service. */
	private MainTabActivity loginWithChat(String nickname) {
		// The returned phone is the login name.
		String phone = AppHarness.registerAccount(nickname, "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(AppHarness.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login", login::isFinishing);
		// The login screen starts the chat service with the login action; Robolectric only records
		// that start.
		Intent im = shadowOf(mApp).getNextStartedService();
		assertEquals(MoIMProxyService.IM_INTENT_ACTION_LOGIN, im.getAction());
		// Creates the service and runs its start command with flags 0 and start id 1.
		Robolectric.buildService(MoIMProxyService.class, im).create().startCommand(0, 1);
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** The other member's phone sends a text through the chat service, with the attributes the app sets. */
	private static void send(AuthInfo from, AuthInfo to, String text) throws IOException {
		// Built by concatenation: the uid is quoted and the sex is a bare number, matching the
		// pull check in the first test.
		String attributes = "{\"from_nickname\":\"" + from.getNickName() + "\",\"from_mo_cuid\":\"" + from.getUid()
				+ "\",\"from_sex\":" + from.getSex() + "}";
		// Each send gets a fresh message id and the current time; the text and attributes are
		// URL-encoded as form values.
		String answer = chatService("/chat/send", from, "&to=" + to.getEMChatUserName() + "&msg_id=" + UUID.randomUUID()
				+ "&time=" + System.currentTimeMillis() + "&text=" + URLEncoder.encode(text, "UTF-8")
				+ "&attributes=" + URLEncoder.encode(attributes, "UTF-8"));
		// A successful answer begins with `{"succ":"1"`; the whole answer is the failure message
		// otherwise.
		assertTrue(answer, answer.startsWith("{\"succ\":\"1\""));
	}

	/** A request of a member's phone to the chat service, with his chat user name and password. */
	private static String chatService(String path, AuthInfo who, String fields) throws IOException {
		String user = who.getEMChatUserName();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://chat-service.example" + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// Send requests name the member as `from`, other paths as `user`; `fields` must
			// already begin with `&`.
			out.write(((path.endsWith("send") ? "from=" : "user=") + user + "&pass="
					+ URLEncoder.encode(who.getEMChatPassword(), "UTF-8") + fields).getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole response body as UTF-8.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
