/*
 * Shows the users who applied to one dating, identified by the id passed in EXTRA_DATE_ID, as a
 * paged list with pull-to-refresh, a load-more footer and an accept button on each row. Every page
 * request goes through doRequest, which tags the processor with the handler message to send on
 * success. mApplyUserListener forwards the reply to mHandler, which replaces the list on a refresh
 * message or appends to it on a load-more message. The cursor kept in mCurrentData drives both the
 * next page request and the footer state. Accepting a row sets that user's status to 1 in the
 * list, shows a toast and schedules a refresh.
 */
package com.peldatro.moran.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.CommonListFooterControllor;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.dating.applyuser.MoApplyUserListProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmDatingProcessor;
import com.peldatro.moran.processor.dating.confirm.MoConfirmInputInfo;
import com.peldatro.moran.processor.model.MoApplyUserListOutputInfo;

import java.util.List;

public class EnrollListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "EnrollListActivity";

    /**
     * Intent extra key whose string value is read in onInit as mDatingId and sent with every list
     * and accept request.
     */
    public static final String EXTRA_DATE_ID = "EXTRA_DATE_ID";

    /**
     * Handler message codes. The two data-ready codes also travel through the list processor as
     * its extra object, and doRequest is only ever called with MESSAGE_REFRESH_DATA_READY or
     * MESSAGE_LIST_CURSOR_DATA_READY.
     */
    protected static final int MESSAGE_DATA_EMPTY = 100;
    protected static final int MESSAGE_REQUEST_FAILED = 101;
    protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 102;
    protected static final int MESSAGE_REFRESH_DATA_READY = 103;
    protected static final int MESSAGE_ACCEPT_SUCCESS = 111;

    private ListView mListViewEnrollList;
    private EnrollListAdapter mEnrollListAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Rows read by the adapter. This stays null until the first successful page, which then
     * becomes this list object itself; later pages are appended to it.
     */
    private List<MoApplyUserListOutputInfo.MoUserModel> mApplyUserList;
    /**
     * Latest page reply. Its cursor is the starting point for the next load-more request, and an
     * empty cursor means there is no further page.
     */
    private MoApplyUserListOutputInfo mCurrentData;
    private View mEmptyView;
    private ImageLoader mHeadImageLoader;
    private String mDatingId;
    private Context context;

    final private String BUTTON_TAG = "BUTTON_TAG_ID";
    private View mFootView;
    private CommonListFooterControllor mFooterControllor;

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_personal_enrolllist;
    }

    @Override
    protected int getTitleResID() {
        return R.string.title_enroll_manager;
    }

    private void initEmptyTips()
    {
        mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
        ((TextView)mEmptyView.findViewById(R.id.empty_text_tips)).setText(R.string.personal_enroll_list_empty_tips);
    }

    /**
     * Inflates the load-more footer on the first call and reuses it on later calls. A click on it
     * goes to showMoreCliecked, and mFooterControllor tracks which state the footer shows.
     */
    private View initLoadMoreFooterView() {
        if (mFootView == null)
        {
            mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
            mFootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreCliecked();
                }
            });

            mFooterControllor = new CommonListFooterControllor(mFootView);
        }

        return mFootView;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Kept for the adapter, the handler and the listeners, which show toasts and start
        // activities from this context.
        context = this;
        mDatingId = getIntent().getStringExtra(EXTRA_DATE_ID);
        initEmptyTips();
        initLoadMoreFooterView();

        mListViewEnrollList = (ListView) findViewById(R.id.lv_enrolllist);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);

        mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);

        // The footer is added before setAdapter and removed straight after, so the ListView wraps
        // the adapter in a way that lets the refresh handler add footers later. Older platform
        // versions reject addFooterView once an adapter is set.
        mListViewEnrollList.addFooterView(mFootView);
        mEnrollListAdapter = new EnrollListAdapter();
        mListViewEnrollList.setAdapter(mEnrollListAdapter);
        mListViewEnrollList.removeFooterView(mFootView);

        // Loads the first page through the same delayed path that a pull-to-refresh takes.
        onRefresh();
    }

    /**
     * Turns the spinner on itself, so a refresh started in code (from onInit or after an accept)
     * looks the same as a pull, then requests the first page.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshWidget.setRefreshing(true);
            doRequest(MESSAGE_REFRESH_DATA_READY);
        }
    };

    @Override
    public void onRefresh() {
        // Dropping any pending run first means several refresh triggers within 100 ms collapse
        // into a single request.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, 100L);
    }

    private void showMoreCliecked() {
        //just trigger the loading request
        int currentState = mFooterControllor.getCurrentState();
        // Only footer state 1 starts a request: the footer is switched to loading and the next
        // page is fetched. In any other state the click does nothing.
        switch (currentState) {
            case 1:
                //show loading progress
                mFooterControllor.setLoading();
                //request more
                loadMore();
                break;

            default:
                break;
        }
    }

    private void loadMore() {
        doRequest(MESSAGE_LIST_CURSOR_DATA_READY);
    }

    /**
     * Builds and starts one list request. The cursor comes from mCurrentData only for a load-more
     * after an earlier reply; otherwise an empty cursor is sent. The message code is stored as the
     * processor's extra object and handed back to mApplyUserListener.onSuccess, which is how the
     * handler tells a refresh reply from a load-more reply.
     */
    private void doRequest(int whatMessageWhenSucc) {

        MoApplyUserListProcessor applyUserProcessor;
        String sid = AuthManager.get().getAuthInfo().getSessionId();

        // a refresh always starts again from the first page
        if (mCurrentData != null && whatMessageWhenSucc != MESSAGE_REFRESH_DATA_READY)
        {
            applyUserProcessor = new MoApplyUserListProcessor(getApplicationContext(), mApplyUserListener, sid, mDatingId, mCurrentData.getCursor());
        }
        else
        {
            applyUserProcessor = new MoApplyUserListProcessor(getApplicationContext(), mApplyUserListener, sid, mDatingId, "");
        }
        applyUserProcessor.setExtObject(whatMessageWhenSucc);
        applyUserProcessor.process();
    }

    /**
     * The extra object is unboxed as the Integer set in doRequest. A failure carries no message
     * code of its own and is always posted as MESSAGE_REQUEST_FAILED, whichever request failed.
     */
    private IMoExtSyncRequestListener<MoApplyUserListOutputInfo> mApplyUserListener = new IMoExtSyncRequestListener<MoApplyUserListOutputInfo>() {
        @Override
        public void onSuccess(MoApplyUserListOutputInfo data, Object obj) {
            Logger.d(TAG, "mApplyUserListener-onSuccess");
            int whatMsg = (Integer)obj;
            // Each answer travels with its own message; the handler stores it as mCurrentData.
            mHandler.obtainMessage(whatMsg, data).sendToTarget();
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
        }
    };

    /**
     * Applies every reply to the views on the handler's thread. Each of the four cases ends by
     * calling setRefreshing(false); the accept case gets there by falling through.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ACCEPT_SUCCESS:
                    Toast.makeText(context, "成功接收 ", Toast.LENGTH_LONG).show();
                    // This only schedules the refresh for 100 ms later. The fall-through then
                    // stops the current spinner and re-arms the footer, and mRefresh turns the
                    // spinner on again when it runs.
                    onRefresh();

                // falls through
                case MESSAGE_REQUEST_FAILED:
                    // After a failure, the footer returns to has-more if the last good reply had a
                    // cursor, so load-more can be clicked again. With no reply yet, or an empty
                    // cursor, the footer is left as it is.
                    if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {//retry the last request
                        mFooterControllor.setHasMore();
                    }

                    mSwipeRefreshWidget.setRefreshing(false);
                    break;

                case MESSAGE_LIST_CURSOR_DATA_READY:// load more
                    // Appends the new page. For example, 20 rows shown plus a 20-row page gives 40
                    // rows; the new cursor then decides whether the footer offers more.
                    mCurrentData = (MoApplyUserListOutputInfo) msg.obj;//set current enroll list data
                    if (mApplyUserList != null) {
                        mApplyUserList.addAll(mCurrentData.getData());
                    } else {
                        mApplyUserList = mCurrentData.getData();
                    }

                    if (null != mEnrollListAdapter)
                        mEnrollListAdapter.notifyDataSetChanged();

                    if (TextUtils.isEmpty(mCurrentData.getCursor())) {//there is no more data
                        mFooterControllor.setNoMore();
                    } else {
                        mFooterControllor.setHasMore();
                    }

                    mSwipeRefreshWidget.setRefreshing(false);
                    break;

                case MESSAGE_REFRESH_DATA_READY:// refresh
                    mCurrentData = (MoApplyUserListOutputInfo) msg.obj;//set current enroll list data
                    // Clears and refills the list in place, so a refresh replaces every earlier
                    // page instead of adding to them.
                    if (mApplyUserList != null) {//clear old data first
                        mApplyUserList.clear();
                        mApplyUserList.addAll(mCurrentData.getData());
                    } else {
                        mApplyUserList = mCurrentData.getData();
                    }

                    if (TextUtils.isEmpty(mCurrentData.getCursor())) {//there is no more data
                        mFooterControllor.setNoMore();
                    } else {
                        mFooterControllor.setHasMore();
                    }

                    /*如果该列表支持下拉刷新，简单处理，直接移除footerview，然后addfootview就好*/
                    mListViewEnrollList.removeFooterView(mEmptyView);
                    mListViewEnrollList.removeFooterView(mFootView);
                    if (mApplyUserList == null || mApplyUserList.size() == 0) {
                        mListViewEnrollList.addFooterView(mEmptyView);
                    } else {
                        mListViewEnrollList.addFooterView(mFootView);
                        if (TextUtils.isEmpty(mCurrentData.getCursor())) {
                            mFooterControllor.setNoMore();
                        } else {
                            mFooterControllor.setHasMore();
                        }
                    }
                    mSwipeRefreshWidget.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Binds rows of mApplyUserList to item_enroll_list views. getItem and getItemId both return
     * the position, so getView reads rows straight from mApplyUserList.
     */
    class EnrollListAdapter extends BaseAdapter {

        View.OnClickListener onIgnoreListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "ignore clicked -" + v.getTag(), Toast.LENGTH_LONG).show();
            }
        };

        /**
         * Sends an accept for the user that getView stored in the button's tag. That user object
         * is passed to the processor as its param and comes back in
         * mAcceptApplyListener.onSuccess.
         */
        View.OnClickListener onAcceptListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final MoApplyUserListOutputInfo.MoUserModel user = (MoApplyUserListOutputInfo.MoUserModel) v.getTag();
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                MoConfirmInputInfo info = new MoConfirmInputInfo();
                info.setDid(mDatingId);
                info.setType("apply");
                info.setUid(user.getUid());

                MoConfirmDatingProcessor acceptApplyProcessor = new MoConfirmDatingProcessor(getApplicationContext(),
                        mAcceptApplyListener, sid, info);
                acceptApplyProcessor.setParam(user);
                acceptApplyProcessor.process();
            }
        };

        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            // Returns zero before the first page arrives, so no rows are drawn until
            // mApplyUserList is set.
            return null == mApplyUserList ? 0 : mApplyUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row is inflated and its views are cached in a ViewHolder kept as the row's
            // tag; a recycled row reuses that holder. Any field not set below would keep the
            // previous row's value.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_enroll_list, parent, false);
                holder = new ViewHolder();
                holder.textViewUserName = (TextView) convertView.findViewById(R.id.tv_username);
                holder.imageUserSex = (ImageView) convertView.findViewById(R.id.iv_usersex);
                holder.imageUserHead = (ImageView) convertView.findViewById(R.id.iv_black_head);

                holder.textViewDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.textViewInterval = (TextView) convertView.findViewById(R.id.tv_interval);

                holder.buttonAccept = (Button) convertView.findViewById(R.id.bt_apply_accept);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MoApplyUserListOutputInfo.MoUserModel user = mApplyUserList.get(position);

            // Only 0 and 1 set an icon. Any other value clears the icon the recycled row
            // showed.
            switch( user.getSex() )
            {
                case 0:
                    holder.imageUserSex.setImageResource(R.drawable.women);
                    break;

                case 1:
                    holder.imageUserSex.setImageResource(R.drawable.man);
                    break;

                default:
                    holder.imageUserSex.setImageDrawable(null);
                    break;
            }

            holder.textViewUserName.setText(user.getNickname());
            holder.textViewDistance.setText(user.getDistance());
            holder.textViewInterval.setText(user.getActive());

            mHeadImageLoader.get(user.getImage(), holder.imageUserHead);


            //buttons set
            if( user.getStatus() == 1 ) {
                holder.buttonAccept.setEnabled(false);
                holder.buttonAccept.setText(R.string.item_apply_accept_yet);
            }else{
                holder.buttonAccept.setEnabled(true);
                holder.buttonAccept.setText(R.string.item_apply_accept);
                holder.buttonAccept.setTag(user);
                holder.buttonAccept.setOnClickListener(onAcceptListener);
            }

            // A new listener is made on each bind and captures this row's user, so a recycled head
            // image opens the details of the user now shown, with the uid as the "uid" extra.
            holder.imageUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalDetailActivity.class);
                    intent.putExtra("uid", user.getUid());
                    context.startActivity(intent);
                }
            });

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView textViewUserName;
        ImageView imageUserSex;
        ImageView imageUserHead;

        TextView textViewDistance;
        TextView textViewInterval;

        Button buttonIgnore;
        Button buttonAccept;
    }

    /**
     * On success, the user is found in mApplyUserList through indexOf (which compares with
     * equals), its status is set to 1 so the row shows as accepted, and MESSAGE_ACCEPT_SUCCESS is
     * posted to show a toast and reload. A failure only shows the network error text.
     */
    private IMoBindRequstListener mAcceptApplyListener = new IMoBindRequstListener() {
        @Override
        public void onSuccess(Object param) {
            Logger.d(TAG, "mAcceptApplyListener-onSuccess");
            MoApplyUserListOutputInfo.MoUserModel input = (MoApplyUserListOutputInfo.MoUserModel) param;
            int index = mApplyUserList.indexOf(input);
            input.setStatus(1);// mark as accepted
            mApplyUserList.set(index, input);
            mHandler.sendEmptyMessage(MESSAGE_ACCEPT_SUCCESS);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "mAcceptApplyListener-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            Utility.makeText(getApplicationContext(), R.string.net_error);
        }
    };

}
