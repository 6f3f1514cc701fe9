/*
 * Binds dating items into dinner-list rows by filling the row hooks of the abstract invite-list
 * adapter, and wires two network actions per row. The favourite button sends a follow request for
 * that row's item. When it succeeds, the item's follow count is raised in the shared mListItem and
 * the list is redrawn on the UI thread. The common-friends label appears only when the item
 * reports shared contacts. Tapping it fetches those contacts, turns them into nick/number maps and
 * shows them in a dialog. mListItem and mActivity come from the base adapter.
 */
package com.peldatro.moran.activity.dinnerlist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.invitelist.AbstractInviteListAdapter;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.follow.MoFollowDatingProcessor;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DinnerListItemAdapter extends AbstractInviteListAdapter {

    private final String TAG = "DinnerListItemAdapter";
    private Context mContext;
    /**
     * Receives the row item back as param because showFavInfoIfNeeded attaches it with setParam.
     * The item can therefore be found in mListItem by indexOf.
     */
    private IMoBindRequstListener followListener = new IMoBindRequstListener() {

        @Override
        public void onSuccess(Object param) {
            Logger.d(TAG, "Follow-onSuccess");
            // The cast relies on the processor returning the same object passed to setParam. Any
            // other type would throw ClassCastException here.
            MoDatingListOutputInfo.DataModel model = (MoDatingListOutputInfo.DataModel) param;
            int index = mListItem.indexOf(model);
            // Bumps the follow counter by one, for example 4 becomes 5. Because the item is the
            // same object held in mListItem, the following set writes it back at its own position.
            model.setFollowed(model.getFollowed() + 1);
            mListItem.set(index, model);
            // The toast and notifyDataSetChanged touch views, so they are posted to the activity's
            // UI thread rather than run on the callback's thread.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                }
            });

        }

        // Failed follow requests leave the item and the list untouched and show nothing.
        @Override
        public void onFailed(int errorCode, String errorMessage) {

        }
    };

    /**
     * common friends 相关
     */
    IMoSyncRequestListener<MoContactUserListOutputInfo> mSameContactListener = new IMoSyncRequestListener<MoContactUserListOutputInfo>() {

        // Each contact becomes a map with "nick" from getDn and "number" from getPhone. Three
        // contacts yield three maps in server order.
        @Override
        public void onSuccess(MoContactUserListOutputInfo data) {

            List<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
            List<MoContactUserModel> list = data.getData();
            // A null data list shows no dialog. An empty list still shows the dialog with no
            // entries.
            if (null != list) {
                for (MoContactUserModel moContactUserModel : list) {
                    Map<String, String> nameMap = new HashMap<String, String>();
                    nameMap.put("nick", moContactUserModel.getDn());
                    nameMap.put("number", moContactUserModel.getPhone());
                    nameList.add(nameMap);
                }
                showCommonContactDlg(nameList);
            }
        }

        // Failures of the shared-contacts request are ignored, so a tap may produce no visible
        // result.
        @Override
        public void onFailed(int errorCode, String errorMessage) {
        }
    };

    /**
     * The activity is kept in mContext, which the follow processor receives, while the base class
     * also keeps it for mActivity.
     */
    public DinnerListItemAdapter(Activity context, List<MoDatingListOutputInfo.DataModel> listItem, ImageLoader imageLoader,
            ImageLoader businessImageLoader) {
        super(context, listItem, imageLoader, businessImageLoader);
        mContext = context;
    }

    @Override
    protected int getItemLayoutViewResID() {
        return R.layout.dinnerlist_list_item;
    }

    @Override
    protected void showFavInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        // A fresh listener is set on every bind so a recycled row always follows the item it
        // currently shows.
        View favButton = view.findViewById(R.id.invitelist_iv_shoucang_big);
        favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The session id is read at click time, so it reflects the login state when the
                // button is pressed.
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                MoFollowDatingProcessor followProcessor = new MoFollowDatingProcessor(mContext, followListener, sid,
                        item.getDid());
                // Attaching the item lets followListener find and update the right row when the
                // response arrives.
                followProcessor.setParam(item);
                followProcessor.process();
            }
        });
    }

    @Override
    protected void showExtraInfoIfNeeded(View view, MoDatingListOutputInfo.DataModel item) {
        // Shows the item's extra text in the country-folk label.
        TextView folk = (TextView) view.findViewById(R.id.invitelist_tv_contryfolk);
        folk.setText(item.getExtra());
    }

    @Override
    protected void showCommonFriendInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        // With getContacts of 3, the label shows the formatted common-friends string built with 3
        // and becomes tappable.
        TextView commonFriend = (TextView) view.findViewById(R.id.invitelist_tv_commonfriends);
        // 手机通讯录里面-是否有共同好友
        if (item.getContacts() > 0) {
            // Rows are recycled, so visibility is reset explicitly in both branches.
            commonFriend.setVisibility(View.VISIBLE);
            String commonFriendText = mActivity.getResources().getString(R.string.dinner_list_common_friends,
                    item.getContacts());
            commonFriend.setText(commonFriendText);
            commonFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String sid = AuthManager.get().getAuthInfo().getSessionId();
                    MoGetSameContactsProcessor processor = new MoGetSameContactsProcessor(mActivity,
                            mSameContactListener, sid, item.getUid());
                    processor.process();
                }
            });
        } else {
            // INVISIBLE keeps the label's space, so row layout stays the same whether or not
            // shared contacts exist.
            commonFriend.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing extra is shown for dinner-list rows.
     */
    @Override
    protected void showSpecialInfoIfNeeded(View view, MoDatingListOutputInfo.DataModel item) {

    }

    /**
     * Passes no button listener, so the dialog's button only dismisses it.
     */
    private void showCommonContactDlg(List<Map<String, String>> nameList) {
        UIUtils.showOkayDialog(mActivity, null, "共同通讯录好友", nameList);
    }

}
