/*
 * Lets the user search for a business and return the chosen one as this screen's result. On start
 * it searches in the city of the current location. Picking an area in RegionActivity, or
 * submitting the action-bar search box, starts a new search. All searches go through one shared
 * MoFindBusinessProcessor, whose listener swaps in the returned list and refreshes the adapter.
 * Tapping a row packs the business fields and a district/region pair into an intent, sets it as
 * the result and finishes. It also opens CreateInviteActivity directly when the screen was not
 * started for a result.
 */
package com.peldatro.moran.activity.dinnerlist.create;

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

public class PickRestaurantActivity extends BaseActivity {

    private static final String TAG = "PickRestaurantActivity";

    /**
     * Request code for RegionActivity. onActivityResult checks only resultCode, so any RESULT_OK
     * reply is read as a region pick.
     */
    private static final int ACTION_CHOOSE_REGION = 301;

    /**
     * Package-private extra keys for reading the picked business back out of the result intent.
     */
    static final String KEY_RESTAURANT_NAME = "restaurant_name";
    static final String KEY_RESTAURANT_ICON = "restaurant_icon";
    static final String KEY_RESTAURANT_URL = "restaurant_url";
    static final String KEY_RESTAURANT_ADDRESS = "restaurant_address";
    static final String KEY_RESTAURANT_LATITUDE = "restaurant_latitude";
    static final String KEY_RESTAURANT_LONGITUDE = "restaurant_longitude";
    static final String KEY_RESTAURANT_CITY = "restaurant_city";
    /**
     * Set to 0 when the "more region" label opened RegionActivity and 1 when the meishi label did.
     * searchRestaurantByRegion uses it to choose the keyword and category.
     */
    private int choose_style = 0;

    private ListView mRestaurantList;

    private RestaurantListAdapter mListItemAdapter;
    private CommonListFooterControllor mFooterControllor;

    /**
     * Replaced as a whole on each successful search. The row-click handler indexes into this
     * field, so loadData must pass the new list to the adapter to keep positions in step.
     */
    private List<MoSingleBusinessModel> mBusinessList = new ArrayList<MoSingleBusinessModel>();

    private MoFindBusinessProcessor mFindBusinessProcessor;

