/*
 * Shows a scrollable list of dinner invitations, either near the device location or in a district
 * and region picked by the user, with a header slider and a footer that loads further pages.
 * onInit builds the list, header and footers, then calls onRefresh. onRefresh waits for a location
 * on a background thread and sends a first-page request through doRequest; loadMore asks for the
 * next page with the cursor of the last response. The request listener stores each response in
 * mCurrentData and posts the message code the request carried to mHandler. The handler replaces
 * the list on a refresh or appends to it on a next page, updates the footers and stops the
 * swipe-refresh spinner. mCurrentSearchType decides whether requests use the device district or
 * the picked district and region, and the picker screens feed back through onActivityResult.
 */
package com.peldatro.moran.activity.dinnerlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.activity.dinnerlist.filter.DinnerFilterActivity;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.activity.dinnerlist.slider.CreateDatingSlider;
import com.peldatro.moran.activity.dinnerlist.slider.FemaleUserSlider;
import com.peldatro.moran.activity.dinnerlist.slider.InvitedCodeUserSlider;
import com.peldatro.moran.activity.dinnerlist.slider.MaleUserSlider;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.sliderview.SliderInfo;
import com.peldatro.moran.base.sliderview.SliderView;
import com.peldatro.moran.base.sliderview.SliderViewAdapter;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.CommonListFooterControllor;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoExtSyncRequestListener;
import com.peldatro.moran.processor.dating.datinglist.MoDiscoveryDatingInputInfo;
import com.peldatro.moran.processor.dating.datinglist.MoDiscoveryDatingProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh directly, the same method used
 * for the first load and after a filter is chosen.
 */
