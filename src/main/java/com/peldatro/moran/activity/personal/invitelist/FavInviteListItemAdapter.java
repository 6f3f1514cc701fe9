/*
 * Builds list rows for followed dating entries by filling the per-row hooks of
 * AbstractInviteListAdapter. The favourite logo is hidden, and the extra text is filled without
 * changing its visibility. A positive common-friends count becomes a tappable label. A tap sends
 * MoGetSameContactsProcessor a request, and mSameContactListener shows the returned contacts in a
 * dialog or a network error message on failure.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for followed peldatro. The favourite logo is always hidden and the row has no special
 * section.
 */
public class FavInviteListItemAdapter extends AbstractInviteListAdapter {

	
	public FavInviteListItemAdapter(Activity context, List<MoDatingListOutputInfo.DataModel> listItem, ImageLoader imageLoader,
			ImageLoader businessImageLoader) {
		super(context, listItem, imageLoader, businessImageLoader);
	}

	@Override
	protected int getItemLayoutViewResID() {
		return R.layout.item_invitelist_fav;
	}

	@Override
	protected void showFavInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
		View ivFavLogo = view.findViewById(R.id.invitelist_iv_shoucang_big);
		ivFavLogo.setVisibility(View.GONE);
	}

	@Override
	protected void showExtraInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
		TextView extraInfo = (TextView) view.findViewById(R.id.invitelist_tv_contryfolk);
		
		// Visibility is left as the layout sets it; only the text is filled.
		extraInfo.setText(item.getExtra());
	}

	@Override
	protected void showCommonFriendInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
		TextView contactsInfo = (TextView) view.findViewById(R.id.invitelist_tv_commonfriends);
		// Only a positive count shows the label and attaches the tap handler. Zero or less hides
		// it with INVISIBLE, which keeps its space.
		if (item.getContacts() > 0) {
			contactsInfo.setVisibility(View.VISIBLE);
			
			String contactsStr = mActivity.getResources()
					.getString(R.string.dinner_list_common_friends, item.getContacts());
			contactsInfo.setText(contactsStr);
			contactsInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            // The session id is read at tap time, so the request uses the session that is
		            // current then.
		            String sid = AuthManager.get().getAuthInfo().getSessionId();
		            // 获取共同通讯录
		            MoGetSameContactsProcessor processor = new MoGetSameContactsProcessor(
		                    mActivity, mSameContactListener, sid,
		                    item.getUid());
		            processor.process();
				}
			});
		} else {
			contactsInfo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Followed rows have no enrolment status or cancel action, so this hook leaves the row
	 * unchanged.
	 */
	@Override
	protected void showSpecialInfoIfNeeded(View view, MoDatingListOutputInfo.DataModel item) {
		//不需要，放空
	}
	
    /**
     * This uses the same nick and number mapping as the enrolled adapter. Here, though, a failed
     * request shows the net_error message to the user.
     */
    private IMoSyncRequestListener<MoContactUserListOutputInfo> mSameContactListener = new IMoSyncRequestListener<MoContactUserListOutputInfo>() {
        @Override
        public void onSuccess(MoContactUserListOutputInfo data) {
        	List<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
            List<MoContactUserModel> list = data.getData();
            if (list != null) {
                for (MoContactUserModel moContactUserModel : list) {
                    Map<String, String> nameMap = new HashMap<String, String>();
                    nameMap.put("nick", moContactUserModel.getDn());
                    nameMap.put("number", moContactUserModel.getPhone());
                    nameList.add(nameMap);
                }
                showCommonContactDlg(nameList);
            }
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Utility.makeText(mActivity, R.string.net_error);
        }
    };

    private void showCommonContactDlg(List<Map<String, String>> nameList) {
        UIUtils.showOkayDialog(mActivity, null, "共同通讯录好友", nameList);
    }
}
