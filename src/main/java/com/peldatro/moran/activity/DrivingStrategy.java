/*
 * Screen that lists businesses from a find-business search and passes the tapped one on to
 * CreateInviteActivity. At start it searches the current city from the device location. Choosing a
 * district in RegionActivity runs the search again for that district, and choose_style decides its
 * category. The action-bar field runs a keyword search. All three searches share one
 * MoFindBusinessProcessor and one listener, whose onSuccess replaces mBusinessList and refreshes
 * the adapter on the UI thread.
 */
package com.peldatro.moran.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.CreateInviteActivity;
import com.peldatro.moran.activity.dinnerlist.create.RestaurantListAdapter;
import com.peldatro.moran.activity.dinnerlist.region.RegionActivity;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.CommonListFooterControllor;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dianping.findbusinesses.MoFindBusinessInputInfo;
import com.peldatro.moran.processor.dianping.findbusinesses.MoFindBusinessProcessor;
import com.peldatro.moran.processor.model.MoFindBusinessOutputInfo;
import com.peldatro.moran.processor.model.MoSingleBusinessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 地点选择Activity
 */
public class DrivingStrategy extends BaseActivity {

    /**
     * Extra keys for the CreateInviteActivity intent; they are package-private so other classes in
     * this package can read the same keys.
     */
    static final String KEY_RESTAURANT_NAME = "restaurant_name";

    static final String KEY_RESTAURANT_ICON = "restaurant_icon";

    static final String KEY_RESTAURANT_URL = "restaurant_url";

    static final String KEY_RESTAURANT_ADDRESS = "restaurant_address";

    static final String KEY_RESTAURANT_LATITUDE = "restaurant_latitude";

    static final String KEY_RESTAURANT_LONGITUDE = "restaurant_longitude";

    static final String KEY_RESTAURANT_CITY = "restaurant_city";

    /**
     * Request code for RegionActivity; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int ACTION_CHOOSE_REGION = 301;

    private static final String TAG = "PickRestaurantActivity";

    private ListView mRestaurantList;

    private RestaurantListAdapter mListItemAdapter;

    private String mUserSelectedRegion;
    
    /**
     * 0 when RegionActivity was opened from the region group, 1 when opened from the tv_meishi
     * view; searchRestaurantByRegion reads it to pick the category.
     */
    private int choose_style = 0;

    private String mUserSelectedDistrict;

    private MoFindBusinessProcessor mFindBusinessProcessor;

    /**
     * Replaced by each successful search; item clicks index into it, so it must match what the
     * adapter shows.
     */
    private List<MoSingleBusinessModel> mBusinessList = new ArrayList<MoSingleBusinessModel>();

