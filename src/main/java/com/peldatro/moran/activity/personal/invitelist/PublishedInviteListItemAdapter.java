/*
 * Adapter for the rows of the user's own published invitations, built on
 * AbstractInviteListAdapter. It supplies the row layout and overrides its hooks to hide the
 * favourite mark, the country text and the common-friends text, and to wire two row buttons. One
 * opens EnrollListActivity for the row's did. The other asks for confirmation and runs
 * MoCancelDatingProcessor. When the cancel succeeds, mCancelDatingListener removes that item from
 * mListItem on the UI thread and refreshes the list.
 */
package com.peldatro.moran.activity.personal.invitelist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.EnrollListActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.processor.IMoBindRequstListener;
import com.peldatro.moran.processor.dating.cancel.MoCancelDatingProcessor;
import com.peldatro.moran.processor.model.MoDatingListOutputInfo;

import java.util.List;

/**
 *发布的邀约表单适配器
 */
public class PublishedInviteListItemAdapter extends AbstractInviteListAdapter{
	
	private static final String TAG = "PublishedInviteListItemAdapter";
	
	public PublishedInviteListItemAdapter(Activity context, 
			List<MoDatingListOutputInfo.DataModel> listItem, 
			ImageLoader imageLoader, ImageLoader businessImageLoader) {
		super(context, listItem, imageLoader, businessImageLoader);
	}

	@Override
	protected int getItemLayoutViewResID() {
		return R.layout.item_invitelist_published;
	}

	@Override
	protected void showFavInfoIfNeeded(View view,
			MoDatingListOutputInfo.DataModel item) {
		//收藏标志不需要显示
		View ivShoucang = view.findViewById(R.id.invitelist_iv_shoucang_big);
		// GONE removes the mark from the layout entirely, while the two text views below use
		// INVISIBLE so they keep their space in the row.
		ivShoucang.setVisibility(View.GONE);
	}

	@Override
	protected void showExtraInfoIfNeeded(View view,
			MoDatingListOutputInfo.DataModel item) {
		// 国家民族信息不需要显示
		TextView tvCountryfolk = (TextView)view.findViewById(R.id.invitelist_tv_contryfolk);
		tvCountryfolk.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void showCommonFriendInfoIfNeeded(View view,
			MoDatingListOutputInfo.DataModel item) {
		//共同好友信息不需要显示
		TextView tvCommonFriends = (TextView)view.findViewById(R.id.invitelist_tv_commonfriends);
		tvCommonFriends.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void showSpecialInfoIfNeeded(View view,
			final MoDatingListOutputInfo.DataModel item) {
		// The listeners are set each time this hook runs for a row, replacing earlier ones, so a
		// reused row view acts on the item captured here.
		LinearLayout llEnrollManager = (LinearLayout) view.findViewById(R.id.ll_enroll_manage);
		llEnrollManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, EnrollListActivity.class);
				// EnrollListActivity reads the invitation id under the "EXTRA_DATE_ID" key.
				intent.putExtra("EXTRA_DATE_ID", item.getDid());
				mActivity.startActivity(intent);
			}
		});
		
		LinearLayout llEnrollCancelr = (LinearLayout) view.findViewById(R.id.ll_cancel);
		llEnrollCancelr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.showYesNoDialog(mActivity, new UIUtils.IYesNoCallback() {
					
					@Override
					public void onClicked(boolean yesOrNo) {
						// Only a "yes" answer sends the cancel request; "no" does nothing.
						if (yesOrNo) {
							UmengUtil.addAnalyticsEvent(mActivity, 17);
							String sid = AuthManager.get().getAuthInfo().getSessionId();
							
							// One listener instance serves every row, so the cancelled item is
							// attached through setParam and returned as the onSuccess argument.
							MoCancelDatingProcessor processor = new MoCancelDatingProcessor(mActivity.getApplicationContext(), mCancelDatingListener, sid, item.getDid());
							processor.setParam(item);
							processor.process();						
						}
					}
				}, "提示", "是否确定取消邀约");
			}
		});
	}
	
	private IMoBindRequstListener mCancelDatingListener = new IMoBindRequstListener() {
		
		@Override
		public void onSuccess(Object param) {
			Logger.d(TAG, "cancel-onSuccess");	
			// The param is the item given to setParam, cast back so the right row can be removed.
			final MoDatingListOutputInfo.DataModel item = (MoDatingListOutputInfo.DataModel) param;
			
			// Adapter data changes, their notifications and toasts must run on the UI thread, so
			// they are posted through runOnUiThread.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Removal goes through the item's equals on mListItem, and
					// notifyDataSetChanged redraws the rows without it.
					mListItem.remove(item);
					notifyDataSetChanged();
					Toast.makeText(mActivity, "取消邀约成功", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		@Override
		public void onFailed(int errorCode, String errorMessage) {
			// A failed cancel is only logged; the row stays and the user gets no message.
			Logger.w(TAG, "cancel-onFailed-" + errorCode + ";errorMessage=" + errorMessage);
		}
	};
	
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
}
