/*
 * Tree node with a name, an invite count text and child regions.
 */
package com.peldatro.moran.activity.dinnerlist.region;

import java.util.ArrayList;

public class RegionListItem {
	public String mName;
	public ArrayList<RegionListItem> mChildRegions = new ArrayList<RegionListItem>();

	public String mInviteCount;
}
