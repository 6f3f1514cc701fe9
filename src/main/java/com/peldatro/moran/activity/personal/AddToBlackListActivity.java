/*
 * Report screen for one user, whose id comes from the intent. The user picks a reason in a radio
 * group and may toggle an on/off icon for blacklisting. The report button sends a report through
 * MoReportUserProcessor and then, if the toggle is on, a blacklist request through
 * MoAddBlackProcessor. Pressing back also sends the blacklist request. Both request listeners post
 * result codes to mHandler, which shows a toast and finishes the activity on either success.
 */
package com.peldatro.moran.activity.personal;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.RadioGroup;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.social.black.MoAddBlackProcessor;
import com.peldatro.moran.processor.social.report.MoReportUserInputInfo;
import com.peldatro.moran.processor.social.report.MoReportUserProcessor;

public class AddToBlackListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the target user's id, read as a long.
     */
    public static String EXTRA_KEY_USERID = "uid";

    private static final String TAG = "AddToBlackListActivity";

    private ImageView mImageViewAddToBlackList;

    /**
     * Starts false, so no blacklist request is sent unless setOnOffState has flipped it an odd
     * number of times.
     */
    private boolean mIsAddToBlackList;

    /**
     * Codes 101 and 102 carry blacklist results and 103 and 104 carry report results through
     * mHandler. For the failure codes, the server's error text is placed in obj.
     */
    public static final int HANDLER_MESSGE_UPLOAD_SUCC = 101;

    public static final int HANDLER_MESSGE_UPLOAD_FAILED = 102;

    public static final int HANDLER_MESSGE_UPLOAD_HARSS_SUCC = 103;

    public static final int HANDLER_MESSGE_UPLOAD_HARSS_FAILED = 104;

    private RadioGroup mRadioGroup;
    /**
     * Display text of the chosen reason, which is sent as the report reason. onInit sets it to the
     * harass string before any radio change.
     */
    private String mReportReason;
    private Button mReportBtn;

    /**
     * Falls back to 0 when the intent has no uid extra.
     */
    private long mUid = 0L;




    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_add_to_black;
    }

    @Override
    protected int getTitleResID() {
        return R.string.report_addto_black;
    }

    @Override
    protected void initUI() {
        super.initUI();
        mImageViewAddToBlackList = (ImageView) findViewById(R.id.iv_add_to_blackList);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_report_reason);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                selectReportReason(checkedId);
            }
        });
        mReportBtn = (Button) findViewById(R.id.btn_add_to_black_list);
        mReportBtn.setOnClickListener(this);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mUid = getIntent().getLongExtra(EXTRA_KEY_USERID, 0L);
        // The reason starts as the harass text, so a report sent without touching the radio group
        // carries that reason.
        mReportReason = getResources().getString(R.string.radio_button_harass);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_to_blackList:
                setOnOffState();
                break;

            case R.id.btn_add_to_black_list:
                Logger.d(TAG, "btn_add_to_black_list");
                String sid = AuthManager.get().getAuthInfo().getSessionId();
                MoReportUserInputInfo reportUserInputInfo = new MoReportUserInputInfo();
                reportUserInputInfo.setReason(mReportReason);
                reportUserInputInfo.setUid(mUid);
                // The report and the blacklist request are started back to back. Each listener
                // posts its own message, so whichever success reaches the handler first shows its
                // toast and calls finish.
                MoReportUserProcessor reportUserProcessor = new MoReportUserProcessor(getApplicationContext(), mReportListener, sid, reportUserInputInfo);
                reportUserProcessor.process();
                processAddToBlackListRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Does not touch the UI directly. It forwards each result to mHandler so that the toast and
     * finish run on the handler's thread.
     */
    private IMoSimpleRequestListener mReportListener = new IMoSimpleRequestListener() {

        @Override
        public void onSuccess() {
            Logger.d(TAG, "onSuccess");
            mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_HARSS_SUCC);

        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            Message message = mHandler.obtainMessage();
            message.obj = errorMessage;
            message.what = HANDLER_MESSGE_UPLOAD_HARSS_FAILED;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Each call inverts the flag and swaps the icon to match, so two taps return to the off state.
     */
    protected void setOnOffState() {
        mIsAddToBlackList = !mIsAddToBlackList;
        if (mIsAddToBlackList) {
            mImageViewAddToBlackList.setImageResource(R.drawable.on);
        } else {
            mImageViewAddToBlackList.setImageResource(R.drawable.off);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed, so the blacklist request is still sent while the
        // activity is finishing. The processor is given the application context.
        processAddToBlackListRequest();
    }

    /**
     * Does nothing when the toggle is off. The session id is read fresh from AuthManager on each
     * call.
     */
    private void processAddToBlackListRequest() {
        if (mIsAddToBlackList) {
            String sid = AuthManager.get().getAuthInfo().getSessionId();
            MoAddBlackProcessor processor = new MoAddBlackProcessor(getApplicationContext(), mAddBlackListener, sid, mUid);
            processor.process();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSGE_UPLOAD_SUCC:
                    Toast.makeText(AddToBlackListActivity.this, "拉黑成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case HANDLER_MESSGE_UPLOAD_FAILED:
                    // msg.obj holds the server error message. A null message is shown as the text
                    // null after 拉黑失败.
                    Toast.makeText(AddToBlackListActivity.this, "拉黑失败" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_MESSGE_UPLOAD_HARSS_SUCC:
                    Toast.makeText(AddToBlackListActivity.this, "举报成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case HANDLER_MESSGE_UPLOAD_HARSS_FAILED:
                    Toast.makeText(AddToBlackListActivity.this, "举报失败" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
            return false;
        }
    });

    private IMoSimpleRequestListener mAddBlackListener = new IMoSimpleRequestListener() {

        @Override
        public void onSuccess() {
            Logger.d(TAG, "AddBlack-onSuccess");
            mHandler.sendEmptyMessage(HANDLER_MESSGE_UPLOAD_SUCC);

        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            Logger.w(TAG, "AddBlack-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
            Message message = mHandler.obtainMessage();
            message.obj = errorMessage;
            message.what = HANDLER_MESSGE_UPLOAD_FAILED;
            mHandler.sendMessage(message);
        }
    };

    private void selectReportReason(int checkId) {
        // A checked id that matches none of the cases below leaves the default, the jiutuo reason.
        int reportReasonResId = R.string.radio_button_jiutuo;
        Logger.i(TAG, mRadioGroup.getCheckedRadioButtonId() + "");
        switch (checkId) {
            case R.id.radio_report_jiutuo:
                reportReasonResId = R.string.radio_button_jiutuo;
                break;
            case R.id.radio_report_personal_info:
                reportReasonResId = R.string.radio_button_personal_info;
                break;
            case R.id.radio_report_goal_not_proper:
                reportReasonResId = R.string.radio_button_goal_not_proper;
                break;
            case R.id.radio_report_harass:
                reportReasonResId = R.string.radio_button_harass;
                break;
            case R.id.radio_report_garbage:
                reportReasonResId = R.string.radio_button_garbage;
                break;
            case R.id.radio_report_salacity:
                reportReasonResId = R.string.radio_button_salacity;
                break;
        }
        // The resource text, not the id, is what gets stored and later sent as the reason.
        mReportReason = getResources().getString(reportReasonResId);
    }


}
