/*
 * Builds three grids of selectable tags (interests, disposition, other) from string and colour
 * arrays, lets the user pick up to MAX_TAG_COUNT across all of them, and ends the state when next
 * is pressed. Each item gets a TagData that toggles itself in the shared mSelectedTag list on
 * click and then calls updateSelectionCount. That call shows the remaining allowance and enables
 * next once at least one tag is selected. getSelectedTag reads names in selection order. fillData
 * reselects tags by simulating clicks, so the grids must already have been built by onProcess.
 */
package com.peldatro.moran.activity.reg;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.UmengUtil;

import java.util.ArrayList;
import java.util.List;

public class FillExtInfoState extends StatePresenter {
    private static final String TAG = "FillExtInfoState";

    /**
     * Cap on selections across all three grids together, also shown in the header text.
     */
    private static final int MAX_TAG_COUNT = 5;

    /**
     * Shared by every TagData; entries are kept in click order, and the capacity given is only an
     * initial size.
     */
    private ArrayList<TagData> mSelectedTag = new ArrayList<>(MAX_TAG_COUNT);

    /**
     * Binds one inflated grid item to its name and colour, and toggles its own selection in the
     * shared list.
     */
    class TagData implements View.OnClickListener{
        private ViewGroup mItem;
        private ImageView mCheckView;
        private TextView mTextView;
        private boolean mChecked;
        private String mItemName;
        private int mColorResID;
        private ArrayList<TagData> mSelectedTag;

        TagData(ArrayList<TagData> mContainer, ViewGroup item, TextView tv, ImageView check) {
            mSelectedTag = mContainer;
            mItem = item;
            mTextView = tv;
            mCheckView = check;
            // Both the item and its text view route clicks here, so tapping either toggles the
            // tag.
            mItem.setOnClickListener(this);
            mTextView.setOnClickListener(this);
        }

        public String getItemName() {
            return mItemName;
        }

        public int getColorID() {
            return mColorResID;
        }
        @Override
        public void onClick(View v) {
            // Flips first and reverts when the cap is reached: with 5 already selected, a sixth
            // click sets mChecked back to false and the check mark stays hidden.
            mChecked = !mChecked;
            if(mChecked){
                if(mSelectedTag.size() < MAX_TAG_COUNT) {
                    mSelectedTag.add(this);
                    mCheckView.setVisibility(mChecked? View.VISIBLE : View.INVISIBLE);
                } else {
                    // limit reached: the tag stays unselected
                    mChecked = false;
                }
            } else {
                // The check mark is hidden only when this tag was actually in the list.
                if(mSelectedTag.remove(this)) {
                    mCheckView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
                    Logger.d(TAG, "mSelectedTag.size=" + mSelectedTag.size());
                }
            }

            // Runs after every click, including a rejected one, so the count and the next button
            // stay current.
            updateSelectionCount();
        }
    }

    public FillExtInfoState(Activity context) {
        super(context);
        mParameter.putInt("laytout_res_id", R.layout.activity_register3);
        mParameter.putInt("string_res_id", R.string.register);
    }

