/*
 * Shows the signed-in session's applied dating invitations in a pull-to-refresh list with a
 * tap-to-load-more footer. onInit wires up the list, its adapter and its footers, schedules the
 * spinner and starts the first request. Pull-to-refresh and footer taps both go through doRequest,
 * which tags each request with the handler message to post back on success. All list and footer
 * changes happen in mHandler. A refresh result refills the shared mDatingList and picks the
 * empty-tips or load-more footer, a load-more result appends, and a failure shows a toast.
 * mCurrentData keeps the latest response, whose cursor drives the next page request and the
 * footer's has-more state.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.CommonListFooterControllor;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoAppliedDatingListProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo.DataModel;

import java.util.List;

/**
 * 已报名的邀约列表
 */
public class EnrolledInviteListActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Request outcome codes; the two data-ready codes are also attached to each request as its ext
     * object and come back as the message to post.
     */
    protected static final int MESSAGE_LOCATION_FAILED = 100;
    protected static final int MESSAGE_REQUEST_FAILED = 101;
    protected static final int MESSAGE_DATA_EMPTY = 102;
    protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 103;
    protected static final int MESSAGE_REFRESH_DATA_READY = 104;

    /**
     * Spinner control codes; STOP_REFRESH also cancels a REFRESHING message that is still pending.
     */
    protected static final int MESSAGE_UI_CHANGED_REFRESHING = 201;
    protected static final int MESSAGE_UI_CHANGED_STOP_REFRESH = 202;

    private static final String TAG = "EnrolledInviteListActivity";

    /**
     * Milliseconds before the spinner shows on first load; a response that stops refreshing sooner
     * cancels it, so the spinner never appears.
     */
    private static final int REFRESH_MESSAGE_DELAY_TIME = 100;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private EnrolledInviteListItemAdapter mListItemAdapter;
    private View mEmptyView;
    private View mFootView;
    private ImageLoader mListImageLoader;
    private ImageLoader mBusinessImageLoader;
    private ListView mListView;
    /**
     * Backing list shared with the adapter by reference; null until the first successful response.
     */
    private List<DataModel> mDatingList;
    /**
     * Latest response; a non-empty cursor here is treated as more pages being available.
     */
    private MoDatingListOutputInfo mCurrentData;

    /**
     * Created together with mFootView in initLoadMoreFooterView, which onInit calls before any
     * request, so handler code uses it without a null check.
     */
    private CommonListFooterControllor mFooterControllor;

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_published_invitelist;
    }

    @Override
    protected int getTitleResID() {
        return R.string.personal_center_item_applied;
    }

    private IMoExtSyncRequestListener<MoDatingListOutputInfo> mEnrolledListListener =
            new IMoExtSyncRequestListener<MoDatingListOutputInfo>() {

                @Override
                public void onSuccess(MoDatingListOutputInfo data, Object extObject) {
                    Logger.d(TAG, "mEnrolledListListener-onSuccess...");
                    // extObject is the message code that doRequest set through setExtObject, boxed
                    // as an Integer, so this unboxing cast matches it.
                    int whatMsg = (Integer) extObject;
                    // Each response travels with its own message and replaces mCurrentData there;
                    // its cursor decides whether another page is requested.
                    mHandler.obtainMessage(whatMsg, data).sendToTarget();
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Logger.w(TAG, "mEnrolledListListener-onFailed...errorCode=" + errorCode + ";errorMessage=" + errorMessage);
                    // Failure posts one fixed code, so which request failed is not carried along.
                    mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
                }
            };

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MESSAGE_REQUEST_FAILED:
                // While a cursor is still known, the footer goes back to has-more, so a failed
                // page load can be retried with the same cursor.
                if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {
                    mFooterControllor.setHasMore();
                }
                Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                break;

            case MESSAGE_LIST_CURSOR_DATA_READY:
                // A load-more result appends its page; when no list exists yet, the response's
                // list becomes the backing list.
                mCurrentData = (MoDatingListOutputInfo) msg.obj;
                if (mCurrentData != null) {
                    if (mDatingList != null) {
                        mDatingList.addAll(mCurrentData.getData());
                    } else {
                        mDatingList = mCurrentData.getData();
                    }
                }
                if (mListItemAdapter != null) {
                    mListItemAdapter.setData(mDatingList);
                    mListItemAdapter.notifyDataSetChanged();
                }

                // The new cursor sets the footer: non-empty keeps load-more available, while an
                // empty cursor or no response switches it to no-more.
                if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {
                    mFooterControllor.setHasMore();
                } else {
                    mFooterControllor.setNoMore();
                }
                mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                break;

            case MESSAGE_REFRESH_DATA_READY:
                mCurrentData = (MoDatingListOutputInfo) msg.obj;

                // A refresh empties the existing list in place, so the adapter keeps the same
                // reference; an empty response still leaves the old rows cleared.
                if (mDatingList != null) {
                    mDatingList.clear();
                    if (mCurrentData != null) {
                        mDatingList.addAll(mCurrentData.getData());
                    }
                } else {
                    if (mCurrentData != null) {
                        mDatingList = mCurrentData.getData();
                    }
                }
                if (mListItemAdapter != null) {
                    mListItemAdapter.setData(mDatingList);
                    mListItemAdapter.notifyDataSetChanged();
                }

                // Both footers are removed first so at most one is attached after each refresh;
                // removing a footer that isn't attached just returns false.
                mListView.removeFooterView(mEmptyView);
                mListView.removeFooterView(mFootView);
                // With no items the empty-tips view becomes the footer; otherwise the load-more
                // footer is added and its state is set from the cursor.
                if (mDatingList == null || mDatingList.size() == 0) {
                    mListView.addFooterView(mEmptyView);

                } else {
                    mListView.addFooterView(mFootView);
                    if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {
                        mFooterControllor.setHasMore();
                    } else {
                        mFooterControllor.setNoMore();
                    }
                }

                mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                break;

            case MESSAGE_UI_CHANGED_REFRESHING:
                mSwipeRefreshWidget.setRefreshing(true);
                break;
            case MESSAGE_UI_CHANGED_STOP_REFRESH:
                // Cancels a delayed spinner start so a fast reply doesn't leave it spinning, e.g.
                // a reply after 40 ms removes the REFRESHING due at 100 ms.
                mHandler.removeMessages(MESSAGE_UI_CHANGED_REFRESHING);
                mSwipeRefreshWidget.setRefreshing(false);
                break;
            default:
                break;
            }
        };
    };

    private void initEmptyTips() {
        // Inflated without a parent because it is attached later as a list footer.
        mEmptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_text_tips, null);
        TextView emptyTips = (TextView) mEmptyView.findViewById(R.id.empty_text_tips);
        emptyTips.setText(R.string.personal_enroll_invite_list_empty_tips);
    }

    private View initLoadMoreFooterView() {
        // Inflated only once; later calls return the same footer and keep its controller.
        if (mFootView == null) {
            mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
            mFooterControllor = new CommonListFooterControllor(mFootView);
        }
        return mFootView;
    }

    @Override
    protected void onInit() {
        super.onInit();

        mListView = (ListView) findViewById(R.id.lv_publishedinvite);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        initEmptyTips();
        initLoadMoreFooterView();
        mListImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
        mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);
        mListItemAdapter =
                new EnrolledInviteListItemAdapter(this, mDatingList, mListImageLoader, mBusinessImageLoader);
        // Adding a footer before setAdapter makes the ListView wrap the adapter so footers can be
        // added and removed later. Removing it at once keeps it hidden until the first refresh
        // result.
        mListView.addFooterView(mFootView);
        mListView.setAdapter(mListItemAdapter);
        mListView.removeFooterView(mFootView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The footer and empty view are list rows too, so taps on them arrive here. Only
                // the load-more footer acts, and other rows map position straight to mDatingList
                // since the list has no header.
                if (v == mFootView) {
                    showMoreCliecked();
                } else if (v != mEmptyView) {
                    MoDatingListOutputInfo.DataModel item = mDatingList.get(position);
                    Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
                    intent.putExtra("DINNER_ITEM", item);
                    startActivity(intent);
                }
            }
        });
        // The spinner is scheduled before the first request; if the result arrives within the
        // delay, STOP_REFRESH cancels it.
        mHandler.sendEmptyMessageDelayed(MESSAGE_UI_CHANGED_REFRESHING, REFRESH_MESSAGE_DELAY_TIME);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh starts from the first page, since doRequest sends an empty cursor for this
        // code.
        doRequest(MESSAGE_REFRESH_DATA_READY);
    }

    private void showMoreCliecked() {
        int currentState = mFooterControllor.getCurrentState();
        switch (currentState) {

        // Only footer state 1 starts a page load, switching the footer to loading first; taps in
        // any other state are ignored.
        case 1:
            mFooterControllor.setLoading();
            loadMore();
            break;

        default:
            break;
        }
    }

    private void loadMore() {
        doRequest(MESSAGE_LIST_CURSOR_DATA_READY);
    }

    private void doRequest(int whatMessageWhenSucc) {
        // Every request carries the session id of the current auth info.
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        MoAppliedDatingListProcessor processor = null;
        // Load-more continues from the last response's cursor; a refresh, or a load-more before
        // any response, sends an empty cursor.
        if (whatMessageWhenSucc == MESSAGE_LIST_CURSOR_DATA_READY && mCurrentData != null) {
            processor =
                    new MoAppliedDatingListProcessor(getApplicationContext(), mEnrolledListListener, sid, mCurrentData
                            .getCursor());
        } else {
            processor = new MoAppliedDatingListProcessor(getApplicationContext(), mEnrolledListListener, sid, "");
        }
        // The success code rides on the processor and returns as extObject, so one listener serves
        // both refresh and load-more.
        processor.setExtObject(whatMessageWhenSucc);
        processor.process();

    }
}
