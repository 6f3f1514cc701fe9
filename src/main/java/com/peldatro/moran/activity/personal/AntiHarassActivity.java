/*
 * Anti-harassment settings screen with two on/off icons, each tied to a boolean preference key.
 * onInit draws each icon from its stored value, and a tap flips the value and redraws the icon.
 * onDestroy sends both values to the server as 0 or 1 flags through MoModifySettingProcessor, and
 * the result is only logged.
 */
package com.peldatro.moran.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.model.MoUserSettingModel;
import com.peldatro.moran.processor.userinfo.setting.MoModifySettingProcessor;

/**
 * 反骚扰设置activity
 *
 * @see BaseActivity
 */
public class AntiHarassActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AntiHarassActivity";

    private ImageView ivPrivateMessage;
    private ImageView ivReceiveInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_personal_anti_harass;
    }

    @Override
    protected int getTitleResID() {
        return R.string.personal_anti_harass_title;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // 获取开关组件id
        ivPrivateMessage = (ImageView) findViewById(R.id.iv_private_message_available);
        ivReceiveInvite = (ImageView) findViewById(R.id.iv_receive_invite);
        // 设置开关状态
        setOnOffState("PREFERENCE_KEY_BOOLEAN_PRIVATE_MESSAGE_PERMIT", ivPrivateMessage);
        setOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_PERMIT", ivReceiveInvite);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_private_message_available:
                // The key and the view id must belong to the same switch, because switchOnOffState
                // redraws whichever view the id names.
                switchOnOffState("PREFERENCE_KEY_BOOLEAN_PRIVATE_MESSAGE_PERMIT", v.getId());
                break;
            case R.id.iv_receive_invite:
                switchOnOffState("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_PERMIT", v.getId());
                break;
            default:
                break;
        }

    }

    /**
     * 切换开关状态
     *
     * @param preferenceKey 偏好键值
     * @param checkId       开关View的id
     */
    protected void switchOnOffState(String preferenceKey, int checkId) {
        // The view is looked up again by id, so the redraw goes to the view that was tapped.
        ImageView iv_switch = (ImageView) findViewById(checkId);

        // The value is read and then written back inverted. A key that was never stored reads
        // false, so the first tap stores true.
        setPreference(preferenceKey, !getPreference(preferenceKey, false));

        // Redrawn from the preference just written rather than from the old value, so the icon
        // matches what is stored.
        setOnOffState(preferenceKey, iv_switch);

    }

    /**
     * 设置开关默认状态（负责显示）
     *
     * @param key       偏好键值
     * @param imageView 图像View
     */
    protected void setOnOffState(String key, ImageView imageView) {

        // A missing key reads false and shows the off icon.
        if (getPreference(key, false))
            imageView.setImageResource(R.drawable.on);
        else
            imageView.setImageResource(R.drawable.off);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保存设置状态发送给服务器
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        MoUserSettingModel userSettingModel = new MoUserSettingModel();
        // A stored true for the receive-invite key sends refuse_inviting 1, and false sends 0. The
        // private-message key maps to refuse_stranger the same way.
        if (getPreference("PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_PERMIT", false))
            userSettingModel.setRefuse_inviting(1);
        else
            userSettingModel.setRefuse_inviting(0);
        if (getPreference("PREFERENCE_KEY_BOOLEAN_PRIVATE_MESSAGE_PERMIT", false))
            userSettingModel.setRefuse_stranger(1);
        else
            userSettingModel.setRefuse_stranger(0);
        // The destroyed activity itself is passed as the context, and results go to mListener.
        MoModifySettingProcessor processor = new MoModifySettingProcessor(this, mListener, sid, userSettingModel);
        processor.process();
    }

    /**
     * Both outcomes are only logged. The user sees nothing, and the local preferences are not
     * rolled back when the request fails.
     */
    private IMoSimpleRequestListener mListener = new IMoSimpleRequestListener() {

        @Override
        public void onSuccess() {
            Logger.d(TAG, "onSuccess...");
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed... errorCode = " + errorCode + ";errorMessage = " + errorMessage);
        }
    };

}
