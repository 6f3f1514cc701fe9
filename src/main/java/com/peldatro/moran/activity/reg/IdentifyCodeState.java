/*
 * Drives the registration step where the user enters a phone number, requests a verification code,
 * and types the code and a password. Text watchers on the phone, code and password fields cache
 * their values and decide whether the code button and the next-step button are enabled. onProcess
 * must run first, because it binds the views and attaches those listeners. Tapping the code button
 * sends a request through MoVerifyCodeProcessor and starts TimeCount, a worker thread that counts
 * the button label down and re-enables the button at the end. The next-step button reports the
 * step as finished, after which callers read the fields through the getters.
 */
package com.peldatro.moran.activity.reg;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.ProtocolActivity;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.vcode.MoVerifyCodeProcessor;

/**
 * 获取验证码步骤处理器
 */
public class IdentifyCodeState extends StatePresenter implements View.OnClickListener {
    private static final String TAG = "IdentifyCodeState";
    /**
     * Length passed to Utility.isValidWord for the code; together with the password bounds below
     * it decides whether the next-step button is enabled.
     */
    private static final int IDENTIFY_CODE_LENGTH = 4;
    /**
     * Upper bound passed to Utility.isValidWord for the password; with the minimum of 6 the
     * accepted range is 6 to 20.
     */
    private static final int MAX_PASSWORD_LENGTH = 20;
    private static final int MIN_PASSWORD_LENGTH = 6;

    private Button mButtonIdentifyCode;
    /**
     * Counts down 60000 ms in 1000 ms steps, so the button label shows whole seconds from about 60
     * down to 0.
     */
    private TimeCount mVerifyCounter = new TimeCount(60000, 1000);
    private EditText mEditPhoneNumber;
    private EditText mEditInputIdentifyCode;
    protected EditText mEditInputPassword;
    protected EditText mEditInputPromotionCode;
    protected Button mButtonNextStep;
    private String mPhoneNumber;
    private String mIdentifyCode;
    private String mPassword;
    private TextView mTextViewProtocol;