    /**
     * The last district and region returned by RegionActivity. Both are null until the first pick
     * and may stay null if the reply lacks them.
     */
    private String mUserSelectedRegion;
    private String mUserSelectedDistrict;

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
        // The one-argument setDisplayOptions replaces the whole flag set, so the later call leaves
        // only the custom view enabled.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        mActionBar.setCustomView(R.layout.choose_restaurant_actionbar);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View barView = mActionBar.getCustomView();
        final EditText addrEdit = (EditText) barView.findViewById(R.id.input_search_addr);
        View searchBtn = barView.findViewById(R.id.btn_send_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String. Blank or whitespace-only input
                // starts no search.
                String addr = (addrEdit.getText() + "").trim();
                if (!TextUtils.isEmpty(addr)) {
                    searchRestaurantByAddressKeyword(addr);
                }
            }
        });
        View arraw = barView.findViewById(R.id.arrow);
        setBackView(arraw);
        // Gives the arrow initial focus instead of the search field.
        arraw.requestFocus();
    }

    @Override
    protected void onInit() {
        super.onInit();
        View chooseRestaurantRegion = this.findViewById(R.id.tv_more_region);
        chooseRestaurantRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionActivity.class);
                intent.putExtra("hide_count_view", true);
                startActivityForResult(intent, ACTION_CHOOSE_REGION);
                // Set right after launching RegionActivity, so the search built in
                // onActivityResult sees which label was tapped.
                choose_style = 0;
            }
        });
        View chooseMeishi = this.findViewById(R.id.tv_meishi);
        chooseMeishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionActivity.class);
                intent.putExtra("hide_count_view", true);
                startActivityForResult(intent, ACTION_CHOOSE_REGION);
                choose_style = 1;
            }
        });
        mRestaurantList = (ListView) this.findViewById(R.id.restaurant_list);
        mListItemAdapter = new RestaurantListAdapter(this, mBusinessList);
        mRestaurantList.setAdapter(mListItemAdapter);
        mRestaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads from the same list the adapter shows, so position maps to the tapped row.
                MoSingleBusinessModel item = mBusinessList.get(position);
                Intent intent = new Intent(PickRestaurantActivity.this, CreateInviteActivity.class);
                String itemDistrict = mUserSelectedDistrict;
                String itemRegion = mUserSelectedRegion;
                List<String> list = item.getRegions();
                // Derives district and region from the business's regions, falling back to the
                // user's pick. With none, region falls back to the district when empty. With one,
                // e.g. ["A"], both become "A". With more, e.g. ["A","B","C"], district is "A" and
                // region is "B". A null list keeps the user's values.
                if (list != null) {
                    switch (list.size()) {
                        case 0:
                            itemDistrict = mUserSelectedDistrict;
                            itemRegion = TextUtils.isEmpty(mUserSelectedRegion) ? itemDistrict
                                    : mUserSelectedRegion;
                            break;
                        case 1:
                            itemDistrict = itemRegion = list.get(0);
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
                // The result must be set before finish() so a caller using startActivityForResult
                // receives it.
                setResult(Activity.RESULT_OK, intent);
                finish();
                // getCallingActivity() is null when not started for a result; the same intent then
                // opens CreateInviteActivity directly.
                if (getCallingActivity() == null) startActivity(intent);
            }
        });

        // Initial search by location. It does nothing, not even a message, when no location is
        // known yet.
        searchRestaurantByLocation();
    }

    /**
     * Hands the current list to the adapter on the UI thread, redraws, and scrolls back to the
     * first row.
     */
    private void loadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListItemAdapter.setData(mBusinessList);
                mListItemAdapter.notifyDataSetChanged();
                mRestaurantList.setSelection(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mUserSelectedDistrict = data.getStringExtra("selected_district");
            mUserSelectedRegion = data.getStringExtra("selected_region");
            // The search runs before the label update; both read the fields just assigned.
            searchRestaurantByRegion(mUserSelectedDistrict, mUserSelectedRegion);
            updateBar();
        }
    }

    private void updateBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView chooseAddr = (TextView) findViewById(R.id.tv_dinner_region_label);
                // Shows the trimmed district, or the region when the trimmed district is empty.
                // For example, district " " and region "X" give "X". When both are empty the label
                // keeps its previous text.
                String text = mUserSelectedDistrict;
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                text = text.trim();
                if (!TextUtils.isEmpty(mUserSelectedRegion)) {
                    if (TextUtils.isEmpty(text))
                        text = mUserSelectedRegion;
                    text = text.trim();
                }

                if (!TextUtils.isEmpty(text)) {
                    chooseAddr.setText(text);
                }
            }
        });
    }


    private void searchRestaurantByLocation() {
        MoFindBusinessInputInfo info = new MoFindBusinessInputInfo();
        BDLocation bdLoc = MoLocationManager.get().getLocation();
        if (null != bdLoc) {
            String city = bdLoc.getCity();
            info.setCity(city);
            info.setCategory("采摘/农家乐");
            // The processor is created once with the shared listener and reused. setSearchInfo
            // replaces the query before each process() call.
            if (mFindBusinessProcessor == null) {
                mFindBusinessProcessor = new MoFindBusinessProcessor(this, mBusinessRequestListener,
                        info);
            }
            mFindBusinessProcessor.setSearchInfo(info);
            mFindBusinessProcessor.process();
        }
    }

    private void searchRestaurantByRegion(String district, String region) {
        MoFindBusinessInputInfo info = new MoFindBusinessInputInfo();
        info.setRegion(district);
        // Without a location the method shows an error toast and returns, dropping the query built
        // so far.
        if (MoLocationManager.get().getLocation() == null) {
            Utility.makeText(this, R.string.error_no_location_info);
            return;
        }
        info.setCity(MoLocationManager.get().getLocation().getCity());
        info.setKeyword(district);
        info.setCategory("景点");
        // Style 0 searches by district in the first category. Style 1 searches by region in the
        // second category.
        if (choose_style == 1) {
            info.setKeyword(region);
            info.setCategory("美食");
        }
        if (mFindBusinessProcessor == null) {
            mFindBusinessProcessor = new MoFindBusinessProcessor(this, mBusinessRequestListener,
                    info);
        }
        mFindBusinessProcessor.setSearchInfo(info);
        mFindBusinessProcessor.process();
    }

    private void searchRestaurantByAddressKeyword(String addr) {
        MoFindBusinessInputInfo info = new MoFindBusinessInputInfo();
        info.setKeyword(addr);
        if (MoLocationManager.get().getLocation() == null) {
            Utility.makeText(this, R.string.error_no_location_info);
            return;
        }
        info.setCity(MoLocationManager.get().getLocation().getCity());
        // A keyword search covers both categories at once, joined with a comma.
        info.setCategory("景点,美食");
        if (mFindBusinessProcessor == null) {
            mFindBusinessProcessor = new MoFindBusinessProcessor(this, mBusinessRequestListener,
                    info);
        }
        mFindBusinessProcessor.setSearchInfo(info);
        mFindBusinessProcessor.process();
    }

    private IMoSyncRequestListener<MoFindBusinessOutputInfo> mBusinessRequestListener = new IMoSyncRequestListener<MoFindBusinessOutputInfo>() {

        @Override
        public void onSuccess(MoFindBusinessOutputInfo data) {
            Logger.d(TAG, "fIndBusiness onSuccess-");
            // Replaces the list reference. The adapter keeps showing the old list until loadData's
            // runnable calls setData.
            mBusinessList = data.getBusinesses();
            loadData();
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            // A failure is only logged; the list and its rows keep the previous results.
            Logger.w(TAG, "fIndBusiness onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
        }
    };
}
