/*
 * Shows one dinner invitation with its replies, and lets the user reply (optionally quoting a
 * reply), follow it, sign up, and open related screens. onInit reads the invitation model or id
 * from the intent, builds the header row and reply list, and starts the detail request. The
 * request listeners store results in the shared fields model, replyList and mReplied, then post
 * codes to mHandler or use runOnUiThread, so views change only on the main thread.
 * Swipe-to-refresh, the load-more footer and a sent reply each trigger a new request. Each request
 * path ends with MESSAGE_UI_CHANGED_STOP_REFRESH, which stops the spinner and the progress dialog.
 */
package com.peldatro.moran.activity.dinnerlist.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.BusinessdetailActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.detail.MoGetDatingDetailProcessor;
import com.peldatro.moran.processor.dating.follow.MoFollowDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyDatingProcessor;
import com.peldatro.moran.processor.dating.reply.MoReplyInputInfo;
import com.peldatro.moran.processor.dating.replylist.MoGetReplyListInputInfo;
import com.peldatro.moran.processor.dating.replylist.MoGetReplyListProcessor;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.model.MoDatingDetailOutputInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoDatingReplyListOutputInfo;
import com.peldatro.moran.processor.model.Reply;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the layout, title and action-bar hooks that BaseActivity asks for. Implements
 * OnRefreshListener so that a pull gesture reruns the detail request.
 */
