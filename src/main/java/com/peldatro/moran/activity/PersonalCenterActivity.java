package com.peldatro.moran.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.AntiHarassActivity;
import com.peldatro.moran.activity.personal.FollowedListActivity;
import com.peldatro.moran.activity.personal.FollowedMeListActivity;
import com.peldatro.moran.activity.personal.MetListActivity;
import com.peldatro.moran.activity.personal.PersonalSettingActivity;
import com.peldatro.moran.activity.personal.SettingActivity;
import com.peldatro.moran.activity.personal.invitelist.EnrolledInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.FavInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.InvitedMeInviteListActivity;
import com.peldatro.moran.activity.personal.invitelist.PublishedInviteListActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.images.LogUtils;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoUserOverviewOutputInfo;
import com.peldatro.moran.processor.userinfo.contact.MoContactModel;
import com.peldatro.moran.processor.userinfo.contact.MoUploadContactListProcessor;
import com.peldatro.moran.processor.userinfo.overview.MoGetOverviewUserInfoProcessor;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

/**
 * Personal center screen: shows the user's overview counts and profile, and opens the related list
 * screens. Data loads in onInit and again on every pull-to-refresh.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String    TAG           = "PersonalCenterActivity";
    private Intent                 mIntent;
    private TextView               mTextViewUserName;
    private ImageView              mImageViewSex;
    private SwipeRefreshLayout     mSwipeRefreshWidget;
    private TextView               mTextViewSentInvite;
    private TextView               mTextViewAppliedInvite;
    private TextView               mTextViewFavoriteInvite;
    private TextView               mTextViewFollow;
    private TextView               mTextViewMet;
    private TextView               mTextViewFollowedMe;
    /**
     * 是否有新增加的关注 1为有，0为没有
     */
    private int                    mFollowNewState;
    /**
     * 邀请我的约会数目
     */
    private int                    mInvite;
    private TextView               mTextViewInvite;
    /**
     * Starts at 0, so no fans are claimed until the first successful load overwrites it.
     */
    private int                    mFollowedMe   = 0;
    private ProgressDialog         progressDialog;
    private MoUserOverviewOutputInfo.OverviewData mOverViewInfo;
    private int                    mAppliedInvite;
    private int                    mFavoriteInvite;
    private int                    mSentInvite;

    private static final int       HANDLER_MESSGE_LOAD_CONTACT_COMPLETE    = 1;
    private static final int       HANDLER_MESSAE_LOAD_DATA_COMPLETE    = 2;

    public static final int REQUEST_CODE_ANTI_HARASS = 10000;
    public static final int REQUEST_CODE_FINISHSELF = 10001;
    private String mNickName;
    private int mSex;
    private String mImage;
    private ImageView mHeadImageView;
    private ImageView mHeadImageViewBg;
    private ImageLoader mHeadImageLoader;
    private com.android.volley.toolbox.ImageLoader.ImageListener mImageListener;
    private com.android.volley.toolbox.ImageLoader.ImageListener mImageBgListener;

    /**
     * Created as a field, so it is bound to the main looper. Listener callbacks post here so that
     * all view updates run on the UI thread.
     */
    private Handler                mHandler = new android.os.Handler() {

                                                @Override
                                                public void handleMessage(android.os.Message msg) {
                                                    switch (msg.what) {
                                                        case HANDLER_MESSGE_LOAD_CONTACT_COMPLETE:
                                                            // Only the upload listener sends this message, and
                                                            // the upload starts after progressDialog is created
                                                            // in addToContacts, so the field is set by then.
                                                            progressDialog.dismiss();
                                                            // A null obj means success. onFailed puts the error
                                                            // text in obj, and onSuccess sends an empty message.
                                                            if (msg.obj == null) {
                                                                Toast.makeText(PersonalCenterActivity.this, "上传联系人成功", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Toast.makeText(PersonalCenterActivity.this, "上传联系人失败", Toast.LENGTH_LONG).show();
                                                            }
                                                           
                                                            break;

                                                        case HANDLER_MESSAE_LOAD_DATA_COMPLETE:
                                                            // Sent on both success and failure. On failure the
                                                            // views are redrawn from the previous field values,
                                                            // which are the initial defaults before the first
                                                            // good load.
                                                            mSwipeRefreshWidget.setRefreshing(false);
                                                            setButtonsStatus();
                                                            break;
                                                            
                                                        default:
                                                            break;
                                                    }
                                                }
                                            };
    /**
     * 是否有猜我约 1为有0为没有
     */
    private int                     mMeetNewState = 1;
    /**
     * The upload is started from a worker thread, so these callbacks may run off the main thread.
     * They only hand a message to mHandler.
     */
    private IMoSimpleRequestListener mUploadContactListListener = new IMoSimpleRequestListener() {
                                                            
                                                            @Override
                                                            public void onSuccess() {
                                                                Logger.d(TAG, "UploadContactList-onSuccess");
                                                                mHandler.sendEmptyMessage(HANDLER_MESSGE_LOAD_CONTACT_COMPLETE);

                                                            }

                                                            @Override
                                                            public void onFailed(int errorCode, String errorMessage) {
                                                                Logger.w(TAG, "UploadContactList-onFailed-errorCode=" + errorCode
                                                                                + ";errorMessage=" + errorMessage);

                                                                Message message = mHandler.obtainMessage();
                                                                message.what = HANDLER_MESSGE_LOAD_CONTACT_COMPLETE;
                                                                // 错误原因
                                                                message.obj = errorMessage;
                                                                mHandler.sendMessage(message);
                                                            }
                                                        };
    
    
    
    /**
     * Runs on mHandler. If building or starting the request throws, the exception is only logged
     * and no completion message follows, so the indicator set below stays on.
     */
    private final Runnable         mRefresh      = new Runnable() {
                                               @Override
                                               public void run() {
                                                   mSwipeRefreshWidget.setRefreshing(true);

                                                   try {
                                                       MoGetOverviewUserInfoProcessor overViewInfoGet = new MoGetOverviewUserInfoProcessor(
                                                                       PersonalCenterActivity.this, mListener, AuthManager
                                                                                       .get().getAuthInfo().getSessionId());
                                                       overViewInfoGet.process();
                                                   } catch (Exception e) {
                                                       LogUtils.LOGD("PersonnalCenter", e.toString());
                                                   }
                                               }
                                           };
    /**
     * Writes the fields that setButtonsStatus reads, then signals the handler. The fields are read
     * only after that message arrives.
     */
    private IMoSyncRequestListener<MoUserOverviewOutputInfo> mListener     = new IMoSyncRequestListener<MoUserOverviewOutputInfo>() {
                                                            
                                                            @Override
                                                            public void onSuccess(MoUserOverviewOutputInfo result) {
                                                                Logger.d("PersonnalCenter", "onSuccess");
                                                                // Assumes getData() is non-null for a successful
                                                                // result.
                                                                mOverViewInfo = result.getData();
                                                                mNickName = mOverViewInfo.getNickname();
                                                                mSex = mOverViewInfo.getSex();
                                                                mImage = mOverViewInfo.getImage();
                                                              
                                                               // 发出的约会数目
                                                                mSentInvite = mOverViewInfo.getPublished_dating();
                                                                // 申请了的约会数目
                                                                mAppliedInvite = mOverViewInfo.getApplied_dating();
                                                                // 收藏的约会 数目
                                                                mFavoriteInvite = mOverViewInfo.getFollowed_dating();
                                                                // 新的关注
                                                                mFollowNewState = mOverViewInfo.getFollowed_person();
                                                                // 想和你约会的人
                                                                mMeetNewState = mOverViewInfo.getDated_person();
                                                                // 正在邀请你的约会
                                                                mInvite = mOverViewInfo.getInvited_person();
                                                                // 关注你的人
                                                                mFollowedMe = mOverViewInfo.getFans();
                                                                // The fields must be assigned before this send,
                                                                // because the handler reads them right away.
                                                                mHandler.sendEmptyMessage(HANDLER_MESSAE_LOAD_DATA_COMPLETE);
                                                            }

                                                            @Override
                                                            public void onFailed(int errorCode, String errorMessage) {
                                                                Logger.w(TAG, "onFailed");
                                                                mHandler.sendEmptyMessage(HANDLER_MESSAE_LOAD_DATA_COMPLETE);
                                                           
                                                            }
                                                        };
    
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_personl_center;
    }

    @Override
    protected int getTitleResID() {
        return R.string.personal_center;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onInit() {
        super.onInit();
        this.getSupportActionBar().hide();
        mTextViewUserName = (TextView) this.findViewById(R.id.tv_user_name);
        mImageViewSex = (ImageView) this.findViewById(R.id.iv_user_sex);
        mSwipeRefreshWidget = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mTextViewSentInvite = (TextView) this.findViewById(R.id.tv_send_count);
        mTextViewAppliedInvite = (TextView) this.findViewById(R.id.tv_applied_count);
        mTextViewFavoriteInvite = (TextView) this.findViewById(R.id.tv_fav_count);
        mTextViewFollow = (TextView) this.findViewById(R.id.tv_followed_count);
        mTextViewMet = (TextView) this.findViewById(R.id.tv_met_count);
        mTextViewFollowedMe = (TextView) this.findViewById(R.id.tv_followed_me_count);
        mTextViewFollowedMe.setOnClickListener(this);
        mTextViewInvite = (TextView) this.findViewById(R.id.tv_invite_me_count);
        mHeadImageView = (ImageView) this.findViewById(R.id.iv_user_head);
        mHeadImageViewBg = (ImageView) this.findViewById(R.id.iv_user_head_bg);
        
        mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
        mImageListener =  ImageLoader.getImageListener(mHeadImageView,
                R.drawable.tou_yaoyue_big, R.drawable.tou_yaoyue_big);
        mImageBgListener = ImageLoader.getImageListener(mHeadImageViewBg,
                R.drawable.tou_yaoyue_big, R.drawable.tou_yaoyue_big);
        // First load. A later pull-to-refresh goes through the same refresh() path.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sent: {
                UmengUtil.addAnalyticsEvent(this, 11);
                mIntent = new Intent(this, PublishedInviteListActivity.class);
                startActivity(mIntent);
            }
                break;
            case R.id.bt_edit_personal: {
                mIntent = new Intent(this, PersonalSettingActivity.class);
                startActivity(mIntent);
                break;
            }
            // This view's click listener is registered in onInit.
            case R.id.tv_followed_me_count: {
                mIntent = new Intent(this, FollowedMeListActivity.class);
                startActivity(mIntent);
                break;
            }
            case R.id.rl_enrolled: {
                UmengUtil.addAnalyticsEvent(this, 12);
                mIntent = new Intent(this, EnrolledInviteListActivity.class);
                startActivity(mIntent);
                break;
            }
            case R.id.rl_fav:
                mIntent = new Intent(this, FavInviteListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_followed: {
                UmengUtil.addAnalyticsEvent(this, 13);
                mIntent = new Intent(this, FollowedListActivity.class);
                startActivity(mIntent);
            }
                break;
            case R.id.rl_met:
                mIntent = new Intent(this, MetListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_invite_me:
                mIntent = new Intent(this, InvitedMeInviteListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_addto_contacts: {
                UmengUtil.addAnalyticsEvent(this, 14);
                addToContacts();
            }
                break;
            case R.id.rl_anti_annoy: {
                UmengUtil.addAnalyticsEvent(this, 15);
                mIntent = new Intent(this, AntiHarassActivity.class);
                startActivity(mIntent);
            }
                break;
            case R.id.rl_setting:
                mIntent = new Intent(this, SettingActivity.class);
                // This screen closes itself only if SettingActivity returns resultCode
                // REQUEST_CODE_FINISHSELF. See onActivityResult.
                startActivityForResult(mIntent, REQUEST_CODE_FINISHSELF);
                break;
            case R.id.rl_feedback: {
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                break;
            }
        }
    }

    /**
     * 添加到好友列表
     */
    private void addToContacts() {
        // Not cancelable, so the user must pick a button. The negative button has no listener and
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setTitle("帮您发现朋友的朋友，是否添加?").setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = new ProgressDialog(PersonalCenterActivity.this);
                progressDialog.setTitle("加载联系人列表中,请稍候");
                progressDialog.show();
                // The upload is queued 1000 ms after the progress dialog is shown. The dismiss
                // comes later through HANDLER_MESSGE_LOAD_CONTACT_COMPLETE.
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                         uploadContacts();
                    }
                }, 1000);
            }
        });

        builder.create().show();
    }

    private void uploadContacts() {
        // Reading the phone contacts and uploading them run on this worker thread, not the UI
        // thread. The result comes back through mUploadContactListListener.
        new Thread(){
            @Override
            public void run() {
                // The session id is read when the upload runs, not when the dialog is confirmed.
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                List<MoContactModel> contactList = getContactList();
                MoUploadContactListProcessor task = new MoUploadContactListProcessor(getApplicationContext(), mUploadContactListListener, sid, contactList);
                task.process();
                super.run();
            }
        }.start();
    }

    /**
     * 获取系统联系人
     */
    private List<MoContactModel> getContactList() {
        return Utility.getPhoneContact(getApplication());
    }

    /**
     * 设置各按钮的状态
     */
    private void setButtonsStatus() {

        // Count badges use exact numbers. The three calls below take state values, where any value
        // above 0 means "new".
        setButtonCountStatus(mSentInvite, mTextViewSentInvite);
        setButtonCountStatus(mAppliedInvite, mTextViewAppliedInvite);
        setButtonCountStatus(mFavoriteInvite, mTextViewFavoriteInvite);
        setButtonCountStatus(mInvite, mTextViewInvite);
        setButtonNewStatus(mTextViewFollow, mFollowNewState);
        setButtonNewStatus(mTextViewMet, mMeetNewState);
        setButtonNewStatus(mTextViewFollowedMe, mFollowedMe);
        
        // 设置用户昵称
        mTextViewUserName.setText(mNickName);
        // 设置性别
        mImageViewSex.setVisibility(View.VISIBLE);
        // 0 selects the women drawable and 1 the man drawable. Any other value leaves the previous
        // image in place, but the icon is still made visible.
        switch (mSex) {
        case 0:
        	mImageViewSex.setImageResource(R.drawable.women);
            break;
        case 1:
            mImageViewSex.setImageResource(R.drawable.man);
            break;
        default:
            break;
        }
        // 设置头像
        if (!TextUtils.isEmpty(mImage)) {
            mHeadImageLoader.get(mImage, mImageListener);
            mHeadImageLoader.get(mImage, mImageBgListener);

        } else {
            mImage = "";
            mHeadImageLoader.get(mImage, mImageListener);
            mHeadImageLoader.get(mImage, mImageBgListener);
        }
    }

    /**
     * The check compares references to tell the followed-me view apart from the others.
     */
    private void setButtonNewStatus(TextView textView, int newState) {
        if (mTextViewFollowedMe == textView) {
            // The followed-me view gets text, not a background. At 0 or below it shows its label.
            if (newState > 0) {
                mTextViewFollowedMe.setText(newState + "人关注我");
            } else {
                mTextViewFollowedMe.setText(R.string.personal_center_item_followed_me);
            }
        } else {
            // Other views show the marker background when the state is above 0 and no background
            // otherwise.
            if (newState > 0) {
                textView.setBackgroundResource(R.drawable.tixing);
            } else {
                textView.setBackgroundDrawable(null);
            }
        }

    }

    /**
     * Badge background depends on the count: 0 gets none, 1 to 9 one drawable, 10 to 99 another,
     * and 100 or more a third. Negative counts fall into the "< 10" branch. Examples: 7 shows "7",
     * 42 shows "42", 150 shows "99+".
     */
    private void setButtonCountStatus(int count, TextView textView) {
        if (count == 0) {
            textView.setBackgroundDrawable(null);
        } else if (count < 10) {
            textView.setBackgroundResource(R.drawable.danshu);
        } else if (count < 100) {
            textView.setBackgroundResource(R.drawable.shuagnshu);
        } else {
            textView.setBackgroundResource(R.drawable.shuangshuplus);
        }
        textView.setText(getCount(count));
    }

    /**
     * Caps the shown text at "99+" for any count of 100 or more, matching the widest badge above.
     */
    private String getCount(int count) {
        if (count >= 100) {
            return "99+";
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Removing first keeps at most one pending mRefresh, so repeated pulls before it runs do not
     * queue duplicate requests. A run already in progress is not affected.
     */
    private void refresh() {
        mHandler.removeCallbacks(mRefresh);
        mHandler.post(mRefresh);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This compares resultCode, not requestCode. Any child started for a result that returns
        // 10001 will close this screen.
        if(resultCode == REQUEST_CODE_FINISHSELF){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "#####onDestroy####");
    }
}
