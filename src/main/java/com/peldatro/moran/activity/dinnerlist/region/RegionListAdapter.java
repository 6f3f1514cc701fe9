/*
 * Left-pane adapter showing one row per RegionListItem with its name and invite count. The row at
 * selectedPosition gets the region_item_selected color; all other rows get a transparent
 * background. Row views are cached in a ViewHolder kept in the view's tag. getItem returns the
 * position itself, not the item.
 */
package com.peldatro.moran.activity.dinnerlist.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatro.moran.R;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter {
	Context context;
	int last_item;
	LayoutInflater inflater;
	private ArrayList<RegionListItem> mRegionList;
	private boolean mHideCount;
	/**
	 * -1 means no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private int mSelectedColor;

	public RegionListAdapter(Context context, ArrayList<RegionListItem> data) {
		this.context = context;
		this.mRegionList = data;
		inflater = LayoutInflater.from(context);
		mSelectedColor = context.getResources().getColor(R.color.region_item_selected);
	}

	public void setHideCount(boolean hideCount) {
		mHideCount = hideCount;
	}

	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged.
	 */
	public void setData(ArrayList<RegionListItem> data) {
		mRegionList = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null; RegionActivity passes its initially empty mRegionList.
		return mRegionList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.dinnerlist_region_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) view.findViewById(R.id.region_list_region_name);
			viewHolder.inviteCount = (TextView) view.findViewById(R.id.region_list_invite_count);
			// The inflated root itself is the layout whose background marks selection, so it must
			// be a RelativeLayout.
			viewHolder.layout = (RelativeLayout) view;

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (selectedPosition == position) {
			viewHolder.layout.setBackgroundColor(mSelectedColor);
		} else {
			// Color 0 is transparent. Clearing it here removes a highlight left on a recycled row.
			viewHolder.layout.setBackgroundColor(0);
		}
		RegionListItem item = mRegionList.get(position);
		viewHolder.textView.setText(item.mName);
		viewHolder.inviteCount.setText(item.mInviteCount);
		if (mHideCount) {
			// INVISIBLE keeps the count's space, so names line up whether counts are shown or not.
			viewHolder.inviteCount.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.inviteCount.setVisibility(View.VISIBLE);
		}

		return view;
	}

	static public class ViewHolder {
		public TextView textView;
		public TextView inviteCount;
		public RelativeLayout layout;
	}

	/**
	 * Takes effect only after the list redraws; RegionActivity follows this with
	 * notifyDataSetInvalidated.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
