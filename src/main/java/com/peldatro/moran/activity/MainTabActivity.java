/*
 * Hosts the app's five main tabs together with services started alongside them: location updates,
 * push alias registration and chat message notifications. onCreate starts location and registers
 * the push alias. It then builds the tabs, which also registers the in-app tip receiver and finds
 * the badge image on the third tab, and finally sends a tip broadcast so the badge reflects the
 * current unread state. Incoming chat broadcasts post a system notification unless that
 * conversation is open, set the chat tip flag and send the tip broadcast again. onDestroy stops
 * location and unregisters both receivers.
 */
package com.peldatro.moran.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.LocationClient;
import com.peldatro.moran.MoranApplication;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.DinnerListActivity;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.activity.discovery.DiscoveryListActivity;
import com.peldatro.moran.activity.message.ChatActivity;
import com.peldatro.moran.activity.message.MessageActivity;
import com.peldatro.moran.activity.message.util.CommonUtils;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.jpush.JpushUtil;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;
import com.peldatro.moran.sqlite.NotificationInfoDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Set;

public class MainTabActivity extends TabActivity implements
	TabHost.OnTabChangeListener {

	private static final String TAG = "MainTabActivity";

	/**
	 * new message broadcast
	 */
	public static final String NEWMESSAGE_MAINTAB_BROADCAST_ACTION = "NEWMESSAGE_MAINTAB_BROADCAST_ACTION";
	public static final String NEWMESSAGE_MAINTAB_BROADCAST_TPYE = "NEWMESSAGE_MAINTAB_BROADCAST_TPYE";
	
	
	/** 双击退出的间隔时间*/
	private static final int DOUBLE_CLICK_EXIT_DELAY_TIME = 3*1000;
	private static final int MSG_RESET_DOUBLE_EXIT_FLAG = 0x01;
	/** 默认显示“第一个”选项*/
	private static final int DEFAULT_SELECTED = 0;

	/**tags*/
	private String[] mTabNames;
	/**tab高亮背景*/
	private int[] mTabImageSelector = {R.drawable.tab_invite_selector,R.drawable.tab_drivingstrategy_selector, R.drawable.tab_xiaoxi_selector,
			R.drawable.tab_faxian_selector,
            R.drawable.tab_wo_selector};
	/**
	 * Filled in the same order as mTabNames; setTabHost uses indices 0 to 4 to attach each tab's
	 * content activity.
	 */
	private ArrayList<TabHost.TabSpec> mArrayListTabSpec = new ArrayList<TabHost.TabSpec>();
	/**双击退出标识位*/
	private boolean mCanExit = false;
	private TabHost mTabHost;
	private ImageView mImageViewTips;
	private Resources mResources;

	private IntentFilter mNewMessageFilter = new IntentFilter(
			MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_ACTION);
	/**
	 * Shows the badge when any of three sources has unread items: dating messages, notifications,
	 * or the chat tip flag that NewMessageBroadcastReceiver sets. Otherwise it hides the badge.
	 */
	private BroadcastReceiver mNewMessageBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i(TAG, intent.getAction());
			boolean hasUnreadDatingMessage = DatingMessageInfoDao.getInstance(
					MainTabActivity.this).ishasUnReadNotification();
			boolean hasUnreadNotification = NotificationInfoDao.getInstance(
					MainTabActivity.this).ishasUnReadNotification();
			if (hasUnreadDatingMessage
					|| hasUnreadNotification
					|| MessageActivity.isIfShowNewChatMsgTips()) {
				mImageViewTips.setVisibility(View.VISIBLE);
			} else {
				mImageViewTips.setVisibility(View.GONE);
			}
		}
	};

    private LocationClient mLocationClient;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = getResources();
		mTabNames=mResources.getStringArray(R.array.main_tab_tags);
        setContentView(R.layout.activity_tab_main);

        startLocation();

        setJpushAlias();

		setTabHost();

		// Must follow setTabHost, which registers the tip receiver and sets mImageViewTips;
		// otherwise this broadcast would go unhandled or touch a null view.
		setNewTips();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Priority 3 places this receiver in the delivery order of ordered broadcasts for the same
		// new-message action.
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.peldatro.moran.im.broadcast.newmsg");
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * The alias comes from the logged-in AuthInfo when available. Otherwise it comes from the
	 * value saved after an earlier successful registration, or is empty if none was saved. A
	 * callback with result code 0 saves the alias back to preferences so the fallback has it next
	 * time.
	 */
	private void setJpushAlias(){
		// 这里给jpush设置别名
		String pushId = null;
		if (AuthManager.get() != null && AuthManager.get().getAuthInfo() != null) {
			pushId = AuthManager.get().getAuthInfo().getPush();
		} else {
			pushId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getString("PREFERENCE_KEY_STRING_PUSH_ID", "");
		}

		Logger.i("JPush", pushId);

		// Resumes a stopped push service before init and alias registration.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.setAlias(this, pushId, new TagAliasCallback() {

			@Override
			public void gotResult(int resultCode, String pAlias, Set<String> tags) {
				Logger.i("JPush", pAlias);
				if (0 == resultCode) {
				    Logger.i("JPush", "JPush alias: "+pAlias+"设置成功");
					PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.edit()
					.putString("PREFERENCE_KEY_STRING_PUSH_ID",
								pAlias)
					.apply();


				}
			}
		});

		JpushUtil.setPushNotificationBuilder(this);
	}

	/**
	 * Requires R.array.main_tab_tags to hold exactly five names. Fewer would break the get(4) call
	 * below, and more would run past the five-entry mTabImageSelector. Each tab's tag is its name,
	 * which onTabChanged matches against. Only the first tab starts with a red label.
	 */
	@SuppressLint("InflateParams")
	private void setTabHost() {
		mTabHost=getTabHost();
		for (int i = 0; i < mTabNames.length; i++) {
			View tabrl = getLayoutInflater().inflate(R.layout.item_main_tab, null);
			TextView tv_name = (TextView)tabrl.findViewById(R.id.tv_name);
			tv_name.setText(mTabNames[i]);
			ImageView iv_icon = (ImageView) tabrl.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(mTabImageSelector[i]);
			if (i == DEFAULT_SELECTED)
			    tv_name.setTextColor(getResources().getColor(R.color.red));

			TabHost.TabSpec spec = mTabHost.newTabSpec(mTabNames[i]).setIndicator(
					tabrl);

			// new message tips on the message tab
			if (i == 2) {
				// Index 2 is the MessageActivity tab, and its indicator's badge image becomes
				// mImageViewTips.
				mImageViewTips = (ImageView) tabrl
						.findViewById(R.id.iv_new_tips);
			}

			mArrayListTabSpec.add(spec);
		}
		mTabHost.addTab(mArrayListTabSpec.get(0).setContent(
				new Intent(this, DinnerListActivity.class)));
		mTabHost.addTab(mArrayListTabSpec.get(1).setContent(
				new Intent(this, DrivingStrategy.class)));
		mTabHost.addTab(mArrayListTabSpec.get(2).setContent(
				new Intent(this, MessageActivity.class)));
		mTabHost.addTab(mArrayListTabSpec.get(3).setContent(
				new Intent(this, DiscoveryListActivity.class)));
		mTabHost.addTab(mArrayListTabSpec.get(4).setContent(
				new Intent(this, PersonalCenterActivity.class)));

		mTabHost.setOnTabChangedListener(this);

		// Registered only after mImageViewTips is assigned, since onReceive uses it.
		registerReceiver(mNewMessageBroadCastReceiver, mNewMessageFilter);

	}

	/**
	 * Paints every label black so onTabChanged can then paint only the current tab red.
	 */
	private void resetTabHostStatus() {
		/*显示tab上的tv_name, 重置所有选项卡上的文本颜色*/
		for (int i=0; i<mArrayListTabSpec.size(); i++) {
			TextView tv_name = (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_name);
			tv_name.setTextColor(mResources.getColor(android.R.color.black));
		}
	}

	/** TabHost 监听*/
	@Override
	public void onTabChanged(String tabId) {
		// The loop only confirms that tabId is a known name; the label it colours comes from
		// getCurrentTabView, which is the newly selected tab.
		resetTabHostStatus();
		for (int i = 0; i < mTabNames.length; i++) {
			if (tabId.equals(mTabNames[i])) {
				TextView tv_name = (TextView)mTabHost.getCurrentTabView().findViewById(R.id.tv_name);
				tv_name.setTextColor(mResources.getColor(R.color.red));
				break;
			}
		}
		// Selecting the fourth tab, DiscoveryListActivity, logs analytics event 24.
		if(tabId.equals(mTabNames[3])){
			UmengUtil.addAnalyticsEvent(this,24);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on any tab other than the first only switches to the first tab and consumes the
			// event.
			if (mTabHost.getCurrentTab() != 0) {
				mTabHost.setCurrentTab(0);
				return true;
			}

			// Example: back at t=0 on the first tab shows the toast and sets mCanExit; another
			// back at t=2s falls through to super and leaves. If the reset message arrives at t=3s
			// first, the next press shows the toast again.
			if (!mCanExit) {
				Toast.makeText(getApplicationContext(), R.string.exit_tips,
						Toast.LENGTH_SHORT).show();
				mCanExit = true;
				mHandler.sendEmptyMessageDelayed(MSG_RESET_DOUBLE_EXIT_FLAG,
						DOUBLE_CLICK_EXIT_DELAY_TIME);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** handler */
	private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The only message handled here clears the exit flag once the 3,000 ms delay has
				// passed.
				switch (msg.what) {
				case MSG_RESET_DOUBLE_EXIT_FLAG:
					mCanExit = false;
					break;
				}
			};
	};

    private void startLocation() {
    	// Uses the client and listener held by MoranApplication, so stopLocation must unregister
    	// that same listener instance.
    	mLocationClient =  ((MoranApplication) getApplication()).mLocationClient;
    	mLocationClient.registerLocationListener(((MoranApplication) getApplication()).mMyLocationListener); //注册监听函数
    	mLocationClient.start();
    	mLocationClient.requestLocation();
	}

	private void stopLocation() {
		// Skips cleanup when the client is not running.
		if (mLocationClient.isStarted()) {
    		mLocationClient.unRegisterLocationListener(((MoranApplication) getApplication()).mMyLocationListener);
			mLocationClient.stop();
		}
	}

    private void clearData() {
		// Empties the static district list in RegionActivity when the tab host is destroyed.
		if (RegionActivity.mDistrictList != null) {
			RegionActivity.mDistrictList.clear();
		}
    }

	private void setNewTips() {
		Intent mainNotiBroadMessage = new Intent(
				MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_ACTION);
		sendBroadcast(mainNotiBroadMessage);
	}

	@Override
	protected void onDestroy() {
		Logger.i(TAG, "#######onDestroy#########");
		stopLocation();
		unregisterReceiver(mNewMessageBroadCastReceiver);
		// Any exception from unregistering msgReceiver is swallowed, so teardown still reaches
		// clearData and super.onDestroy.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		clearData();
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Logger.i(TAG, "#####finalize####");
	}

	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * A single fixed id, so each new chat notification replaces the previous one.
	 */
	private static final int notifiId = 1111;
	protected NotificationManager notificationManager;

	/**
	 * 新消息广播接收者
	 *
	 *
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// message id
			String msgId = intent.getStringExtra("msgid");
			// Broadcasts without a sender or message id, or naming a message the chat manager
			// cannot find, are ignored.
			if (from == null || msgId == null) {
				return;
			}
			// look up the message
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (message == null) {
				return;
			}
			// notify unless the chat with this sender/group is currently open
			if (ChatActivity.activityInstance == null
					|| (message.getChatType() == EMMessage.ChatType.GroupChat ? !message
							.getTo().equals(
									ChatActivity.activityInstance
											.getToChatUsername()) : !from
							.equals(ChatActivity.activityInstance
									.getToChatUsername()))) {
				// Group chats are matched against the open chat by group (getTo), other chats by
				// sender. Example: a private message from the user whose chat is open posts
				// nothing, while a message from anyone else notifies.
				notifyNewMessage(message);
				// The flag is set before setNewTips so the tip receiver sees it and shows the
				// badge.
				MessageActivity.setIfShowNewChatMsgTips(true);
				setNewTips();
			}
		}
	}

	/**
	 * 消息提示
	 *
	 */
	private void notifyNewMessage(EMMessage message) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);

		String ticker = CommonUtils.getMessageDigest(message, this);
		String st = getResources().getString(R.string.expression);
		// In text messages, bracketed tokens of two or three characters are replaced with the
		// expression string; for example, "hi [ab]" becomes "hi " followed by that string.
		if (message.getType() == EMMessage.Type.TXT)
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		// The ticker is the sender's from_nickname attribute, or empty when it is absent, followed
		// by ": " and the digest.
		mBuilder.setTicker(message.getStringAttribute("from_nickname", "")
				+ ": " + ticker);
		Intent intent = new Intent(this, MessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets the pending intent be used only once; tapping it opens
		// MessageActivity in a new task.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notifiId, intent, PendingIntent.FLAG_ONE_SHOT);

		mBuilder.setContentIntent(pendingIntent);

		Notification notification = mBuilder.build();

		// Cancelling and then notifying under the same id leaves only the newest chat notification
		// showing.
		notificationManager.cancel(notifiId);
		notificationManager.notify(notifiId, notification);
	}


}
