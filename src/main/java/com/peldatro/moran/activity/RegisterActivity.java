/*
 * Runs a three-step registration wizard (verification code, base profile, tags), where each step
 * is a StatePresenter that supplies its own layout and title. onInit reads the start action,
 * chains the steps, and starts either at the code step or, in "tag" mode, directly at the tag
 * step. When a step finishes, its input is copied into the shared mInfo and the wizard advances.
 * After the last step it either returns the tags as the result or submits the registration through
 * AuthManager. On success it starts the IM login service and finishes with result 101.
 */
package com.peldatro.moran.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.reg.FillBaseInfoState;
import com.peldatro.moran.activity.reg.FillExtInfoState;
import com.peldatro.moran.activity.reg.IStateListener;
import com.peldatro.moran.activity.reg.IdentifyCodeState;
import com.peldatro.moran.activity.reg.StatePresenter;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.login.MoRegisterInfo;

import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends BaseActivity {

    //请求action 码
    public static final int ACTION_CODE = 1001;
    // 启动activity的必要的变量：valkde的action值
    public static final String ACTION_KEY = "action";
    // 启动activity的必要的变量：valkde的action对应打标签
    public static final String ACTION_GET_TAG = "tag";
    // 当前页面的状态向胡界面返回的值
    public static final String KEY_LAYOUT_RES_ID = "laytout_res_id";
    /**
     * Bundle key in each state's parameters holding the title string resource, read by
     * getTitleResID.
     */
    public static final String KEY_STRING_RES_ID = "string_res_id";

    /**
     * Null when the intent has no extras or no "action" key; every comparison uses
     * ACTION_GET_TAG.equalsIgnoreCase, so null simply means normal registration mode.
     */
    private String mStartAction;

    /**
     * fillData and recoveryData pick a branch by reference equality against these fields, so the
     * steps must stay these exact instances.
     */
    private final StatePresenter IDENTIFY_CODE_STATE = new IdentifyCodeState(this);
    private final StatePresenter FILL_BASE_INFO_STATE = new FillBaseInfoState(this);
    private final StatePresenter FILL_EXT_INFO_STATE = new FillExtInfoState(this);

    private StatePresenter mCurrentState = IDENTIFY_CODE_STATE;
    /**
     * Holds every step's input across forward and back navigation, so revisiting a step can refill
     * its fields.
     */
    private AuthInfo mInfo = new AuthInfo();

    /**
     * 每一步填写信息结束的状态有每一步来回调
     */
    private IStateListener mRegisterStateController = new IStateListener() {
        @Override
        public void onFinish(StatePresenter state) {
            // Data is saved before the state changes, so the finished step's input is already in
            // mInfo (or in the result intent, in tag mode) when the wizard moves on.
            fillData(state);
            if (state.hasNextState()) {
                setCurrentState(state.getNextState());
            } else {
                // 如果是标签直接返回
                if (ACTION_GET_TAG.equalsIgnoreCase(mStartAction)) {
                    finish();
                } else {
                    startRegister();
                }
            }
        }

        @Override
        public void onError(StatePresenter state, CommonException error) {

        }

        @Override
        public void Progress(int prgress, String status) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up tv_protocol in the content view that is current once super.onCreate has
        // returned.
        initProtocolTv();
    }

    private void initProtocolTv() {
        String protocol = getResources().getString(R.string.ext_info_protocol);
        // The protocol name is wrapped in an anchor and substituted into the format string, so
        // Html.fromHtml renders that part as a link.
        String regProtocol = getResources().getString(R.string.ext_info_register_protocol, "<a href='http://www.baidu.com'>" + protocol + "</a>");
        TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);

        tvProtocol.setText(Html.fromHtml(regProtocol));
    }

    @Override
    protected int getLayoutViewResID() {
        // The layout id comes from the current state's parameter bundle; getInt yields 0 if the
        // key is absent.
        return mCurrentState.getParameter().getInt(KEY_LAYOUT_RES_ID);
    }

    @Override
    protected int getTitleResID() {
        return mCurrentState.getParameter().getInt(KEY_STRING_RES_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the step on screen, and super is not called.
        mCurrentState.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInit() {
        Bundle param = getIntent().getExtras();
        if (param != null) {
            mStartAction = param.containsKey(ACTION_KEY) ? param.getString(ACTION_KEY) : null;
        }
        // Links code to base info to ext info; onFinish walks this chain through
        // hasNextState/getNextState.
        IDENTIFY_CODE_STATE.setNextState(FILL_BASE_INFO_STATE);
        FILL_BASE_INFO_STATE.setNextState(FILL_EXT_INFO_STATE);
        if (ACTION_GET_TAG.equalsIgnoreCase(mStartAction)) {
            // Tag mode skips the first two steps and shows the confirm button on the tag step.
            setCurrentState(FILL_EXT_INFO_STATE);
            ((FillExtInfoState) FILL_EXT_INFO_STATE).setConfirmButton(true);
            setBarTitle("标签");

        } else {
            setCurrentState(IDENTIFY_CODE_STATE);

        }
    }

    @Override
    public void onBackPressed() {
        // In tag mode, back leaves at once, without saving the tag step's input.
        if (ACTION_GET_TAG.equalsIgnoreCase(mStartAction)) {
            finish();
        } else if (mCurrentState.hasPreviousState()) {
            // Saves the current step's input before going back, so coming forward again restores
            // it through recoveryData.
            fillData(mCurrentState);
            setCurrentState(mCurrentState.getPreviousState());
        } else {
            super.onBackPressed();
        }
    }

    private void setCurrentState(StatePresenter state) {
        mCurrentState = state;
        mCurrentState.setIStateListener(mRegisterStateController);
        // 获取布局相应的布局文件ID
        setContentView(getLayoutViewResID());
        initUI();
        // Every step has its own layout, so its back-to-login view is wired on each change.
        View backLogin = findViewById(R.id.tv_back_login);
        // Not every step layout contains tv_back_login, hence the null check.
        if(backLogin != null){
            backLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ACTION_GET_TAG.equalsIgnoreCase(mStartAction)){
                        setResult(RESULT_CANCELED);
                        finish();
                    }else{
                        // 100 lets the caller tell "back to login" apart from 101 (registration
                        // success); tag mode reports RESULT_CANCELED instead.
                        setResult(100);
                        finish();
                    }
                }
            });
        }
        // recoveryData runs after process, so values saved in mInfo are applied to the step last.
        mCurrentState.process();
        recoveryData(mCurrentState);
    }

    /**
     * Pushes saved values from mInfo into the step's views; on first entry these are whatever
     * AuthInfo and MoRegisterInfo hold by default.
     */
    private void recoveryData(StatePresenter state) {
        if (state == IDENTIFY_CODE_STATE) {
            IdentifyCodeState s = (IdentifyCodeState) state;
            s.fillData(mInfo.getIdentityCode(), mInfo.getPassword(), mInfo.getPromotionCode(), mInfo.getUserName());
        } else if (state == FILL_BASE_INFO_STATE) {
            FillBaseInfoState s = (FillBaseInfoState) state;
            MoRegisterInfo regData = mInfo.getRegInfo();
            s.fillData(regData.getNickname(), regData.getEducation(), regData.getCareer(), regData.getImage(),
                    regData.getSex());
        } else if (state == FILL_EXT_INFO_STATE) {
            FillExtInfoState s = (FillExtInfoState) state;
            MoRegisterInfo regData = mInfo.getRegInfo();
            List<String> tags = regData.getTags();
            s.fillData(tags);
        }
    }

    private void fillData(StatePresenter state) {
        if (state == IDENTIFY_CODE_STATE) {
            IdentifyCodeState s = (IdentifyCodeState) state;
            mInfo.setIdentityCode(s.getIdentifyCode());
            mInfo.setPassword(s.getPassword());
            mInfo.setPromotionCode(s.getPromotionCode());
            mInfo.setUserName(s.getPhoneNumber());
        } else if (state == FILL_BASE_INFO_STATE) {
            MoRegisterInfo regData = mInfo.getRegInfo();
            FillBaseInfoState s = (FillBaseInfoState) state;
            regData.setEducation(s.getEducation());
            regData.setCareer(s.getJob());
            regData.setNickname(s.getNickName());
            // The sex value is turned into a string by concatenation, so 1 becomes "1".
            regData.setSex("" + s.getSex());
            regData.setImage(s.getPhotoUrI());
        } else if (state == FILL_EXT_INFO_STATE) {
            FillExtInfoState extData = (FillExtInfoState) state;
            String[] tags = extData.getSelectedTag();

            // In tag mode the tags become the activity result instead of being stored in mInfo.
            if (ACTION_GET_TAG.equalsIgnoreCase(mStartAction)) {
                Intent data = new Intent();
                data.putExtra(ACTION_GET_TAG, tags);
                setResult(RESULT_OK, data);
            } else {
                MoRegisterInfo regData = mInfo.getRegInfo();
                // Arrays.asList gives a fixed-size list backed by the tags array.
                regData.setTags(Arrays.asList(tags));
            }
        }
    }


    private void startRegister() {
        // The dialog is hidden in both callbacks below.
        showProgressDialog("正在注册", "请稍后...",60*1000);
        MoRegisterInfo regData = mInfo.getRegInfo();
        // Step-one fields live on mInfo itself, so they are copied into the register payload here;
        // type is always "0".
        regData.setVerifycode(mInfo.getIdentityCode());
        regData.setPass(mInfo.getPassword());
        regData.setPhone(mInfo.getUserName());
        regData.setExtracode(mInfo.getPromotionCode());
        regData.setType("0");
        AuthManager.get().register(mInfo, new ILoginCallback() {
            @Override
            public void onProgress(int prgress, String status) {

            }

            @Override
            public void onSuccess() {
                // The callbacks may arrive off the UI thread, so dialog, toast and finish calls
                // are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The IM credentials are read from AuthManager's current auth info, not
                        // from mInfo.
                        loginIM();
                        hideProgressDialog();
                        Utility.makeText(getApplicationContext(), "注册成功");

                        notifyLoginSuccess();
                    }
                });
            }

            @Override
            public void onError(final CommonException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        Utility.makeText(getApplicationContext(), exception.toString());
                    }
                });
            }
        });
    }

    private void loginIM() {
        Intent intent = new Intent("com.peldatro.moran.im.action.login");
        // Setting the package restricts the action to a service inside this app.
        intent.setPackage(getPackageName());

        intent.putExtra("im_intent_extra_account", AuthManager.get().getAuthInfo()
                .getEMChatUserName());
        intent.putExtra("im_intent_extra_password", AuthManager.get().getAuthInfo()
                .getEMChatPassword());
        startService(intent);
    }

    private void notifyLoginSuccess(){
        // 101 tells the caller that registration succeeded.
        setResult(101);
        finish();
    }
}
