/*
 * Binds each dating-list entry to a recycled row view for a ListView. It fills the shared fields
 * itself and leaves the layout and four optional sections to subclasses. getView reuses or
 * inflates the row from getItemLayoutViewResID, then runs createCommonInfoUI, then calls the
 * common-friend, extra, favourite and special hooks in that order. A subclass hook therefore sees
 * the common fields already set. The backing list is held by reference and replaced through
 * setData; the hosting activity calls notifyDataSetChanged after each swap. Tapping the portrait
 * opens the person's detail screen. Tapping the map image opens the business page, whose URLs come
 * from JSON in the item's detail field.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.create.BusinessdetailActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo.DataModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the row layout, which must contain every view id looked up in
 * createCommonInfoUI, since each lookup result is used without a null check.
 */
public abstract class AbstractInviteListAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected Activity mActivity;
    /**
     * Held by reference and may be null, which getCount treats as an empty list.
     */
    protected List<MoDatingListOutputInfo.DataModel> mListItem;
    protected ImageLoader mListImageLoader;
    protected ImageLoader mBusinessImageLoader;

    public AbstractInviteListAdapter(Activity context, List<MoDatingListOutputInfo.DataModel> listitem,
            ImageLoader imageloader, ImageLoader businessImageLoader) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        this.mListItem = listitem;
        this.mListImageLoader = imageloader;
        this.mBusinessImageLoader = businessImageLoader;
    }

    /**
     * Swaps the reference only; rows are not rebound until notifyDataSetChanged is called.
     */
    public void setData(List<MoDatingListOutputInfo.DataModel> data) {
        mListItem = data;
    }

    @Override
    public int getCount() {
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise position must lie inside the list, since get
        // throws for an out-of-range index.
        return mListItem == null || mListItem.size() == 0 ? null : mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    protected abstract int getItemLayoutViewResID();

    protected abstract void showFavInfoIfNeeded(View parentView, DataModel item);

    protected abstract void showSpecialInfoIfNeeded(View parentView, DataModel item);

    protected abstract void showExtraInfoIfNeeded(View parentView, DataModel item);

    protected abstract void showCommonFriendInfoIfNeeded(View parentView, DataModel item);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row of the same layout and is rebound rather than
        // inflated; inflating with a null parent leaves the root's layout params unapplied.
        if (convertView == null) {
            convertView = mInflater.inflate(getItemLayoutViewResID(), null);
        }

        final DataModel item = (DataModel) getItem(position);

        // Common fields are bound first, then the four hooks adjust subclass-specific parts of the
        // same row.
        createCommonInfoUI(convertView, item);
        showCommonFriendInfoIfNeeded(convertView, item);
        showExtraInfoIfNeeded(convertView, item);
        showFavInfoIfNeeded(convertView, item);
        showSpecialInfoIfNeeded(convertView, item);
        return convertView;
    }

    protected void createCommonInfoUI(View parentView, final MoDatingListOutputInfo.DataModel item) {
        ImageView iv = (ImageView) parentView.findViewById(R.id.iv_head_portrait);
        // The row's tag is set to the bound item, replacing the item from any earlier binding of a
        // recycled row.
        parentView.setTag(item);
        mListImageLoader.get(item.getImage(), iv);
        // The listener captures this binding's item and is replaced on every bind, so a recycled
        // row opens the uid of its current item.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPersonalDetail(item.getUid());
            }
        });

        TextView tv = (TextView) parentView.findViewById(R.id.invitelist_tv_nickname);
        tv.setText(item.getNickname());

        ImageView sex = (ImageView) parentView.findViewById(R.id.invitelist_iv_sex);
        // Sex code 0 shows the women icon; any other value shows the man icon.
        if (item.getSex() == 0) {
            sex.setImageResource(R.drawable.women);
        } else {
            sex.setImageResource(R.drawable.man);
        }

        TextView comment = (TextView) parentView.findViewById(R.id.invitelist_tv_ownercomment);
        // An empty or null signature falls back to the default signature string resource.
        if (TextUtils.isEmpty(item.getSignature())) {
            comment.setText(mActivity.getString(R.string.default_signature_info));
        } else {
            comment.setText(item.getSignature());
        }

        // Each of four fixed type strings is compared case-insensitively and maps to its own
        // label; an unmatched type leaves the text the row already held.
        TextView personType = (TextView) parentView.findViewById(R.id.invitelist_tv_person_type);
        if (item.getType().equalsIgnoreCase("相约午餐")) {
            personType.setText("我和朋友");
        }
        if (item.getType().equalsIgnoreCase("相约下午茶")) {
            personType.setText("我一个人");
        }
        if (item.getType().equalsIgnoreCase("相约晚餐")) {
            personType.setText("情侣一对");
        }
        if (item.getType().equalsIgnoreCase("相约周末")) {
            personType.setText("一家三口");
        }
        // Exactly one payment label shows: cost 0 picks the pingke view and any other cost the aa
        // view. Both views are set each time, so a recycled row drops the previous item's choice.
        if (item.getCost() == 0) {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_pingke).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_aa).setVisibility(View.GONE);
        } else {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_pingke).setVisibility(View.GONE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_pay_aa).setVisibility(View.VISIBLE);
        }
        // The same either-or rule applies to ladybro: 0 shows guimi, any other value shows
        // guimi_free.
        if (item.getLadybro() == 0) {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi_free).setVisibility(View.GONE);
        } else {
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi).setVisibility(View.GONE);
            parentView.findViewById(R.id.invitelist_tv_dinner_type_guimi_free).setVisibility(View.VISIBLE);
        }

        TextView distance = (TextView) parentView.findViewById(R.id.invitelist_tv_distance);
        distance.setText(item.getDistance());

        TextView addr = (TextView) parentView.findViewById(R.id.invitelist_tv_addr);
        addr.setText(item.getBusiness());

        TextView dubai = (TextView) parentView.findViewById(R.id.invitelist_tv_dubai);
        dubai.setText(item.getDesc());

        TextView expire = (TextView) parentView.findViewById(R.id.invitelist_tv_expire);
        // The expire value fills the format argument of the dinner_list_expire string resource.
        expire.setText(mActivity.getResources().getString(R.string.dinner_list_expire, item.getExpire()));

        ImageView ditu = (ImageView) parentView.findViewById(R.id.invitelist_iv_dinner_map);
        // The thumbnail URL is read from the detail JSON and is empty when that JSON is missing,
        // malformed or lacks the key.
        mBusinessImageLoader.get(getBusinessIconUrl(item), ditu);
        ditu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                
                Intent intent = new Intent(mActivity, BusinessdetailActivity.class);
                // The business page gets the detail JSON's url field under BUSINESSURL, or an
                // empty string when it can't be read.
                intent.putExtra("BUSINESSURL", getBusinessAddressUrl(item));
                mActivity.startActivity(intent);                
            }
        });

        TextView chakanBt = (TextView) parentView.findViewById(R.id.invitelist_bt_chakan);
        // Prefixing an empty string turns the count into text; an int passed straight to setText
        // would be taken as a string resource id.
        chakanBt.setText("" + item.getWatched());

        TextView shoucangBt = (TextView) parentView.findViewById(R.id.invitelist_bt_shoucang);
        shoucangBt.setText("" + item.getFollowed());
        TextView replyBt = (TextView) parentView.findViewById(R.id.invitelist_bt_huifu);
        replyBt.setText("" + item.getReplied());

    }

    /**
     * Parses the item's detail as a JSON object and returns its url field, so detail
     * {"url":"a","thumbnail":"b"} yields "a". An empty or null detail, malformed JSON or a missing
     * key (getString throws JSONException) each yield an empty string after printing the trace.
     */
    private String getBusinessAddressUrl(MoDatingListOutputInfo.DataModel item) {
        String url = "";
        if (!TextUtils.isEmpty(item.getDetail())) {
            try {
                JSONObject obj = new JSONObject(item.getDetail());
                url = obj.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Same parsing as getBusinessAddressUrl but reads thumbnail, so the example above yields "b";
     * the JSON is parsed anew on every call.
     */
    private String getBusinessIconUrl(MoDatingListOutputInfo.DataModel item) {
        String url = "";
        if (!TextUtils.isEmpty(item.getDetail())) {
            try {
                JSONObject obj = new JSONObject(item.getDetail());
                url = obj.getString("thumbnail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Opens PersonalDetailActivity with the user id as a long extra named uid.
     */
    protected void goToPersonalDetail(long userID) {
        Intent intent = new Intent(mActivity, PersonalDetailActivity.class);
        intent.putExtra("uid", userID);
        mActivity.startActivity(intent);
    }

    /**
     * Parses hotelWebsite as a URI and starts an ACTION_VIEW intent for it; startActivity throws
     * ActivityNotFoundException when no app handles that URI.
     */
    protected void goToHotelWebsite(final String hotelName, final String hotelWebsite) {
        Uri uri = Uri.parse(hotelWebsite);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }
}
