/*
 * Binds a list of Reply items to rows showing an avatar, nickname, sex marker, comment text and
 * time. Tapping an avatar opens the personal detail screen with that reply's uid. The list is held
 * by reference and can be swapped with setData, which does not notify the view, so the caller must
 * refresh it.
 */
package com.peldatro.moran.activity.dinnerlist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.CircleImageView;
import com.peldatro.moran.processor.model.Reply;

import java.util.List;

public class InviteeListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero rows, so getItem and getView are not reached.
     */
    private List<Reply> mListItem;
    private ImageLoader mListImageLoader;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public InviteeListAdapter(Activity activity, List<Reply> listData, ImageLoader listImageLoader) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mListItem = listData;
        mListImageLoader = listImageLoader;
    }

    public void setData(List<Reply> listItem) {
        mListItem = listItem;
    }

    @Override
    public int getCount() {
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled rows are reused as they are. Every view below is rebound on each call, so
            // no text or state from a previous reply is left behind.
            convertView = mInflater.inflate(R.layout.dinner_detail_list_item, null);
        }

        Reply reply = (Reply) getItem(position);

        // The row's tag holds the Reply currently bound to it.
        convertView.setTag(reply);

        CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.iv_head_portrait);
        mListImageLoader.get(reply.getImage(), imageView);
        // A new listener replaces the old one on each bind. It reads mListItem at click time, so
        // if setData swaps the list before a tap, the uid comes from the new list at the same
        // position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PersonalDetailActivity.class);
                intent.putExtra("uid", mListItem.get(position).getUid());
                mActivity.startActivity(intent);
            }
        });

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_invitee_name);
        tvName.setText(reply.getNickname());

        View tvSex = convertView.findViewById(R.id.tv_invitee_sex);
        // Sex value 1 enables the marker view; any other value, such as 0 or 2, disables it. The
        // enabled state is the only thing changed here.
        if (reply.getSex() == 1) {
            tvSex.setEnabled(true);
        } else {
            tvSex.setEnabled(false);
        }

        TextView tvComment = (TextView) convertView.findViewById(R.id.tv_invitee_comment);
        tvComment.setText(reply.getContent());

        TextView tvCommentDate = (TextView) convertView.findViewById(R.id.tv_invitee_comment_date);
        tvCommentDate.setText(reply.getCtime());

        return convertView;
    }

}