public class DinnerListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "DinnerListActivity";
    
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which picker
     * returned.
     */
    private static final int ACTION_SELECT_REGION = 402;
    private static final int ACTION_FILTER = 403;
    /**
     * Window in milliseconds in which a second tap on the action bar counts as a double tap.
     */
    private static final int DOUBLE_CLICK_2_TOP_DELAY_TIME = 200;
    
    /**
     * All message codes below share one switch in mHandler, so their values (1, 100 to 104, 201,
     * 202 and -102) must stay distinct.
     */
    private static final int MSG_RESET_DOUBLE_TOP_FLAG = 1;
    
    protected static final int MESSAGE_LOCATION_FAILED = 100;
    protected static final int MESSAGE_DATA_EMPTY = 102;
    protected static final int MESSAGE_REQUEST_FAILED = 101;
    /**
     * These two codes are passed to doRequest and come back through the listener: one appends a
     * next page, the other replaces the whole list.
     */
    protected static final int MESSAGE_LIST_CURSOR_DATA_READY = 103;
    protected static final int MESSAGE_REFRESH_DATA_READY = 104;
    
    protected static final int MESSAGE_UI_CHANGED_REFRESHING = 201;
    protected static final int MESSAGE_UI_CHANGED_STOP_REFRESH = 202;
    
    /**
     * Posted only from onActivityResult once the region picker returns a result.
     */
    private static final int REGION_CHANGED = -102;
    
    /**
     * Starts in gps mode. switchRegionSearchMode and switchGPSSearchMode change it only when a
     * location is available; onRefresh and loadMore read it to build their requests.
     */
    private SEARCH_TYPE mCurrentSearchType = SEARCH_TYPE.gps;
    
    public enum SEARCH_TYPE{
        gps,
        region
    }
    private ImageLoader mListImageLoader;
    private ImageLoader mBusinessImageLoader;
    
    /**
     * Set by a tap on the action bar and cleared by MSG_RESET_DOUBLE_TOP_FLAG 200 ms later.
     */
    private boolean mCan2TheTop;

    /**
     * Delay before the spinner is shown on the first load, so a faster answer never shows it.
     */
    private static final int REFRESH_MESSAGE_DELAY_TIME = 100;
    
    private ListView dinnerList;
    
    private LinearLayout mEmptyView;
    private View mFootView;
    private CommonListFooterControllor mFooterControllor;
    
    private DinnerListItemAdapter mListItemAdapter;
    /**
     * The same list object is handed to the adapter in onInit; the handler fills it in place.
     */
    private List<MoDatingListOutputInfo.DataModel> mDatingList = new ArrayList<MoDatingListOutputInfo.DataModel>();
    /**
     * Last successful response; its cursor is the position of the next page, and an empty cursor
     * marks the last page.
     */
    private MoDatingListOutputInfo mCurrentData;
    
    /**
     * Both stay empty until the region picker returns; they are sent only by region-mode requests.
     */
    private String mSelectedDistrict = "";
    private String mSelectedRegion = "";
    /** The last result of DinnerFilterActivity, null until a filter is chosen. */
    private Intent mFilterData;
    
    private SliderView mSliderView = null;
    private SliderViewAdapter mSliderAdapter = null;
    /**
     * Built lazily by the first doRequest call and reused for every later request.
     */
    private MoDiscoveryDatingProcessor processor;
   
    /**
     * Does no UI work itself: it stores the result and posts a message, and mHandler does the
     * rest.
     */
    private IMoExtSyncRequestListener<MoDatingListOutputInfo> mDatingListener = new IMoExtSyncRequestListener<MoDatingListOutputInfo>() {

        @Override
        public void onSuccess(MoDatingListOutputInfo data, Object extObject) {
            Logger.d(TAG, "onSuccess-----");
            // The ext object is the message code set by doRequest, so this cast expects an
            // Integer.
            int whatMsg = (Integer) extObject;
            // Stored before the message is sent, so the handler reads this response when it
            // handles the code.
            mCurrentData = data;
            mHandler.sendEmptyMessage(whatMsg);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed-----errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            // mCurrentData is left alone on failure, so the handler still sees the cursor of the
            // previous response.
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
        }
        
    };
    private ImageView mImageViewReturnNear;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    
    /**
     * Handler() binds to the looper of the thread that creates the activity, so list and view
     * updates posted from the request thread run there.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_UI_CHANGED_STOP_REFRESH:
                    // Drops a pending delayed REFRESHING message, such as the one from onInit, so
                    // it cannot switch the spinner back on after this stop.
                    mHandler.removeMessages(MESSAGE_UI_CHANGED_REFRESHING);
                    mSwipeRefreshWidget.setRefreshing(false);
                    break;
                case MESSAGE_UI_CHANGED_REFRESHING:
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
                case MESSAGE_DATA_EMPTY:
                    break;
                case MESSAGE_REQUEST_FAILED:
                    // If the previous response had a cursor, the footer offers the next page
                    // again, undoing the loading state set by showMoreCliecked.
                    if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.getCursor())) {
                        mFooterControllor.setHasMore();
                    }
                    Utility.makeText(getApplicationContext(), R.string.net_error);
                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
                case MESSAGE_LOCATION_FAILED:
                    Utility.makeText(getApplicationContext(), R.string.error_no_location_info);
                    //如果定位失败，还是要停止刷新的
                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
                case MESSAGE_LIST_CURSOR_DATA_READY:
                    // Appends the new page to the list the adapter shows, then tells the adapter
                    // to redraw.
                    if (mDatingList != null && mCurrentData != null) {
                        mDatingList.addAll(mCurrentData.getData());
                    }else {
                        mDatingList = mCurrentData.getData();
                    }
                    if (mListItemAdapter != null) {
                        mListItemAdapter.setData(mDatingList);
                        mListItemAdapter.notifyDataSetChanged();
                    }
                    // An empty cursor marks the last page: the footer is set to no-more and its
                    // tip text is replaced.
                    if (TextUtils.isEmpty(mCurrentData.getCursor())) {
                        //最后的一页
                        mFooterControllor.setNoMore();
                        TextView emptyTips = (TextView) mFootView.findViewById(R.id.load_state_tips);
                        emptyTips.setText(getResources().getString(R.string.list_foot_empty_dinnerlist));
                    }else {
                        mFooterControllor.setHasMore();
                    }
                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
                case MESSAGE_REFRESH_DATA_READY:
                    //重新加载数据前，先修改header中
                    if (mCurrentSearchType == SEARCH_TYPE.gps) {
                        TextView regionLabel = (TextView) findViewById(R.id.tv_dinner_region_label);
                        regionLabel.setText(R.string.dinner_list_region_default);
                    }

                    if(mDatingList != null) {
                    	// Clears and refills the existing list object instead of replacing it, so
                    	// the adapter keeps pointing at the same list.
                    	mDatingList.clear();
                    	mDatingList.addAll(mCurrentData.getData());
                    } else {
                    	mDatingList = mCurrentData.getData();
                    }
                    
                    // Both footers are removed first so exactly one is attached afterwards: the
                    // load-more footer when the page has items, the empty footer otherwise.
                    dinnerList.removeFooterView(mEmptyView);
                    dinnerList.removeFooterView(mFootView);
                    if (mDatingList != null && mDatingList.size() != 0) {
                        dinnerList.addFooterView(mFootView);
                        if (TextUtils.isEmpty(mCurrentData.getCursor())) {
                            //最后一页
                            mFooterControllor.setNoMore();
                            TextView emptyTips = (TextView) mFootView.findViewById(R.id.load_state_tips);
                            emptyTips.setText(getResources().getString(R.string.list_foot_empty_dinnerlist));
                        }else {
                            mFooterControllor.setHasMore();
                        }
                    }else {
                        dinnerList.addFooterView(mEmptyView);
                    }
                    mHandler.sendEmptyMessage(MESSAGE_UI_CHANGED_STOP_REFRESH);
                    break;
                case MSG_RESET_DOUBLE_TOP_FLAG:
                    // Ends the double-tap window opened by the last action-bar tap.
                    mCan2TheTop = false;
                    break;
                case REGION_CHANGED:
                    Utility.makeText(getApplicationContext(),R.string.dinner_list_toast_region_changed);
                    
                    // The label reads "district : region" only when a region was returned;
                    // otherwise it keeps its previous text.
                    TextView regionLabel = (TextView) findViewById(R.id.tv_dinner_region_label);
                    if (!TextUtils.isEmpty(mSelectedRegion)) {
						regionLabel.setText(mSelectedDistrict + " : " +mSelectedRegion);
					}
                    // The return-near button lets the user go back to gps mode through
                    // switchGPSSearchMode.
                    mImageViewReturnNear.setVisibility(View.VISIBLE);
                    // Requests the first page in region mode; on a missing location the mode stays
                    // as it was while the label and button have already changed.
                    switchRegionSearchMode();
            }
        }
        
    };
    
    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_dinnerlist;
    }

    @Override
    protected int getTitleResID() {
        return R.string.title_activity_dinner_list;
    }
    
    @Override
    protected void initActionBar() {
        initActionBar(R.layout.dinnerlist_actionbar);
    }
    
    /**
     * The whole custom bar doubles as a double-tap-to-top target, and the publish arrow opens
     * CreateInviteActivity.
     */
    private void initActionBar(int layoutID) {
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setCustomView(layoutID);

        // setDisplayOptions(int) replaces all flags, so only the custom view is shown
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View barView = mActionBar.getCustomView();
        TextView title = (TextView) barView.findViewById(R.id.title);
        title.setText(getTitleResID());

        View fabuyaoqing = barView.findViewById(R.id.arrow_fabuyaoqing);
        View actionBar = barView.findViewById(R.id.rl_actionbar);
        
        actionBar.setOnClickListener(mOnClickListener);
        setClickToStartActivity(fabuyaoqing, CreateInviteActivity.class, false);
        
    }
    
    /**
     * The first tap sets mCan2TheTop and schedules a reset after 200 ms; a second tap before the
     * reset finds the flag set and scrolls to the top. With taps at 0 and 150 ms the list scrolls;
     * with taps at 0 and 250 ms the flag is already cleared and it does not.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            
            if (mCan2TheTop) {
                mCan2TheTop = false;
                dinnerList.setSelection(0);
            }

            // Set again after a scroll as well, so every tap opens a new window.
            mCan2TheTop = true;
            mHandler.sendEmptyMessageDelayed(MSG_RESET_DOUBLE_TOP_FLAG, DOUBLE_CLICK_2_TOP_DELAY_TIME);
        }
        
    };
    
    /**
     * Only a non-null result for ACTION_SELECT_REGION or ACTION_FILTER is handled; resultCode is
     * not checked. The region switch is posted through mHandler rather than run here; a filter
     * reloads the list in the current mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
            case ACTION_SELECT_REGION:
                mSelectedDistrict = data.getStringExtra("selected_district");
                mSelectedRegion = data.getStringExtra("selected_region");
                
                // The region switch runs in a later turn of the handler's message loop, after this
                // method has returned.
                Message msg = mHandler.obtainMessage(REGION_CHANGED);
                msg.sendToTarget();
                
                break;
            case ACTION_FILTER:
                mFilterData = data;
                // onRefresh keeps the current search type, so the filter applies to gps and region
                // mode alike.
                onRefresh();
                break;
            }
        }
    }
    
    @SuppressLint("InflateParams")
    private View initHeaderView() {
        // Inflated with no parent; the ListView adopts it as a header in onInit.
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dinnerlist_region_header, null);
        
        mSliderView = (SliderView) headerLayout.findViewById(R.id.slider_layout);
        
        List<SliderInfo> datas = new ArrayList<SliderInfo>();

        
        // The first slide depends on the account: one type when an invite code was entered,
        // otherwise a type chosen by sex.
        boolean isInputedInviteCode = AuthManager.get().getAuthInfo().isHasInvitedCode();
        SliderInfo item1;
        if(isInputedInviteCode){
        	item1 = new InvitedCodeUserSlider();
        	item1.setImageId(R.drawable.adv_invite_code);
        } else {
        	int sex = AuthManager.get().getAuthInfo().getSex();
        	// Sex 0 selects the female slider; any other value selects the male slider.
        	if (sex == 0) {
                item1 = new FemaleUserSlider();
                item1.setImageId(R.drawable.adv_female);
            }else{
            	item1 = new MaleUserSlider();
            	item1.setImageId(R.drawable.adv_female);
            }
        }
        
        item1.setName("slider1");
        // The second slide is always the publish-dating slide.
        SliderInfo item2 = new CreateDatingSlider();
        item2.setName("slider2");
        item2.setImageId(R.drawable.banner_publish_dating);
        
        datas.add(item1);
        datas.add(item2);
        mSliderAdapter = new SliderViewAdapter(this, datas);
        mSliderView.setAdapter(mSliderAdapter);
        
        // The region picker group in the header opens the region picker and the filter screen.
        ViewGroup moreRegionGroup = (ViewGroup) headerLayout.findViewById(R.id.dinner_region_group);
        moreRegionGroup.setVisibility(View.VISIBLE);
        View moreRegion = moreRegionGroup.findViewById(R.id.tv_more_region);
        moreRegion.setVisibility(View.VISIBLE);
        moreRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code sends the picker's result to the region branch of
                // onActivityResult.
                startActivityForResult(new Intent(DinnerListActivity.this, RegionActivity.class), ACTION_SELECT_REGION);
            }
        });
        moreRegionGroup.findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter result is kept in mFilterData and added to every later request by
                // doRequest.
                startActivityForResult(new Intent(DinnerListActivity.this, DinnerFilterActivity.class), ACTION_FILTER);
            }
        });
        
        return headerLayout;
    }
    
    @SuppressLint("InflateParams")
    private View initEmptyFooterView() {
        // Inflated once and cached, so the handler's removeFooterView and addFooterView calls
        // always work on the same view object.
        if(mEmptyView == null)
        {
            mEmptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_empty_image_tips, null);
        }
        return mEmptyView;
    }
    
    @SuppressLint("InflateParams")
    private View initLoadMoreFooterView(){
        if(mFootView == null)
        {
            // The controller is created together with the view, so mFooterControllor exists
            // whenever mFootView does.
            mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
            mFooterControllor = new CommonListFooterControllor(mFootView);
        }
        return mFootView;
    }
    
    /**
     * Only STATE_HAS_MORE switches the footer to loading and requests the next page; any other state
     * ignores the tap.
     */
    private void showMoreCliecked() {
        int currentState = mFooterControllor.getCurrentState();
        switch (currentState) {
        case CommonListFooterControllor.STATE_HAS_MORE:
            mFooterControllor.setLoading();
            loadMore();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onInit() {
        super.onInit();
        
        if (AuthManager.get().getAuthInfo() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        
        mListImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);
        mBusinessImageLoader = new ImageLoader(this, R.drawable.morenxican);
        
        dinnerList = (ListView) findViewById(R.id.dinner_list);
        // The header is added before setAdapter, which older ListView versions require.
        dinnerList.addHeaderView(initHeaderView());
        
        
        initEmptyFooterView();//empty footer
        // Both footers are only created here; the handler attaches one of them after the first
        // refresh.
        initLoadMoreFooterView();
        
        mListItemAdapter = new DinnerListItemAdapter(this,mDatingList,mListImageLoader,mBusinessImageLoader);
        dinnerList.setAdapter(mListItemAdapter);
        
        dinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions count the header, so the header count is subtracted: with one header,
                // a tap at position 1 opens item 0, and a tap on the header gives -1 and is
                // ignored.
                position = position - dinnerList.getHeaderViewsCount();
                if (position >= 0) {
                    // The footer is recognised by view identity, since its position lies past the
                    // last item.
                    if (v == mFootView) {
                        showMoreCliecked();
                    }else if (mDatingList != null && position < mDatingList.size()) {
                        MoDatingListOutputInfo.DataModel item = mDatingList.get(position);
                        
                        // The item's uid is saved as a preference before the detail screen opens.
                        setPreference("PREFERENCE_KEY_LONG_USER_ID", ""+item.getUid());
                        
                        //友邀详情
                        Intent intent = new Intent(getApplicationContext(), DinnerDetailActivity.class);
                        // putExtra takes the item only as a Serializable or Parcelable object.
                        intent.putExtra("DINNER_ITEM", item);
                        startActivity(intent);
                    }
                }
            }
            
        });
        
        mImageViewReturnNear = (ImageView) findViewById(R.id.iv_return_near);
        mImageViewReturnNear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Leaves region mode: the button hides and the list reloads around the device
                // location.
                switchGPSSearchMode();
            }
        });
        
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        //首次加载，设置刷新状态为true
        mHandler.sendEmptyMessageDelayed(MESSAGE_UI_CHANGED_REFRESHING, REFRESH_MESSAGE_DELAY_TIME);
        //默认选用gps
        onRefresh();
    }
    
    /**
     * The processor is built once, with the session id read on the first call. Later calls reuse
     * it and only replace the input and the message code to post on success. Every request carries
     * the chosen filter.
     */
    private void doRequest(MoDiscoveryDatingInputInfo discoverInfo,int nextActionWhenSucc){
        
        // The session id is read on every call but used only when the processor is built.
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        // Without a chosen filter these fields keep the defaults of a new input object.
        if (mFilterData != null) {
            discoverInfo.setEducation(mFilterData.getStringExtra(DinnerFilterActivity.FILTER_KEYWORD_EDUCATION));
            discoverInfo.setAge(mFilterData.getStringExtra(DinnerFilterActivity.FILTER_KEYWORD_AGE));
            discoverInfo.setHeight(mFilterData.getStringExtra(DinnerFilterActivity.FILTER_KEYWORD_HEIGHT));
            discoverInfo.setType(mFilterData.getStringExtra(DinnerFilterActivity.FILTER_KEYWORD_DATINGTYPE));
        }
        if (processor == null) {
            processor = new MoDiscoveryDatingProcessor(this, mDatingListener, sid,discoverInfo);
        }
        processor.setInputInfo(discoverInfo);
        // The listener posts this code on success, which selects replace or append in the handler.
        processor.setExtObject(nextActionWhenSucc);
        processor.process();
    }
    
    /**
     * Uses the device coordinates and city but the picked district and region; the search type
     * changes only once a location is available.
     */
    private void switchRegionSearchMode(){
        BDLocation location = MoLocationManager.get().getLocation();
        if (location == null) {
            mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
        }else {
            mCurrentSearchType = SEARCH_TYPE.region;
            MoDiscoveryDatingInputInfo discoverInfo = new MoDiscoveryDatingInputInfo();
            discoverInfo.setLongitude(location.getLongitude());
            discoverInfo.setLatitude(location.getLatitude());
            discoverInfo.setCity(location.getCity());
            discoverInfo.setDistrict(mSelectedDistrict);
            discoverInfo.setRegion(mSelectedRegion);
            doRequest(discoverInfo, MESSAGE_REFRESH_DATA_READY);
        }
    }
    
    private void switchGPSSearchMode(){
        // Hidden before the location check, so on a missing location the button disappears while
        // the mode stays region.
        mImageViewReturnNear.setVisibility(View.INVISIBLE);
        BDLocation location = MoLocationManager.get().getLocation();
        if (location == null) {
            mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
        }else {
            mCurrentSearchType = SEARCH_TYPE.gps;
            MoDiscoveryDatingInputInfo discoverInfo = new MoDiscoveryDatingInputInfo();
            discoverInfo.setLongitude(location.getLongitude());
            discoverInfo.setLatitude(location.getLatitude());
            discoverInfo.setCity(location.getCity());
            discoverInfo.setDistrict(location.getDistrict());
            doRequest(discoverInfo, MESSAGE_REFRESH_DATA_READY);
        }
    }
    
    /**
     * Pages on from the cursor of the last response in the current mode; with no earlier response
     * the request carries no cursor.
     */
    private void loadMore() {
        BDLocation location = MoLocationManager.get().getLocation();
        if (location == null) {
            // The footer offers the next page again, as after a failed request.
            mFooterControllor.setHasMore();
            mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
        }else {
            
            // Gps paging sends the device district; region paging sends the picked district and
            // region, matching the request that loaded the first page.
            if(mCurrentSearchType == SEARCH_TYPE.gps){
                mCurrentSearchType = SEARCH_TYPE.gps;
                MoDiscoveryDatingInputInfo filterDiscoverInfo = new MoDiscoveryDatingInputInfo();
                
                filterDiscoverInfo.setLongitude(location.getLongitude());
                filterDiscoverInfo.setLatitude(location.getLatitude());
                filterDiscoverInfo.setCity(location.getCity());
                filterDiscoverInfo.setDistrict(location.getDistrict());
                if (mCurrentData != null) {
					filterDiscoverInfo.setCursor(mCurrentData.getCursor());
				}
                doRequest(filterDiscoverInfo, MESSAGE_LIST_CURSOR_DATA_READY);
            }else if(mCurrentSearchType == SEARCH_TYPE.region){
                mCurrentSearchType = SEARCH_TYPE.region;
                MoDiscoveryDatingInputInfo discoverInfo = new MoDiscoveryDatingInputInfo();
                discoverInfo.setLongitude(location.getLongitude());
                discoverInfo.setLatitude(location.getLatitude());
                discoverInfo.setCity(location.getCity());
                
                discoverInfo.setDistrict(mSelectedDistrict);
                discoverInfo.setRegion(mSelectedRegion);
                if (mCurrentData != null) {
					discoverInfo.setCursor(mCurrentData.getCursor());
				}
                doRequest(discoverInfo,MESSAGE_LIST_CURSOR_DATA_READY);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only logs; no pending handler messages or requests are cancelled here.
        Logger.i(TAG, "#######onDestroy###########");
    }
    
    @Override
    public void onRefresh() {
        // Runs on a new thread each call, so the location wait never blocks the caller; doRequest
        // is called from this thread, and results reach the UI only through mHandler.
        new Thread(){

            @Override
            public void run() {
                // Checks for a location up to 50 times with 100 ms sleeps: found on the third
                // check means two sleeps, about 200 ms; never found means 50 sleeps, about 5 s.
                int tries = 0;
                while(tries < 50){
                    tries++;
                    if (MoLocationManager.get().getLocation() != null) {
                        break;
                    }
                    try {
                        Thread.sleep(100);//最多等待5s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The search type is read after the wait, so a mode change made during the wait
                // decides which request is built.
                if(mCurrentSearchType == SEARCH_TYPE.gps){
                    BDLocation location = MoLocationManager.get().getLocation();
                    if (location != null) {
                        MoDiscoveryDatingInputInfo filterDiscoverInfo = new MoDiscoveryDatingInputInfo();
                        
                        filterDiscoverInfo.setLongitude(location.getLongitude());
                        filterDiscoverInfo.setLatitude(location.getLatitude());
                        filterDiscoverInfo.setCity(location.getCity());
                        filterDiscoverInfo.setDistrict(location.getDistrict());
                        
                        doRequest(filterDiscoverInfo, MESSAGE_REFRESH_DATA_READY);
                        
                    }else {
                        // No location after the wait posts a toast and stops the spinner, leaving
                        // the list as it was.
                        mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
                    }
                }else if(mCurrentSearchType == SEARCH_TYPE.region){
                    BDLocation location = MoLocationManager.get().getLocation();
                    if (location != null) {
                        MoDiscoveryDatingInputInfo filterDiscoverInfo = new MoDiscoveryDatingInputInfo();
                        
                        filterDiscoverInfo.setLongitude(location.getLongitude());
                        filterDiscoverInfo.setLatitude(location.getLatitude());
                        filterDiscoverInfo.setCity(location.getCity());
                        // Region mode sends the district and region from the picker, not the
                        // device district.
                        filterDiscoverInfo.setDistrict(mSelectedDistrict);
                        filterDiscoverInfo.setRegion(mSelectedRegion);
                        
                        doRequest(filterDiscoverInfo, MESSAGE_REFRESH_DATA_READY);
                        
                    }else {
                        mHandler.sendEmptyMessage(MESSAGE_LOCATION_FAILED);
                    }
                }
            }
            
        }.start();
    }
    
}