public class DinnerDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DinnerDetailActivity";

    /**
     * Intent extra key for a Parcelable DataModel. When it is present, the header can be drawn at
     * once, without waiting for the network.
     */
    public static final String DINNER_ITEM = "DINNER_ITEM";
    public final static String EXTRA_DINNER_ID = "EXTRA_DINNER_ID";
    public final static String EXTRA_DINNER_REPLYED = "EXTRA_DINNER_REPLYED";

    /**
     * Delay in milliseconds before the spinner turns on. If the detail request answers within 100
     * ms, MESSAGE_UI_CHANGED_STOP_REFRESH removes the pending message, so the spinner never shows.
     */
    private static final int REFRESH_MESSAGE_DELAY_TIME = 100;
    /**
     * Codes for mHandler's what field; handleMessage switches on them. Only REFRESH_DATA_READY,
     * REQUEST_FAILED, CLEAN_EDITEXT, UI_CHANGED_REFRESHING and UI_CHANGED_STOP_REFRESH have cases;
     * any other code passes through the switch with no effect.
     */
    protected static final int MESSAGE_LOCATION_FAILED = 100;
    protected static final int MESSAGE_DATA_EMPTY = 102;
    protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 103;
    
    protected static final int MESSAGE_REFRESH_DATA_READY = 104;
    protected static final int MESSAGE_REQUEST_FAILED = 101;
    
    private static final int MESSAGE_CLEAN_EDITEXT = 106;
    private static final int MESSAGE_NOTIFY_CHANGED = 107;
    
    
    /**
     * 0x0C9 and 0x0CA are 201 and 202, so they stay apart from the 100-range codes above.
     */
    protected static final int MESSAGE_UI_CHANGED_REFRESHING = 0x0C9;
    private static final int MESSAGE_UI_CHANGED_STOP_REFRESH = 0x0CA;

    /**
     * Matched in onActivityResult to recognise the result from the sign-up screen.
     */
    private static final int REQUEST_CODE_JOIN = 10001;

    /**
     * Total reply count, used to decide whether the "load more" footer is shown. It is 10 until a
     * model arrives in the intent or from the detail request.
     */
    private int mReplied = 10;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private EditText editMessage;
    /**
     * Header row that shows the invitation. The same view is refilled on every refresh, and it is
     * removed from the list when no model came in the intent.
     */
    private View                               mHeaderDatingInfoView;
    private ListView mReplyListView;
    /**
     * Load-more row. It stays attached while fewer replies are loaded than mReplied.
     */
    private View mFooterView;
    private InviteeListAdapter mListItemAdapter;
    /**
     * Current invitation, from the intent or from the latest detail response. The follow listener
     * and the header drawing read it.
     */
    private MoDatingListOutputInfo.DataModel model;
    /**
     * Replies currently shown. Because of the header row, list position p maps to index p - 1
     * here.
     */
    private List<Reply> replyList;
    private String mDatingId;
    // -2: 未选中任何回复
    private int mItemClickPosition = -2;
    /**
     * Sign-up button in the custom action bar; onActivityResult swaps its text and click listener.
     */
    private TextView mViewJoin;
    private ImageLoader mHeadImageLoader;
    private ImageLoader mBusinessImageLoader;
    
    /**
     * Holds only the most recently shown dialog. Each showProgress call overwrites it, so
     * dismissProgress closes only that latest one.
     */
    private UIUtils.DialogProxy  mWaitingDialog;
    
    /**
     * Replaces model, replyList and mReplied with the detail response, then posts
     * MESSAGE_REFRESH_DATA_READY so the header and list are redrawn through the handler.
     */
    private IMoSyncRequestListener<MoDatingDetailOutputInfo> mDatingDetailListener = new IMoSyncRequestListener<MoDatingDetailOutputInfo>() {
        @Override
        public void onSuccess(final MoDatingDetailOutputInfo data) {
            Logger.d(TAG, "onSuccess...");
            model = data.getData();
            replyList = model.getReply_list();
            mReplied = model.getReplied();
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA_READY);
        }
        
        @Override
        public void onFailed(final int errorCode, final String errorMessage) {
            Logger.w(TAG, "onFailed...");
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
        }
    };
    
    
    /**
     * Replaces only replyList; mReplied keeps the count from the last detail response.
     * loadReplyData therefore compares the new list size with that older total.
     */
    IMoSyncRequestListener<MoDatingReplyListOutputInfo> mReplyListListener = new IMoSyncRequestListener<MoDatingReplyListOutputInfo>() {
        @Override
        public void onSuccess(MoDatingReplyListOutputInfo data) {
            Logger.d(TAG, "onSuccess...");
            replyList = data.getData();

            loadReplyData();
            mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
        }
        
        @Override
        public void onFailed(final int errorCode, final String errorMessage) {
            Logger.w(TAG, "onFailed...");
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
        }
    };
    
    /**
     * After a reply is accepted: toast, clear the input (this also adds one to the header's reply
     * count), stop the spinner, then reload the whole reply list.
     */
    IMoSimpleRequestListener replyListener = new IMoSimpleRequestListener() {
        @Override
        public void onSuccess() {
            Logger.d(TAG, "Reply-onSuccess");
            Utility.makeText(getApplicationContext(), R.string.dating_detail_reply_ok_toast);
            
            mHandler.sendEmptyMessage(MESSAGE_CLEAN_EDITEXT);
            mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
            
            requestAllReplyList();
        }
        
        @Override
        public void onFailed(final int errorCode, final String errorMessage) {
            Logger.w(TAG, "Reply-onFailed, errorCode = " + errorCode + ";errorMessage=" + errorMessage);
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
        }
    };
    
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * creates it. For an activity field that is the main thread, so every case below may touch
     * views. Messages sent from one thread are handled in the order they were sent.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Header and list are refilled from the fields set by mDatingDetailListener.
                case MESSAGE_REFRESH_DATA_READY:
                    loadDatingData();
                    loadReplyData();
                    
                    // Puts the header back when onInit removed it. For example, an activity opened
                    // with only EXTRA_DINNER_ID has no header until this first detail response
                    // arrives.
                    if(mReplyListView.getHeaderViewsCount() == 0) {
                        mReplyListView.addHeaderView(mHeaderDatingInfoView);
                    }

                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
                    
                case MESSAGE_UI_CHANGED_REFRESHING:
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
                    
                case MESSAGE_CLEAN_EDITEXT:
                    editMessage.setText("");
                    editMessage.clearFocus();
                    // Hides the soft keyboard that was opened for the input box.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
                    // 回复数+1
                    replyCountPlus();
                    // The quoted reply applies to this message only.
                    mItemClickPosition = -2;
                    editMessage.setHint(R.string.dinner_detail_reply_hint);
                    break;
                    
                case MESSAGE_UI_CHANGED_STOP_REFRESH:
                    // Dropping a pending REFRESHING message keeps the delayed spinner from
                    // switching on after the data has already arrived.
                    mHandler.removeMessages(MESSAGE_UI_CHANGED_REFRESHING);
                    mSwipeRefreshWidget.setRefreshing(false);
                    dismissProgress();
                    break;
                    
                case MESSAGE_REQUEST_FAILED:
                    // Every request failure ends the refresh through the same stop path, so the
                    // spinner and the progress dialog both close.
                    Utility.makeText(getApplicationContext(), R.string.net_error);
                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
            }
        };
    };
    
    /**
     * On success, adds one to model's follow count locally instead of fetching it again. The
     * header redraw and the toast run through runOnUiThread.
     */
    private IMoBindRequstListener followListener = new IMoBindRequstListener() {
        @Override
        public void onSuccess(Object param) {
            Logger.d(TAG, "Follow-onSuccess");
            model.setFollowed(model.getFollowed() + 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDatingData();
                    Toast.makeText(DinnerDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                }
            });
        }
        
        @Override
        public void onFailed(final int errorCode, final String errorMessage) {
        }
    };
    
    /**
     * Turns each common contact into a map with keys "nick" and "number" for the dialog. A null
     * list returns with no dialog; an empty list still opens the dialog with no rows.
     */
    IMoSyncRequestListener<MoContactUserListOutputInfo> mSameContactListener = new IMoSyncRequestListener<MoContactUserListOutputInfo>() {
        @Override
        public void onSuccess(final MoContactUserListOutputInfo data) {
            List<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
            List<MoContactUserModel> list = data.getData();
            if(null == list) {
                return;
            }
            for (MoContactUserModel moContactUserModel : list) {
                Map<String, String> nameMap = new HashMap<String, String>();
                nameMap.put("nick", moContactUserModel.getDn());
                nameMap.put("number", moContactUserModel.getPhone());
                nameList.add(nameMap);
            }
            
            showCommonContactDlg(nameList);
        }
        
        @Override
        public void onFailed(int resultCode, String message) {
        }
    };
    
    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_dating_detail;
    }

    @Override
    protected int getTitleResID() {
        return R.string.dating_detail;
    }
    
    @Override
    protected void initActionBar() {
        initActionBar(R.layout.dinner_detail_actionbar);
    }

    /**
     * The single-argument setDisplayOptions replaces the whole option set. After the second call,
     * only DISPLAY_SHOW_CUSTOM is in effect, so the bar shows just the inflated custom view.
     */
    private void initActionBar(int layoutID) {
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setCustomView(layoutID);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View barView = mActionBar.getCustomView();

        final TextView title = (TextView) barView.findViewById(R.id.title);
        // A title resource of 0 leaves the layout's own title text.
        int titleResID = getTitleResID();
        if (titleResID != 0) {
            title.setText(titleResID);
        }

        View arraw = barView.findViewById(R.id.arrow);
        setBackView(arraw);

        mViewJoin = (TextView) barView.findViewById(R.id.tv_sign_up);
        mViewJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-up screen; its result is handled in onActivityResult.
                if (!TextUtils.isEmpty(mDatingId)) {
                    Intent intent = new Intent(DinnerDetailActivity.this, DinnerJoinActivity.class);
                    intent.putExtra(DinnerJoinActivity.DINNER_ID, mDatingId);
                    startActivityForResult(intent, REQUEST_CODE_JOIN);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful join, the button no longer opens the sign-up screen; it only shows a toast.
        if (requestCode == REQUEST_CODE_JOIN && resultCode == RESULT_OK) {
            mViewJoin.setText("已报名");
            mViewJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(DinnerDetailActivity.this, "报名已提交", Toast.LENGTH_LONG).show();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Inflated once and reused. loadReplyData attaches or detaches it, so this must run before the
     * first reply data loads. A click shows the dialog and fetches the full list;
     * mReplyListListener ends the dialog through STOP_REFRESH.
     */
    @SuppressLint("InflateParams")
    private void initFooterView() {
        // 添加FooterView
        mFooterView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress();
                requestAllReplyList();
            }
        });
    }
    
    @Override
    protected void onInit() {
        super.onInit();
        // The id comes from EXTRA_DINNER_ID first, but a DINNER_ITEM model later overwrites it
        // with the model's did. When both extras are present, the model's id wins.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(DINNER_ITEM)) {
            model = intent.getParcelableExtra(DINNER_ITEM);
        }
        if(intent != null && intent.hasExtra(EXTRA_DINNER_ID)) {
            mDatingId = intent.getStringExtra(EXTRA_DINNER_ID);
        }
        
        // Each loader takes its own placeholder drawable: one for head portraits, one for business
        // images.
        mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
        mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);
        

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        
        editMessage = (EditText) findViewById(R.id.input_reply_comment);

        View sendReply = findViewById(R.id.btn_send_reply);
        sendReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, so any reply selected beforehand is
                // quoted by sendReply.
                String str = editMessage.getText().toString();
                sendReply(str);
            }
        });

        if (model != null) {
            mDatingId = model.getDid();
            mReplied = model.getReplied();
        }

        // The header is added before setAdapter, as older Android versions require. It is then
        // removed right away if there is no model to fill it.
        mHeaderDatingInfoView = View.inflate(this, R.layout.dinnerlist_list_item, null);
        mReplyListView = (ListView)findViewById(R.id.invitee_list);
        
        mReplyListView.addHeaderView(mHeaderDatingInfoView);
        
        mListItemAdapter = new InviteeListAdapter(this, replyList, mHeadImageLoader);
        mReplyListView.setAdapter(mListItemAdapter);
        if (model != null) {
            setDatingData(model);
        } else {
            mReplyListView.removeHeaderView(mHeaderDatingInfoView);
        }

        mReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. For example, position 3 selects replyList index 2,
                // and the hint shows that reply's nickname followed by the text typed so far.
                if (position != 0) {
                    mItemClickPosition = position - 1;
                    Reply reply = replyList.get(position - 1);
                    editMessage.setHint("回复" + reply.getNickname() + editMessage.getText().toString());
                }
            }
        });

        initFooterView();
        
        // The spinner comes on after a short delay rather than at once; see
        // REFRESH_MESSAGE_DELAY_TIME.
        mHandler.sendEmptyMessageDelayed(MESSAGE_UI_CHANGED_REFRESHING, REFRESH_MESSAGE_DELAY_TIME);

        refreshData();
    }
    
    
    /**
     * Appends a quote of the selected reply. For example, input "ok" with a selected reply by A
     * reading "hi" becomes "ok//【A】提到:hi". Nothing is sent when both the text and the quote are
     * empty, or when there is no invitation id.
     */
    private void sendReply(String str) {
        // 更新统计信息
        UmengUtil.addAnalyticsEvent(this, 8);

        StringBuilder sb = new StringBuilder(str);
        if (mItemClickPosition != -2) {
            Reply reply = replyList.get(mItemClickPosition);
            sb.append("//【").append(reply.getNickname()).append("】提到:").append(reply.getContent());
        }

        if (!TextUtils.isEmpty(sb) && !TextUtils.isEmpty(mDatingId)) {
            sendReplyMessage(sb.toString().trim());
        }
    }
    
    /**
     * Fetches the invitation together with its reply list for mDatingId, using the current session
     * id. The result goes to mDatingDetailListener.
     */
    private void refreshData() {
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        MoGetDatingDetailProcessor processor = new MoGetDatingDetailProcessor(this,mDatingDetailListener, sid, mDatingId);
        processor.process();
    }

    /**
     * Fetches the reply list for mDatingId only; the result replaces replyList through
     * mReplyListListener.
     */
    private void requestAllReplyList() {
        String sid = AuthManager.get().getAuthInfo().getSessionId();

        MoGetReplyListInputInfo info = new MoGetReplyListInputInfo();
        info.setDid(mDatingId);
        MoGetReplyListProcessor getReplyListProcessor = new MoGetReplyListProcessor(
                getApplicationContext(), mReplyListListener, sid, info);
        getReplyListProcessor.process();
    }
    
    /**
     * model is read when the runnable runs, not when it is posted, so the newest model is drawn.
     */
    private void loadDatingData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDatingData(model);
            }
        });
    }

    /**
     * Shows the footer while replies remain to load. For example, with mReplied 25, a list of 10
     * keeps the footer and a list of 25 removes it. The footer-count checks stop it from being
     * added twice.
     */
    private void loadReplyData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (replyList.size() < mReplied) {
                    if (mReplyListView.getFooterViewsCount() == 0) {
                        mReplyListView.addFooterView(mFooterView);
                    }
                } else {
                    if (mReplyListView.getFooterViewsCount() > 0) {
                        mReplyListView.removeFooterView(mFooterView);
                    }
                }
                mListItemAdapter.setData(replyList);
                mListItemAdapter.notifyDataSetChanged();
                // A selected reply's index does not carry over to the new list.
                mItemClickPosition = -2;
                editMessage.setHint(R.string.dinner_detail_reply_hint);
            }
        });
    }

    /**
     * Shows the progress dialog first. replyListener closes it through STOP_REFRESH on both
     * success and failure.
     */
    private void sendReplyMessage(String str) {
        Logger.d(TAG, "sendReplayMessage- MESSAGE="+str);
        
        showProgress();
        
        String sid = AuthManager.get().getAuthInfo().getSessionId();

        MoReplyInputInfo info = new MoReplyInputInfo();
        info.setContent(str);
        info.setDid(mDatingId);

        MoReplyDatingProcessor replyProcessor = new MoReplyDatingProcessor(this, replyListener, sid, info);
        replyProcessor.process();
        
    }
    
    
    private void showProgress() {
        mWaitingDialog = UIUtils.showProgressDialog(this, "提示", "网络请求中,请稍后", 60000L);
    }

    private void dismissProgress() {
        if(mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }
    
    /**
     * Fills the same header view from a model and binds fresh click listeners each time. It is
     * called at start when a model arrived, and after every detail response.
     */
    private void setDatingData(MoDatingListOutputInfo.DataModel data) {
        // 1. 初始化约饭公共信息部分
        createCommonInfoUI(mHeaderDatingInfoView, data);

        showCommonFriendInfoIfNeeded(mHeaderDatingInfoView, data);
        showExtraInfoIfNeeded(mHeaderDatingInfoView, data);
        showFavInfoIfNeeded(mHeaderDatingInfoView, data);

        mHeaderDatingInfoView.invalidate();
    }

    /*
     * 解析相约的每一项数据
     */
    protected void createCommonInfoUI(View parentView, final MoDatingListOutputInfo.DataModel item) {

        ImageView iv = (ImageView) parentView.findViewById(R.id.iv_head_portrait);
        // The item is stored as the view's tag. The click listeners below capture this item, so
        // after a refresh they act on the newest model.
        parentView.setTag(item);
        mHeadImageLoader.get(item.getImage(), iv);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToPersonalDetail(item.getUid());
            }
        });

        // 昵称
        TextView tv = (TextView) parentView.findViewById(R.id.invitelist_tv_nickname);
        tv.setText(item.getNickname());

        // 性别
        ImageView sex = (ImageView) parentView.findViewById(R.id.invitelist_iv_sex);
        // Sex 0 picks the women icon; any other value picks the man icon.
        if (item.getSex() == 0) {
            sex.setImageResource(R.drawable.women);
        } else {
            sex.setImageResource(R.drawable.man);
        }

        // 个人签名
        TextView comment = (TextView) parentView.findViewById(R.id.invitelist_tv_ownercomment);
        if (TextUtils.isEmpty(item.getSignature())) {
            comment.setText(getString(R.string.default_signature_info));
        } else {
            comment.setText(item.getSignature());
        }
        // 约类型
        TextView personType = (TextView) parentView.findViewById(R.id.invitelist_tv_person_type);
        // Only these four type strings set a label. Any other type leaves the label as it was,
        // which on a refilled header means the text from an earlier model stays.
        if (item.getType().equalsIgnoreCase("相约午餐")) {
            personType.setText("我和朋友");
        }
        if (item.getType().equalsIgnoreCase("相约下午茶")) {
            personType.setText("我一个人");
        }
        if (item.getType().equalsIgnoreCase("相约晚餐")) {
            personType.setText("情侣一对");
        }
        if (item.getType().equalsIgnoreCase("相约周末")) {
            personType.setText("一家三口");
        }

        // 付款方式
        if (item.getCost() == 0) {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_pingke).setVisibility(
                    View.VISIBLE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_aa)
                    .setVisibility(View.GONE);
        } else {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_pingke).setVisibility(
                    View.GONE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_aa)
                    .setVisibility(View.VISIBLE);
        }

        // 闺蜜
        if (item.getLadybro() == 0) {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi)
                    .setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi_free).setVisibility(
                    View.GONE);
        } else {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi)
                    .setVisibility(View.GONE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi_free).setVisibility(
                    View.VISIBLE);
        }

        // 距离信息

        TextView distance = (TextView) parentView.findViewById(R.id.invitelist_tv_distance);
        distance.setText(item.getDistance());

        // 地点信息
        TextView addr = (TextView) parentView.findViewById(R.id.invitelist_tv_addr);
        addr.setText(item.getBusiness());

        // 宿主描述的信息
        TextView dubai = (TextView) parentView.findViewById(R.id.invitelist_tv_dubai);
        dubai.setText(item.getDesc());

        // 邀约到期
        TextView expire = (TextView) parentView.findViewById(R.id.invitelist_tv_expire);
        expire.setText(getResources().getString(R.string.dinner_list_expire, item.getExpire()));

        // 商家图片, 点击查看商家详情
        ImageView ditu = (ImageView) parentView.findViewById(R.id.invitelist_iv_dinner_map);
        // The thumbnail URL comes from the detail JSON; when it cannot be read, an empty string is
        // passed to the loader.
        mBusinessImageLoader.get(getBusinessIconUrl(item), ditu);

        ditu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DinnerDetailActivity.this, BusinessdetailActivity.class);
                intent.putExtra("BUSINESSURL", getBusinessAddressUrl(item));
                startActivity(intent);
            }
        });

        // 下方按钮信息
        TextView chakanBt = (TextView) parentView.findViewById(R.id.invitelist_bt_chakan);
        chakanBt.setText("" + item.getWatched());

        TextView shoucangBt = (TextView) parentView.findViewById(R.id.invitelist_bt_shoucang);
        shoucangBt.setText("" + item.getFollowed());

        TextView huifuBt = (TextView) parentView.findViewById(R.id.invitelist_bt_huifu);
        // replyCountPlus later parses this text, so it has to stay a plain integer.
        huifuBt.setText("" + item.getReplied());

    }

    /**
     * The follow request goes out with the item's did. followListener then updates model's count,
     * not the item captured here.
     */
    protected void showFavInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        View soucang = view.findViewById(R.id.invitelist_iv_shoucang_big);
        soucang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                MoFollowDatingProcessor followProcessor = new MoFollowDatingProcessor(
                        DinnerDetailActivity.this, followListener, sid, item.getDid());
                followProcessor.process();
                followProcessor.setParam(item);
            }
        });
    }

    protected void showExtraInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        TextView folk = (TextView) view.findViewById(R.id.invitelist_tv_contryfolk);
        folk.setText(item.getExtra());
    }

    protected void showCommonFriendInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        // 共同通讯录的朋友数
        TextView commonFriend = (TextView) view.findViewById(R.id.invitelist_tv_commonfriends);
        // A count above 0 shows the label, for example 3 formatted into
        // dinner_list_common_friends, and a tap fetches those contacts. INVISIBLE hides the label
        // but keeps its layout space.
        if (item.getContacts() > 0) {
            commonFriend.setVisibility(View.VISIBLE);
            String str = getResources().getString(R.string.dinner_list_common_friends, item.getContacts());
            commonFriend.setText(str);
            commonFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sid = AuthManager.get().getAuthInfo().getSessionId();

                    MoGetSameContactsProcessor processor = new MoGetSameContactsProcessor(DinnerDetailActivity.this, mSameContactListener, sid, item.getUid());
                    processor.process();
                }
            });
        } else {
            commonFriend.setVisibility(View.INVISIBLE);
        }
    }
    
    private void showCommonContactDlg(final List<Map<String, String>> nameList) {
        UIUtils.showOkayDialog(this, null, "共同通讯录好友", nameList);
    }
    
    /**
     * PersonalDetailActivity receives the user id as a long under the key "uid".
     */
    protected void goToPersonalDetail(long userID) {
        Intent intent = new Intent(DinnerDetailActivity.this, PersonalDetailActivity.class);
        intent.putExtra("uid", userID);
        startActivity(intent);
    }

    /**
     * Opens the web address with ACTION_VIEW, so any app that handles that URI may respond.
     */
    protected void goToHotelWebsite(String hotelName, String hotelWebsite) {
        Uri uri = Uri.parse(hotelWebsite);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The item's detail field is a JSON object string; this reads its "url" key. The result is an
     * empty string when detail is empty, the JSON cannot be parsed, or the key is absent
     * (getString throws in that case).
     */
    private String getBusinessAddressUrl(MoDatingListOutputInfo.DataModel item) {
        String url = "";
        if (!TextUtils.isEmpty(item.getDetail())) {
            try {
                JSONObject jObject = new JSONObject(item.getDetail());
                url = jObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Same parsing as getBusinessAddressUrl, but reads the "thumbnail" key.
     */
    private String getBusinessIconUrl(MoDatingListOutputInfo.DataModel item) {
        String url = "";
        if (!TextUtils.isEmpty(item.getDetail())) {
            try {
                JSONObject jObject = new JSONObject(item.getDetail());
                url = jObject.getString("thumbnail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }
    
    /**
     * Adds one to the header's displayed reply count, for example "7" becomes "8". It does not
     * change model or mReplied.
     */
    private void replyCountPlus() {
        TextView tv = (TextView)mHeaderDatingInfoView.findViewById(R.id.invitelist_bt_huifu);
        int replyCount = Integer.parseInt(tv.getText().toString());
        ++replyCount;
        tv.setText(new StringBuilder().append(replyCount).toString());
    }

    /**
     * The pull gesture shows the widget's own spinner; STOP_REFRESH turns it off after the detail
     * response or a failure.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }
}
