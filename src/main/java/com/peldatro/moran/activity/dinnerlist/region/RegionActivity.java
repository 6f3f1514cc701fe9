/*
 * Two-pane place picker. The left pane lists the districts of the user's current city. The right
 * pane lists the neighborhoods of the selected district. Tapping a neighborhood returns its
 * district and region names and closes. District data comes from the static mDistrictList cache
 * or, if that is empty, from a region-list request. Success fills mRegionMap, then showRegions
 * builds the RegionListItem tree in mRegionList and, on the UI thread, hands it to the left
 * adapter and selects the first district. HIDE_COUNT_VIEW hides invite counts in both panes.
 */
package com.peldatro.moran.activity.dinnerlist.region;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dianping.regions.MoGetRegionListProcessor;
import com.peldatro.moran.processor.model.MoGetRegionListOutputInfo;
import com.peldatro.moran.processor.model.MoGetRegionListOutputInfo.MoCity;
import com.peldatro.moran.processor.model.MoGetRegionListOutputInfo.MoDistrict;
import com.peldatro.moran.processor.model.MoGetRegionListOutputInfo.MoRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionActivity extends BaseActivity {

	private static final String TAG = "RegionActivity";
	public static final String SELECTED_DISTRICT = "selected_district";

	public static final String SELECTED_REGION = "selected_region";

	public static final String HIDE_COUNT_VIEW = "hide_count_view";

	/**
	 * Static, so it outlives this screen: later launches in the same process reuse it without a
	 * request. It is assigned only in onSuccess and never cleared here.
	 */
	public static List<MoDistrict> mDistrictList;

	private ProgressBar mProgressBar;
	private ListView listView;
	private ListView subListView;

	/**
	 * Maps each district to its neighborhood list; showRegions reads it back while building
	 * mRegionList.
	 */
	private Map<MoDistrict, List<MoRegion>> mRegionMap = new HashMap<MoDistrict, List<MoRegion>>();

	private SubAdapter subAdapter;
	private RegionListAdapter districtAdapter;
	/**
	 * Shared by reference with both adapters, which index into it by position. It starts empty and
	 * is appended to once per load.
	 */
	private ArrayList<RegionListItem> mRegionList = new ArrayList<RegionListItem>();
	private boolean mHideCountView;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.dinnerlist_region_list;
	}

	@Override
	protected int getTitleResID() {
		return 0;
	}

	@Override
	protected void initActionBar() {
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setCustomView(R.layout.empty_actionbar);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Alpha 00 makes the action bar background fully transparent.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	}

	@Override
	protected void onInit() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(HIDE_COUNT_VIEW)) {
				// Defaults to false when the extra is absent.
				mHideCountView = intent.getBooleanExtra(HIDE_COUNT_VIEW, false);
			}
		}

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.list_left_region);
		subListView = (ListView) findViewById(R.id.list_right_region);

		View container = findViewById(R.id.dinner_region_header);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// Taps on the outer container or the header close the screen without setting a result, so
		// the caller sees RESULT_CANCELED.
		View v = findViewById(R.id.region_list_container);
		v.setOnClickListener(listener);
		container.setOnClickListener(listener);

		// The adapter starts on the empty mRegionList and is filled by showRegions.
		districtAdapter = new RegionListAdapter(getApplicationContext(), mRegionList);
		districtAdapter.setHideCount(mHideCountView);
		listView.setAdapter(districtAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectPosition(position);
			}
		});

		requestData();
	}

	private IMoSyncRequestListener<MoGetRegionListOutputInfo> mRegionListListener = new IMoSyncRequestListener<MoGetRegionListOutputInfo>() {

		@Override
		public void onSuccess(MoGetRegionListOutputInfo data) {
			Logger.d(TAG, "onSuccess...");
			// If the response carries no city, mDistrictList keeps any earlier value, and a
			// non-null list is shown again.
			MoCity cityInfo = data.getData();
			if (cityInfo != null) {
				mDistrictList = cityInfo.getDistricts();
			}

			if (mDistrictList != null) {
				for (MoDistrict district : mDistrictList) {
					mRegionMap.put(district, district.getNeighborhoods());
				}
				// Called on the callback's thread. showRegions builds the lists there and posts
				// only the view changes to the UI thread.
				showRegions();
			}
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			// The progress bar goes and a toast tells of the failure; the lists stay empty.
			Logger.w(TAG, "onFailed... errorCode = " + errorCode + ";errorMessage = " + errorMessage);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					Utility.makeText(getApplicationContext(), R.string.net_error);
				}
			});
		}
	};

	private void requestData() {
		// Stays empty when there is no location fix; the request is still sent with the empty
		// name.
		String cityName = "";
		BDLocation location = MoLocationManager.get().getLocation();
		if (location != null) {
			cityName = location.getCity();
		}
		String sid = AuthManager.get().getAuthInfo().getSessionId();
		int sex = AuthManager.get().getAuthInfo().getSex();
		// Reuse the district list cached from an earlier request
		if (mDistrictList != null && mDistrictList.size() != 0) {
			if (mDistrictList != null) {
				for (MoDistrict district : mDistrictList) {
					mRegionMap.put(district, district.getNeighborhoods());
				}
			}
			showRegions();
		} else {
			// The progress bar is shown only on the network path. It is hidden by showRegions or
			// onFailed.
			mProgressBar.setVisibility(View.VISIBLE);
			MoGetRegionListProcessor processor = new MoGetRegionListProcessor(this, mRegionListListener, cityName, sid,
					sex);
			processor.process();
		}
	}

	private void showRegions() {
		for (MoDistrict districtInfo : mDistrictList) {
			RegionListItem item = new RegionListItem();
			item.mName = districtInfo.getDistrict_name();
			item.mInviteCount = districtInfo.getDistrict_cnt();
			List<MoRegion> regions = mRegionMap.get(districtInfo);

			// Each neighborhood becomes a child RegionListItem of its district. For example, a
			// district with three neighborhoods yields one left row and three right rows.
			for (MoRegion regionInfo : regions) {
				RegionListItem subItem = new RegionListItem();
				subItem.mName = regionInfo.getRegion_name();
				subItem.mInviteCount = regionInfo.getRegion_cnt();
				item.mChildRegions.add(subItem);
			}
			mRegionList.add(item);
		}
		Logger.d(TAG, "mRegionList==" + mRegionList.size());

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				districtAdapter.setData(mRegionList);
				districtAdapter.notifyDataSetChanged();
				// Selecting index 0 fills the right pane right away. With no districts, the right
				// pane gets no adapter.
				if (mDistrictList.size() > 0) {
					selectPosition(0);
				}
			}
		});
	}

	/**
	 * districtPosition indexes mRegionList. Each selection builds a new SubAdapter and does not update the
	 * old one.
	 */
	private void selectPosition(final int districtPosition) {
		districtAdapter.setSelectedPosition(districtPosition);
		// Invalidating makes the left list redraw, so the highlight moves to the new row.
		districtAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(), mRegionList, districtPosition);
		subAdapter.setHideCount(mHideCountView);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// districtPosition is captured when the district is selected, and position indexes
				// that district's children. For example, district 2 and row 0 return
				// mRegionList[2]'s name and the name of its first child.
				RegionListItem districtItem = mRegionList.get(districtPosition);
				RegionListItem regionItem = districtItem.mChildRegions.get(position);

				Intent intent = new Intent();
				intent.putExtra(SELECTED_DISTRICT, districtItem.mName);
				intent.putExtra(SELECTED_REGION, regionItem.mName);
				setResult(RESULT_OK, intent);

				RegionActivity.this.finish();
			}
		});
	}
}
