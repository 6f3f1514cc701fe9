/*
 * Every call reads through the shared list at mDistrictPosition, so counts and rows always reflect
 * that district's current children. The right-arrow view is hidden once on each inflated row.
 */
package com.peldatro.moran.activity.dinnerlist.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldatro.moran.R;

import java.util.ArrayList;

/**
 * Right-pane adapter listing the child regions of the district at mDistrictPosition in the shared list.
 */
public class SubAdapter extends BaseAdapter {
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * The same list object that RegionActivity and RegionListAdapter use; it is not copied.
	 */
	ArrayList<RegionListItem> mRegionList;
	// Index of the district whose regions are listed
	public int mDistrictPosition;
	private boolean mHideCount;

	public void setHideCount(boolean hideCount) {
		mHideCount = hideCount;
	}

	public SubAdapter(Context context, ArrayList<RegionListItem> regionList, int districtPosition) {
		this.context = context;
		this.mRegionList = regionList;
		// Fetches the inflater from the system service, the same service LayoutInflater.from
		// returns.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDistrictPosition = districtPosition;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.dinnerlist_region_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTvRegionName = (TextView) view.findViewById(R.id.region_list_region_name);
			viewHolder.mTvInviteCount = (TextView) view.findViewById(R.id.region_list_invite_count);
			View arrawRight = view.findViewById(R.id.region_list_invite_count_more);
			// Hidden only when the row is inflated. Rows recycled within this list already carry
			// the hidden arrow.
			arrawRight.setVisibility(View.INVISIBLE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		RegionListItem districtItem = mRegionList.get(mDistrictPosition);
		RegionListItem regionItem = districtItem.mChildRegions.get(position);

		// Concatenating with "" turns a null field into the text "null".
		viewHolder.mTvRegionName.setText(regionItem.mName + "");
		viewHolder.mTvInviteCount.setText(regionItem.mInviteCount + "");
		// Only hides the count, never shows it again. mHideCount is set once per adapter, so all
		// of its rows agree.
		if (mHideCount) {
			viewHolder.mTvInviteCount.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public int getCount() {
		// mDistrictPosition must be a valid index into mRegionList. The count is reread from the shared
		// list on every call.
		return mRegionList.get(mDistrictPosition).mChildRegions.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the child RegionListItem, unlike RegionListAdapter, which returns the position.
		return mRegionList.get(mDistrictPosition).mChildRegions.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	static public class ViewHolder {
		public TextView mTvRegionName;
		public TextView mTvInviteCount;
	}

}
