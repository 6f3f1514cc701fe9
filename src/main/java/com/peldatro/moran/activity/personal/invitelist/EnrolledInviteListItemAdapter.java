/*
 * Builds list rows for dating entries the user has applied to, filling the per-row hooks of
 * AbstractInviteListAdapter. Tapping the common-friends count sends MoGetSameContactsProcessor a
 * request with the current session id and the row's uid. mSameContactListener turns the reply into
 * nick and number maps and shows them in a dialog. The cancel area asks for confirmation first. It
 * then records an analytics event and sends MoRegretDatingProcessor a withdrawal of type "apply"
 * for the row's did and uid. mRegretApplyListener shows a toast when that succeeds.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.dating.regret.MoRegretDatingProcessor;
import com.peldatro.moran.processor.dating.regret.MoRegretInputInfo;
import com.peldatro.moran.processor.model.MoContactUserListOutputInfo;
import com.peldatro.moran.processor.model.MoContactUserModel;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;
import com.peldatro.moran.processor.userinfo.contact.MoGetSameContactsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for peldatro the user has enrolled in. The favourite logo is always hidden, the extra
 * text is always shown, and each row gets an enrolment status plus a cancel action.
 */
public class EnrolledInviteListItemAdapter extends AbstractInviteListAdapter {

    private static final String TAG = "EnrolledInviteListItemAdapter";

    public EnrolledInviteListItemAdapter(Activity context,
            List<MoDatingListOutputInfo.DataModel> listItem,
            ImageLoader imageLoader, ImageLoader businessImageLoader) {
        super(context, listItem, imageLoader, businessImageLoader);
    }

    @Override
    protected int getItemLayoutViewResID() {
        return R.layout.item_invitelist_enrolled;
    }

    @Override
    protected void showFavInfoIfNeeded(View view,
            final MoDatingListOutputInfo.DataModel item) {
        View ivFavLogo = view
                .findViewById(R.id.invitelist_iv_shoucang_big);
        // The favourite logo is removed with GONE, so it takes no space in the enrolled row.
        ivFavLogo.setVisibility(View.GONE);
    }

    @Override
    protected void showExtraInfoIfNeeded(View view,
            final MoDatingListOutputInfo.DataModel item) {
        TextView extraInfo = (TextView) view
                .findViewById(R.id.invitelist_tv_contryfolk);

        // Visibility is set explicitly before the text, so the extra line shows even if the layout
        // hides it by default.
        extraInfo.setVisibility(View.VISIBLE);
        extraInfo.setText(item.getExtra());
    }

    @Override
    protected void showCommonFriendInfoIfNeeded(View view, final MoDatingListOutputInfo.DataModel item) {
        TextView contactsInfo = (TextView) view
                .findViewById(R.id.invitelist_tv_commonfriends);
        // A count of zero or below hides the label with INVISIBLE, which keeps its space, and
        // returns before any click listener is attached.
        if (item.getContacts() <= 0) {
            contactsInfo.setVisibility(View.INVISIBLE);
            return;
        }
        contactsInfo.setVisibility(View.VISIBLE);
        // The count fills the dinner_list_common_friends format; for example, a count of 3 gives
        // that string formatted with 3.
        String contactsStr = mActivity.getResources()
                .getString(R.string.dinner_list_common_friends, item.getContacts());
        contactsInfo.setText(contactsStr);
        contactsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The session id is read when the user taps, not when the row is bound, so the
                // request uses the session that is current at tap time.
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                // 获取共同通讯录
                MoGetSameContactsProcessor processor = new MoGetSameContactsProcessor(
                        mActivity, mSameContactListener, sid,
                        item.getUid());
                processor.process();
			}
		});
    }

    @Override
    protected void showSpecialInfoIfNeeded(View view,
            final MoDatingListOutputInfo.DataModel item) {
        TextView tvEnrolledStatus = (TextView) view
                .findViewById(R.id.tv_enrolled_status);
        // The label is the fixed prefix plus the text from changeStatus2DisplayedStr, so an
        // unknown status shows the prefix alone.
        tvEnrolledStatus.setText("报名状态："
                + changeStatus2DisplayedStr(item.getApply_staus()));

        LinearLayout llEnrollManager = (LinearLayout) view
                .findViewById(R.id.ll_enroll_manage);
        llEnrollManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout llEnrollCancelr = (LinearLayout) view
                .findViewById(R.id.ll_cancel);
        llEnrollCancelr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a yes answer sends the withdrawal; a no answer does nothing.
                UIUtils.showYesNoDialog(mActivity, new UIUtils.IYesNoCallback() {
                    @Override
                    public void onClicked(boolean yesOrNo) {
                        if (yesOrNo) {
                            // 提交退报名
                            UmengUtil.addAnalyticsEvent(mActivity, 18);
                            String sid = AuthManager.get().getAuthInfo().getSessionId();

                            MoRegretInputInfo info = new MoRegretInputInfo();
                            // The type "apply" together with the row's did and uid tells
                            // MoRegretDatingProcessor which application to withdraw.
                            info.setType("apply");
                            info.setDid(item.getDid());
                            info.setUid(item.getUid());
                            MoRegretDatingProcessor processor = new MoRegretDatingProcessor(
                                    mActivity.getApplicationContext(),
                                    mRegretApplyListener,
                                    sid, info);
                            processor.process();
                        }
                    }
                }, "提示", "是否确定取消邀约");
            }
        });
    }

    /**
     * Result handler for the withdrawal. A failure is only logged, so the user sees no message,
     * and success here does not change the list data.
     */
    private IMoSimpleRequestListener mRegretApplyListener = new IMoSimpleRequestListener() {

        @Override
        public void onSuccess() {
            Logger.d(TAG, "onSuccess");
            // Posting to the UI thread lets the toast show even if the callback arrives on a
            // worker thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "取消报名成功", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage="
                    + errorMessage);
        }
    };

    /**
     * Turns the shared-contact reply into maps keyed "nick" and "number", which showOkayDialog
     * takes as its list. A null list shows no dialog, while an empty list still opens the dialog.
     */
    IMoSyncRequestListener<MoContactUserListOutputInfo> mSameContactListener = new IMoSyncRequestListener<MoContactUserListOutputInfo>() {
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
        }
    };

    private void showCommonContactDlg(List<Map<String, String>> nameList) {
        UIUtils.showOkayDialog(mActivity, null, "共同通讯录好友", nameList);
    }

    /**
     * Maps apply_staus to its label: 0 gives 等待接受 and 1 gives 已接受. Any other value gives an empty
     * string, so a status of 2 shows as just 报名状态：.
     */
    private String changeStatus2DisplayedStr(int statusNumb) {
        String statusStr = "";
        switch (statusNumb) {
            case 0:
                statusStr = "等待接受";
                break;
            case 1:
                statusStr = "已接受";
                break;
            default:
                break;
        }
        return statusStr;
    }
}