    /**
     * Enables the code button only for a number that Utility.isValidPhoneNumber accepts; invalid
     * input disables it and leaves the last valid cached number unchanged.
     */
    private TextWatcher mPhoneNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (Utility.isValidPhoneNumber(s.toString())) {
                // While a countdown runs, mCurrentMillis is positive, so typing cannot re-enable
                // the button early; before the first countdown it is 0, which allows enabling.
                mButtonIdentifyCode.setEnabled(mVerifyCounter.mCurrentMillis <= 0);
                mPhoneNumber = s.toString();
            } else {
                mButtonIdentifyCode.setEnabled(false);
            }
        }
    };

    /**
     * Caches the trimmed code and re-evaluates the next-step button on every edit.
     */
    private TextWatcher mIdentifyCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mIdentifyCode = s.toString().trim();
            checkNextButton();
        }
    };

    /**
     * Caches the trimmed password and re-evaluates the next-step button on every edit.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            mPassword = s.toString().trim();
            checkNextButton();
        }
    };

    /**
     * Records the layout and title resource ids for whoever hosts this step; the keys must be read
     * back exactly as spelled here, including "laytout_res_id".
     */
    public IdentifyCodeState(Activity context) {
        super(context);
        mParameter.putInt("laytout_res_id", R.layout.activity_register1);
        mParameter.putInt("string_res_id", R.string.register);
    }

    /**
     * Looks views up in the hosting activity, so its content must already be the registration
     * layout; a missing view causes a NullPointerException, which process() reports to the
     * listener as an error.
     */
    @Override
    protected void onProcess(Object... params) {
        mButtonIdentifyCode = (Button) findViewById(R.id.btn_identify_code);
        mEditPhoneNumber = (EditText) findViewById(R.id.edit_phone);
        mEditInputIdentifyCode = (EditText) findViewById(R.id.input_identify_code);
        mEditInputPassword = (EditText) findViewById(R.id.edit_password);
        mEditInputPromotionCode = (EditText) findViewById(R.id.edit_promotion);
        mButtonNextStep = (Button) findViewById(R.id.btn_next_step);
        mTextViewProtocol = (TextView) findViewById(R.id.tv_protocol);
        mButtonIdentifyCode.setOnClickListener(this);
        mButtonNextStep.setOnClickListener(this);
        mTextViewProtocol.setOnClickListener(this);
        mEditPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
        mEditInputIdentifyCode.addTextChangedListener(mIdentifyCodeWatcher);
        mEditInputPassword.addTextChangedListener(mPasswordWatcher);

        initProtocolTv();
    }

    /**
     * Fills the protocol string into the register-protocol format string wrapped in an anchor tag,
     * then renders the result with Html.fromHtml so the inserted part appears as a link.
     */
    private void initProtocolTv() {
        String protocol = mContext.getResources().getString(R.string.ext_info_protocol);
        String regProtocol = mContext.getResources().getString(
                R.string.ext_info_register_protocol,
                "<a href='http://www.baidu.com'>" + protocol + "</a>");
        TextView tvProtocol = (TextView) this.findViewById(R.id.tv_protocol);
        tvProtocol.setText(Html.fromHtml(regProtocol));
    }

    /**
     * 检查下一步按键是否可用
     */
    private void checkNextButton() {
        if ((mIdentifyCode == null) || (mPassword == null)) {
            mButtonNextStep.setEnabled(false);
            mButtonNextStep.setSelected(false);
        } else {
            if (!Utility.isValidWord(mIdentifyCode, IDENTIFY_CODE_LENGTH)) {
                mButtonNextStep.setEnabled(false);
                mButtonNextStep.setSelected(false);
            }
            else if (!Utility.isValidWord(mPassword, MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH)) {
                mButtonNextStep.setEnabled(false);
                mButtonNextStep.setSelected(false);
            } else {
                mButtonNextStep.setEnabled(true);
                mButtonNextStep.setSelected(true);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // A request is sent only when the phone field is non-empty, but the countdown is started
        // either way; TimeCount.start does nothing if the button is already disabled.
        if (mButtonIdentifyCode == view) {
            Editable ed = mEditPhoneNumber.getText();
            if (!TextUtils.isEmpty(ed)) {
                onRequestIdentifyCode(ed.toString());
            }
            mVerifyCounter.start();
        } else if (mButtonNextStep == view) {
            onNextButtonClicked();
        } else if (mTextViewProtocol == view) {
            Intent intent = new Intent(mContext, ProtocolActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Success is only logged, and failure shows the returned message to the user; the processor
     * receives the context from ConfigManager rather than the activity.
     */
    protected void onRequestIdentifyCode(final String phoneNumber) {
        IMoSimpleRequestListener listener = new IMoSimpleRequestListener() {

            @Override
            public void onSuccess() {
                Logger.d(TAG, "onSuccess");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Logger.d(TAG, "onFailed-errorCode=" + errorCode + "|errorMessage=" + errorMessage);
                Utility.makeText(mContext, errorMessage);
            }
        };

        MoVerifyCodeProcessor processor = new MoVerifyCodeProcessor(ConfigManager.get()
                .getContext(), listener, phoneNumber);
        processor.process();
    }

    /**
     * Setting the text fires the watchers, which refresh the cached code, password and phone
     * number; the explicit check then settles the next-step button. This must run after onProcess
     * has bound the fields.
     */
    public void fillData(String identifyCode, String password, String promotCode, String phoneNumber) {
        identifyCode = Utility.safeString(identifyCode);
        password = Utility.safeString(password);
        promotCode = Utility.safeString(promotCode);
        phoneNumber = Utility.safeString(phoneNumber);
        mEditInputIdentifyCode.setText(identifyCode);
        mEditInputPassword.setText(password);
        mEditPhoneNumber.setText(phoneNumber);
        mEditInputPromotionCode.setText(promotCode);
        checkNextButton();
    }

    /**
     * 获取验证码计时器
     */
    class TimeCount implements Runnable {
        /**
         * Start value that each countdown resets to.
         */
        private long mMaxMillis;
        /**
         * Written by the worker thread and read on the UI thread by the phone watcher and the tick
         * runnables, so it is volatile.
         */
        private volatile long mCurrentMillis;
        private long mInterval;

        public TimeCount(long millisInFuture, long countDownInterval) {
            mMaxMillis = millisInFuture;
            mInterval = countDownInterval;
        }

        /**
         * The check on the enabled state stops repeated taps from starting a second counting
         * thread during a countdown.
         */
        public void start() {
            if (mButtonIdentifyCode.isEnabled()) {
                mCurrentMillis = mMaxMillis;
                mButtonIdentifyCode.setEnabled(false);
                mButtonIdentifyCode.getWidth();
                new Thread(this).start();
            }
        }

        @Override
        public void run() {
            // Each pass posts a label update, sleeps one interval and subtracts it, so 60000 /
            // 1000 gives 60 passes before onFinish. An interrupted sleep is printed and the pass
            // repeats without subtracting.
            while (mCurrentMillis > 0) {
                try {
                    onTick();
                    Thread.sleep(mInterval);
                    mCurrentMillis -= mInterval;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            onFinish();
        }

        private void onFinish() {
            // Views may only be touched on the main thread, so both the final reset and each tick
            // are posted through runOnUiThread.
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mButtonIdentifyCode.setText(R.string.identify_code);
                    mButtonIdentifyCode.setEnabled(true);
                }
            });
        }

        private void onTick() {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reads the remaining time when the runnable runs on the UI thread; for
                    // example, 59000 / 1000 shows "59秒".
                    mButtonIdentifyCode.setText(mCurrentMillis / mInterval + "秒");
                }
            });
        }
    }

    /**
     * Records analytics event 0, then tells the listener that this step is finished.
     */
    protected void onNextButtonClicked() {
        UmengUtil.addAnalyticsEvent(mContext, 0);
        finishState();
    }

    /**
     * Re-reads the field and refreshes the cached value; unlike the watcher, it does not trim.
     */
    public String getIdentifyCode() {
        Editable ed = mEditInputIdentifyCode.getText();
        mIdentifyCode = (ed != null) ? ed.toString() : null;
        return mIdentifyCode;
    }

    public String getPassword() {
        Editable ed = mEditInputPassword.getText();
        mPassword = (ed != null) ? ed.toString() : null;
        return mPassword;
    }

    /**
     * The promotion code is never cached, only read from the field.
     */
    public String getPromotionCode() {
        Editable ed = mEditInputPromotionCode.getText();
        return (ed != null) ? ed.toString() : null;
    }

    public String getPhoneNumber() {
        Editable ed = mEditPhoneNumber.getText();
        mPhoneNumber = (ed != null) ? ed.toString() : null;
        return mPhoneNumber;
    }

}