    private CommonListFooterControllor mFooterControllor;

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_choose_restaurant;
    }

    @Override
    protected int getTitleResID() {
        return 0;
    }
    
    

    @Override
	protected void initActionBar() {
		// The second setDisplayOptions(int) call below replaces all of these flags, leaving only
		// DISPLAY_SHOW_CUSTOM set.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setCustomView(R.layout.choose_restaurant_actionbar);
		mActionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		View barView = mActionBar.getCustomView();
		final EditText addrEdit = (EditText)barView.findViewById(R.id.input_search_addr);
		View searchBtn = barView.findViewById(R.id.btn_send_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding "" turns the Editable into a String; blank input after trimming starts no
				// search.
				String addr = addrEdit.getText()+"";
				addr = addr.trim();
				if(!TextUtils.isEmpty(addr)){
					searchRestaurantByAddressKeyword(addr);
				}
			}
		});
		
		View arraw = barView.findViewById(R.id.arrow);
		setBackView(arraw);
		// Focus goes to the arrow view rather than to the search field.
		arraw.requestFocus();
		
	}

	@Override
    protected void onInit() {
		super.onInit();

        View chooseRestaurantRegion = findViewById(R.id.dinner_region_group);
        chooseRestaurantRegion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        RegionActivity.class);
                intent.putExtra("hide_count_view", true);
                startActivityForResult(intent, ACTION_CHOOSE_REGION);
                // Set after the launch call; it is still in place before onActivityResult reads
                // it.
                choose_style = 0;
            }
        });
        
        
        View chooseMeishi = findViewById(R.id.tv_meishi);
        chooseMeishi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        RegionActivity.class);
                intent.putExtra("hide_count_view", true);
                startActivityForResult(intent, ACTION_CHOOSE_REGION);
                // Read later in onActivityResult, so setting it after the launch call still takes
                // effect; the region entry sets it back to 0.
                choose_style = 1;
            }
        });

        // Site list
        mRestaurantList = (ListView) findViewById(R.id.restaurant_list);
        // The adapter starts on the empty initial list; because onSuccess assigns a new list
        // object, loadData() hands that list over with setData().
        mListItemAdapter = new RestaurantListAdapter(this, mBusinessList);
        mRestaurantList.setAdapter(mListItemAdapter);

        mRestaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 跳转到邀请发布页
                MoSingleBusinessModel item = mBusinessList.get(position);

                Intent intent = new Intent(DrivingStrategy.this,
                        CreateInviteActivity.class);
                String itemDistrict = mUserSelectedDistrict;
                String itemRegion = mUserSelectedRegion;
                List<String> list = item.getRegions();
                // Regions from the item win over the user's choice: null keeps the selection; 0
                // entries use the district, and the region falls back to it when empty; 1 entry
                // fills both; 2 or more, e.g. ["A","B","C"], give district A and region B.
                if (list != null) {
                    switch (list.size()) {
                    case 0:
                        itemDistrict = mUserSelectedDistrict;
                        if (TextUtils.isEmpty(mUserSelectedRegion)) {
                            itemRegion = itemDistrict;
                        } else {
                            itemRegion = mUserSelectedRegion;
                        }
                        break;
                    case 1:
                        itemRegion = itemDistrict = list.get(0);
                        break;
                    default:
                        itemDistrict = list.get(0);
                        itemRegion = list.get(1);
                        break;
                    }
                }

                intent.putExtra("selected_district", itemDistrict);
                intent.putExtra("selected_region", itemRegion);
                intent.putExtra(KEY_RESTAURANT_NAME, item.getName());
                intent.putExtra(KEY_RESTAURANT_ICON, item.getPhoto_url());
                intent.putExtra(KEY_RESTAURANT_URL, item.getBusiness_url());
                intent.putExtra(KEY_RESTAURANT_ADDRESS, item.getAddress());
                intent.putExtra(KEY_RESTAURANT_LATITUDE, item.getLatitude());
                intent.putExtra(KEY_RESTAURANT_LONGITUDE, item.getLongitude());
                intent.putExtra(KEY_RESTAURANT_CITY, item.getCity());

                // The same intent is stored as this activity's result and also used to open
                // CreateInviteActivity.
                setResult(Activity.RESULT_OK, intent);
                startActivity(intent);
            }

        });
        // The first list comes from the device location; if no location is known yet, the list
        // stays empty.
        searchRestaurantByLocation();
    }

    private void loadData() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the adapter is only touched there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mListItemAdapter.setData(mBusinessList);

                mListItemAdapter.notifyDataSetChanged();
                // Scrolls back to the top, so a new result set starts from its first item.
                mRestaurantList.setSelection(0);

            }

        });

    }

    /** 列表项目的数据加载监听 */
    private IMoSyncRequestListener<MoFindBusinessOutputInfo> mBusinessRequestListener = new IMoSyncRequestListener<MoFindBusinessOutputInfo>() {

        @Override
        public void onSuccess(MoFindBusinessOutputInfo output) {
            Logger.d(TAG, "fIndBusiness onSuccess-");
            // Replaces the list reference rather than filling the old list; the adapter only sees
            // it through loadData().
            mBusinessList = output.getBusinesses();

            loadData();
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            // Failures are only logged; the previous list stays on screen.
            Logger.w(TAG, "fIndBusiness onFailed-" + "errorCode=" + errorCode
                    + ";errorMessage=" + errorMessage);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is treated as a region choice, because only RegionActivity is started for
        // a result here.
        if (resultCode == Activity.RESULT_OK) {
            mUserSelectedDistrict = data.getStringExtra("selected_district");
            mUserSelectedRegion = data.getStringExtra("selected_region");
            searchRestaurantByRegion(mUserSelectedDistrict,
                    mUserSelectedRegion);
            updateBar();
        }
    }

    /**
     * The label shows the trimmed district, or the region when the district is empty; when both
     * are empty the label is left unchanged.
     */
    private void updateBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView chooseAddr = (TextView) findViewById(R.id.tv_dinner_region_label);
                String addr = mUserSelectedDistrict;
                if(TextUtils.isEmpty(addr)){
                    addr = "";
                }
                addr = addr.trim();
                if (!TextUtils.isEmpty(mUserSelectedRegion)) {
                	if(TextUtils.isEmpty(addr)){
                		addr = mUserSelectedRegion;
                	}
                    addr = addr.trim();
                }
                if(!TextUtils.isEmpty(addr)){
                	chooseAddr.setText(addr);
                }
            }

        });
    }

    /**
     * Without a location this search does nothing and shows no message, unlike the other two
     * searches.
     */
    private void searchRestaurantByLocation() {
        MoFindBusinessInputInfo inputInfo = new MoFindBusinessInputInfo();

        BDLocation location = MoLocationManager.get()
                .getLocation();
        if (location != null) {
            String city = location.getCity();
            inputInfo.setCity(city);
            inputInfo.setCategory("采摘/农家乐");

            // The processor is built once with the first input; every later search swaps in new
            // input with setSearchInfo() before process().
            if (mFindBusinessProcessor == null) {
                mFindBusinessProcessor = new MoFindBusinessProcessor(this,
                        mBusinessRequestListener, inputInfo);
            }
            mFindBusinessProcessor.setSearchInfo(inputInfo);
            mFindBusinessProcessor.process();
        }
    }

    private void searchRestaurantByRegion(String district, String region) {
        MoFindBusinessInputInfo inputInfo = new MoFindBusinessInputInfo();
        // The district is used both as the region filter and, below, as the keyword.
        inputInfo.setRegion(district);
        if (MoLocationManager.get().getLocation() == null) {
            Utility.makeText(this, R.string.error_no_location_info);
            return;
        }
        inputInfo.setCity(MoLocationManager.get().getLocation().getCity());
        inputInfo.setKeyword(district);
        inputInfo.setCategory("景点");
        // The entry that set choose_style to 1 swaps the default category for its own, keeping the
        // district keyword.
        if(choose_style==1){
        	inputInfo.setKeyword(district);
        	inputInfo.setCategory("美食");
        }
        if (mFindBusinessProcessor == null) {
            mFindBusinessProcessor = new MoFindBusinessProcessor(this,
                    mBusinessRequestListener, inputInfo);
        }
        mFindBusinessProcessor.setSearchInfo(inputInfo);
        mFindBusinessProcessor.process();
    }
    
    private void searchRestaurantByAddressKeyword(String keyword){
    	MoFindBusinessInputInfo inputInfo = new MoFindBusinessInputInfo();
    	inputInfo.setKeyword(keyword);
        if (MoLocationManager.get().getLocation() == null) {
            Utility.makeText(this, R.string.error_no_location_info);
            return;
        }
        inputInfo.setCity(MoLocationManager.get().getLocation().getCity());
        // The keyword search asks for both categories at once, given as one comma-separated
        // string.
        inputInfo.setCategory("景点,美食");

        if (mFindBusinessProcessor == null) {
            mFindBusinessProcessor = new MoFindBusinessProcessor(this,
                    mBusinessRequestListener, inputInfo);
        }
        mFindBusinessProcessor.setSearchInfo(inputInfo);
        mFindBusinessProcessor.process();
    	
    }
}
