/*
 * Keeps the chat SDK session alive in a started service: onStartCommand reads login or logout
 * actions, with account and password extras, and calls login or logout after comparing the new
 * credentials with those held in mAccount and mPassword. onCreate initialises the SDK and
 * registers three receivers at priority 10 for its new-message, ack and delivery-ack broadcasts.
 * Each receiver aborts the SDK broadcast and resends the same intent under this class's own
 * action, limited to the app's package. A successful login applies notification options and sets
 * isLogin, which later start commands read to decide whether to log in again.
 */
package com.peldatro.moran.auth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.peldatro.moran.activity.message.ChatActivity;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.processor.model.MoChatModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

public class MoIMProxyService extends Service {

    private static final String TAG = "MoIMLoginService";   

    /**
     * Credentials from the last login request; they stay stored after logout, and while isLogin is
     * false any login intent replaces them without comparison.
     */
    private String mAccount;
    private String mPassword;

    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * 动作：登录
     */
    public static final String IM_INTENT_ACTION_LOGIN = "com.peldatro.moran.im.action.login";
    /**
     * 动作：注销
     */
    public static final String IM_INTENT_ACTION_LOGOUT = "com.peldatro.moran.im.action.logout";
    
    /**登陆账号*/
    public static final String IM_INTENT_EXTRA_ACCOUNT = "im_intent_extra_account";
    /**登陆密码*/
    public static final String IM_INTENT_EXTRA_PASSWORD = "im_intent_extra_password";

    /**
     * 广播中继----消息到达
     * 方便需要获取消息到达的地方，通过Receiver来获取
     */
    public static final String ACK_MESSAGE_BROADCAST_ACTION = "com.peldatro.moran.im.broadcast.ackmsg";
    /**
     * 广播中继----消息到达对方
     * 方便需要获取消息到达对方的地方，通过Receiver来获取
     */
    public static final String DELIVERY_MESSAGE_BROADCAST_ACTION = "com.peldatro.moran.im.broadcast.deliverymsg";
    /**
     * 广播中继----有新的消息
     * 方便需要获取新消息的地方，通过Receiver来获取
     */
    public static final String NEW_MESSAGE_BROADCAST_ACTION = "com.peldatro.moran.im.broadcast.newmsg";
    
