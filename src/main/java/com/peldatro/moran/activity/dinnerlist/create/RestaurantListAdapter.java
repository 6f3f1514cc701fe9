/*
 * Binds MoSingleBusinessModel items to list rows: name, review count filled into a price template,
 * address, and a photo fetched through ImageLoader. Each row's more-info view carries the business
 * URL as its tag, and one shared listener opens BusinessdetailActivity with it. The adapter holds
 * the list it is given and does not copy it.
 */
package com.peldatro.moran.activity.dinnerlist.create;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.processor.model.MoSingleBusinessModel;

import java.util.List;

public class RestaurantListAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<MoSingleBusinessModel> mListItem;
    private ImageLoader mBusinessImageLoader;
    /**
     * One listener for all rows. It reads the business URL from the clicked view's tag, set in
     * getView, and passes it as the "BUSINESSURL" extra.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, BusinessdetailActivity.class);
            intent.putExtra("BUSINESSURL", v.getTag().toString());
            mActivity.startActivity(intent);
        }
    };
    public RestaurantListAdapter(Activity activity, List<MoSingleBusinessModel> listItem) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        mListItem = listItem;
        // The cast requires the activity to be a FragmentActivity; any other Activity makes the
        // constructor throw ClassCastException.
        mBusinessImageLoader = new ImageLoader((FragmentActivity) mActivity,
                R.drawable.morenxican);
    }

    /**
     * Only swaps the reference. The caller must then call notifyDataSetChanged, as loadData does.
     */
    public void setData(List<MoSingleBusinessModel> listItem) {
        mListItem = listItem;
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they do not stay with an item across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when given one; otherwise it inflates a new row with no parent.
        if (view == null) {
            view = mInflater.inflate(R.layout.choose_restaurant_list_item, null);
        }
        MoSingleBusinessModel item = (MoSingleBusinessModel) getItem(position);
        view.setTag(item);
        TextView name = (TextView) view.findViewById(R.id.tv_resturant_name);
        name.setText(item.getName());

        TextView price = (TextView) view.findViewById(R.id.tv_resturant_price);
        // The review count, converted to a string, fills the price template.
        price.setText(String.format(mActivity.getString(R.string.dinner_price_template),
                String.valueOf(item.getReview_count())));
        price.setTag(item.getBusiness_url());

        TextView address = (TextView) view.findViewById(R.id.tv_restaurant_address);
        address.setText(item.getAddress());

        TextView moreinfo = (TextView) view.findViewById(R.id.tv_restaurant_address_moreinfo);
        // This tag is the URL the shared click listener reads.
        moreinfo.setTag(item.getBusiness_url());
        moreinfo.setOnClickListener(onClickListener);

        ImageView ditu = (ImageView) view.findViewById(R.id.choose_restaurant_image);
        // The photo is requested on every bind, including recycled rows, so each view is pointed
        // at its current item's photo.
        mBusinessImageLoader.get(item.getPhoto_url(), ditu);

        return view;
    }
}