    @Override
    protected void onProcess(Object... args) {
        Logger.d(TAG, "start process.");
        // Clears any previous selection before the grids are built.
        mSelectedTag.clear();
        TextView tv = (TextView)findViewById(R.id.tv_personal_tag);
        // The allowance is inserted in red through HTML, showing 5 before anything is picked.
        String tag = mContext.getResources().getString(R.string.ext_info_personal_tag, "<font color='red'>" + MAX_TAG_COUNT + "</font>");
        tv.setText(Html.fromHtml(tag));

        String protocol = mContext.getResources().getString(R.string.ext_info_protocol);
        // The protocol label is wrapped in an HTML anchor and formatted into the registration
        // text.
        String regProtocol = mContext.getResources().getString(R.string.ext_info_register_protocol, "<a href='http://www.baidu.com'>" + protocol + "</a>");
        TextView tvProtocol = (TextView)findViewById(R.id.tv_protocol);
        tvProtocol.setText(Html.fromHtml(regProtocol));

        GridLayout gvInterest = (GridLayout)findViewById(R.id.gv_interest);
        GridLayout gvDisposition = (GridLayout)findViewById(R.id.gv_disposition);
        GridLayout gvOther =(GridLayout)findViewById(R.id.gv_other);

        initGridView(gvInterest, R.array.ext_info_interest, R.array.ext_info_interest_color);
        initGridView(gvDisposition, R.array.ext_info_disposition, R.array.ext_info_disposition_color);
        initGridView(gvOther, R.array.ext_info_other, R.array.ext_info_other_color);

        View viewNext =findViewById(R.id.btn_next_step);
        viewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UmengUtil.addAnalyticsEvent(mContext, 4);
                finishState();
            }
        });
    }

    private void updateSelectionCount() {
        TextView tv = (TextView)findViewById(R.id.tv_personal_tag);
        // Shows the remaining allowance, MAX_TAG_COUNT minus the selected count: 2 selected
        // displays 3. Next is enabled only while at least one tag is selected.
        String tag = mContext.getResources().getString(R.string.ext_info_personal_tag, "<font color='red'>" + (MAX_TAG_COUNT - mSelectedTag.size()) +  "</font>");
        tv.setText(Html.fromHtml(tag));
        View viewNext =findViewById(R.id.btn_next_step);
        viewNext.setEnabled(mSelectedTag.size()>0);
    }

    private void initGridView(GridLayout gridView, int arrayResID, int colorResID){
        // Lays out four items per row and inflates one item for each string in the array.
        gridView.setColumnCount(4);
        String[] array = mContext.getResources().getStringArray(arrayResID);
        if(array.length > 0) {
            TypedArray typedArray = mContext.getResources().obtainTypedArray(colorResID);
            LayoutInflater inflate = LayoutInflater.from(mContext);
            for(int i=0; i< array.length; i++){
                ViewGroup item = (ViewGroup)inflate.inflate(R.layout.checkable_item1_register3, null);
                ImageView check= (ImageView)item.findViewById(R.id.tv_info_item_checked);
                TextView tv = (TextView)item.findViewById(R.id.tv_info_item_name);
                // The colour comes from the same index in the colour array, falling back to
                // fav_color_1 when that entry is missing or not a resource.
                int resID = typedArray.getResourceId(i, R.drawable.fav_color_1);
                // The constructor attaches the click listeners; the name and colour are set on the
                // fields afterwards.
                TagData data = new TagData(mSelectedTag, item, tv, check);
                data.mItemName = array[i];
                data.mColorResID = resID;
                tv.setText(array[i]);
                tv.setBackgroundResource(resID);
                gridView.addView(item);
            }

            // The TypedArray is recycled once all items are built.
            typedArray.recycle();

        } else {
            // An empty array leaves the grid empty and is only logged.
            Logger.e(TAG, "initGridView: array.length == 0");
        }
    }

    public String [] getSelectedTag(){
        // Names are returned in the order the tags were selected.
        String [] tags = new String [mSelectedTag.size()];
        for(int i=0; i<tags.length; i++){
            TagData data = mSelectedTag.get(i);
            tags[i] = data.getItemName();
        }
        return tags;
    }

    /**
     * Null tags change nothing; otherwise all three grids are scanned.
     */
    public void fillData(List<String> tags){
        if(tags!=null){
            GridLayout gvInterest = (GridLayout)findViewById(R.id.gv_interest);
            GridLayout gvDisposition = (GridLayout)findViewById(R.id.gv_disposition);
            GridLayout gvOther =(GridLayout)findViewById(R.id.gv_other);
            updateGridLayout(gvInterest, tags);
            updateGridLayout(gvDisposition, tags);
            updateGridLayout(gvOther, tags);
        }
    }

	/**
	 * Compares each child's text with every tag and clicks on a match; the click toggles, so a
	 * match that is already selected becomes unselected, and the cap still applies.
	 */
	private void updateGridLayout(GridLayout gridView, List<String> tags) {
		for (int i = 0, j = gridView.getChildCount(); i < j; i++) {
			ViewGroup item = (ViewGroup) gridView.getChildAt(i);
			TextView tv = (TextView) item.findViewById(R.id.tv_info_item_name);
			for (String tag : tags) {
				if (tag.equals(tv.getText().toString())) {
					tv.performClick();
				}
			}
		}
	}

    /**
     * Only true changes anything: it relabels next as confirm, enables it and hides the protocol
     * text.
     */
    public void setConfirmButton(boolean bool){
        if(bool) {
            Button viewNext = (Button) findViewById(R.id.btn_next_step);
            viewNext.setText(R.string.confirm);
            viewNext.setEnabled(true);
            TextView tvProtocol = (TextView)findViewById(R.id.tv_protocol);
            tvProtocol.setVisibility(View.GONE);
        }
    }
}