    /**
     * Set true only inside the login success callback and false in logout, so while a login is
     * pending or after it failed, another login intent starts a fresh login.
     */
    private boolean isLogin = false;
    
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The SDK broadcast reaches this receiver at priority 10; aborting it keeps
            // lower-priority receivers from seeing it, so app code listens for
            // ACK_MESSAGE_BROADCAST_ACTION instead.
            abortBroadcast();
            relayBroadcast(intent, ACK_MESSAGE_BROADCAST_ACTION);
        }
    };

    private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same relay as the ack receiver, re-sent under DELIVERY_MESSAGE_BROADCAST_ACTION.
            abortBroadcast();
            relayBroadcast(intent, DELIVERY_MESSAGE_BROADCAST_ACTION);
        }
    };
    
    /**
     * Returns null, so the service cannot be bound and is driven only through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the context from ConfigManager rather than the service itself; init and debug mode
        // run once per service creation, before the receivers are registered.
        EMChat.getInstance().init(ConfigManager.get().getContext());  
        EMChat.getInstance().setDebugMode(true);  

        //注册新消息接收 
        msgReceiver = new NewMessageBroadcastReceiver();
        // The action string comes from the SDK, so this filter matches whatever action the SDK
        // uses for new messages.
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());  
        intentFilter.setPriority(10);
        registerReceiver(msgReceiver, intentFilter);

        // 注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(10);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
        
        // 注册一个消息送达回执的BroadcastReceiver
        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(10);
        registerReceiver(deliveryAckMessageReceiver, deliveryAckMessageIntentFilter);
        Logger.d(TAG , "---onCreate---");
    }

  //新消息广播接收者  
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            relayBroadcast(intent, NEW_MESSAGE_BROADCAST_ACTION);
        }
    }
    /**
     * 登陆
     */
    private void login() {
        Logger.d(TAG,"---login---");
        // Both values must be non-empty; otherwise nothing is requested, isLogin stays false and
        // no error is reported.
        if(!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPassword)) {
            EMChatManager.getInstance().login(mAccount, mPassword, new EMCallBack() {  
                @Override  
                public void onSuccess() {  
                    // Options and the inited flag are applied only after a successful login, so
                    // notification texts and click handling are not set up before that.
                    setOptions();
                    EMChat.getInstance().setAppInited();
                    isLogin = true;
                }  
                @Override  
                public void onProgress(int progress, String status) {  
                }  
                @Override  
                public void onError(int code, String message) {  
                    // Failure is only logged; isLogin is left unchanged and no caller is told.
                    Logger.e(TAG, "login error: code=" + code + ", message=" + message);
                }  
            });  
            
            // Logs the SDK's new-message action for debugging; it does not depend on the login
            // outcome.
            String action = EMChatManager.getInstance().getNewMessageBroadcastAction();
            Logger.d(TAG, "action =" +action);
        }
    }
    
    private void logout() {
        Logger.d(TAG,"---logout---");
        EMChatManager.getInstance().logout();
        // Cleared right after asking the SDK to log out, so the next login intent always calls
        // login.
        isLogin = false;
    }
    
    private void setOptions() {
        EMChatManager.getInstance().loadAllConversations();
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setAcceptInvitationAlways(true);
        options.setUseRoster(true);
        options.setNotifyBySoundAndVibrate(false);
        options.setNotifyText(new OnMessageNotifyListener() {
            
            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return null;
            }
            
            // Example: a message whose from_nickname is X gives "X: 发来了一条消息哦"; without that
            // attribute the default 好友 is used.
            @Override
            public String onNewMessageNotify(EMMessage message) {
                // 设置新消息通知栏上的内容显示
                return message.getStringAttribute("from_nickname", "好友") + ": 发来了一条消息哦";
            }
            
            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                // Example: messages from 3 senders give "3个好友，发来了消息"; messageNum is not used.
                return fromUsersNum + "个好友，发来了消息";
            }
            
            @Override
            public int onSetSmallIcon(EMMessage message) {
                return 0;
            }
        });
        
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                // Every click opens ChatActivity; only single-chat messages add a MoChatModel
                // under the uid extra, built from the sender id and the from_* attributes, with
                // defaults for missing ones (empty icon and user id, 匿名用户 as nickname, 0 as sex).
                // Other chat types open the activity with no extra.
                Intent intent = new Intent(ConfigManager.get().getContext(), ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    MoChatModel chatModel = new MoChatModel();
                    chatModel.setEmUid(message.getFrom());
                    chatModel.setImageUrl(message.getStringAttribute("from_head_icon", ""));
                    chatModel.setNickName(message.getStringAttribute("from_nickname", "匿名用户"));
                    chatModel.setUserId(message.getStringAttribute("from_mo_cuid", ""));
                    chatModel.setUserSex(message.getIntAttribute("from_sex", 0));
                    intent.putExtra("uid", chatModel);
                }
                return intent;
            }
            
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each unregister is wrapped so that an exception, such as one for a receiver that is not
        // registered, does not stop onDestroy; the field is set to null only when unregistering
        // succeeds.
        try {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(ackMessageReceiver);
            ackMessageReceiver = null;
            unregisterReceiver(deliveryAckMessageReceiver);
            deliveryAckMessageReceiver = null;
        } catch (Exception e) {
        }
        Logger.d(TAG,"###onDestroy###");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG,"onStartCommand");
        // A null intent is ignored and falls through to the default return.
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), IM_INTENT_ACTION_LOGIN)) {
                Logger.d(TAG,"onStartCommand- intent =" + IM_INTENT_ACTION_LOGIN);
                String newAccount = intent.getStringExtra(IM_INTENT_EXTRA_ACCOUNT);
                String newPassword = intent.getStringExtra(IM_INTENT_EXTRA_PASSWORD);
                // When logged out, the new credentials replace the old and login is requested.
                // When logged in, the service logs out and logs in again only if the account or
                // password differs; identical credentials do nothing. Example: logged in as a/p,
                // an intent carrying a/q logs out, stores a/q and logs in.
                if(!isLogin) {
                    mAccount = newAccount;
                    mPassword = newPassword;
                    login();
                } else  {
                    // 是否用同一账号登陆
                    if( !TextUtils.equals(newAccount, mAccount) || 
                            !TextUtils.equals(newPassword, mPassword) ) {
                        logout();
                        mAccount = newAccount;
                        mPassword = newPassword;
                        login();
                    }
                }
            } else if(TextUtils.equals(intent.getAction(), IM_INTENT_ACTION_LOGOUT)) {
                Logger.d(TAG,"onStartCommand- intent =" + IM_INTENT_ACTION_LOGOUT);
                // Logout runs even when not logged in, and the stored credentials are kept.
                logout();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    private void relayBroadcast(Intent intent, String newAction) {
        // The received intent is reused, so its extras pass through unchanged; setPackage limits
        // delivery to receivers in this app.
        intent.setAction(newAction);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
