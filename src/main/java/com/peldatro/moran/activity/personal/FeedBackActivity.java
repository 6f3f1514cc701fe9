/*
 * Collects a feedback text and a contact email and passes them to the Umeng feedback agent. A text
 * watcher on the content field keeps mContent and mInputValid in step and enables the send button
 * only while the content is non-empty. The send click checks mInputValid before sending, and
 * sending closes the screen.
 */
package com.peldatro.moran.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity {
    private EditText mEditTextFeedbackContent;
    private EditText mEditTextFeedbackEmail;

    private Button mSendButton;

    /**
     * Stays false until the content watcher first sees non-empty text, so a click before any
     * typing sends nothing.
     */
    private boolean mInputValid;

    private String mContent;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected int getTitleResID() {
        return R.string.personal_center_item_feedback;
    }

    @Override
    protected void onInit() {
        mEditTextFeedbackContent = (EditText) findViewById(R.id.tv_feedback_content);
        mEditTextFeedbackEmail = (EditText) findViewById(R.id.tv_feedback_email);

        mSendButton = (Button) findViewById(R.id.btn_send);

        mEditTextFeedbackContent.addTextChangedListener(mContentWatcher);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInputValid)
                    performSend();
            }
        });
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. The button's enabled and selected states
     * always follow the same check as mInputValid.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(mContent)) {
            mInputValid = false;
            mSendButton.setEnabled(false);
            mSendButton.setSelected(false);
        } else {
            mSendButton.setEnabled(true);
            mSendButton.setSelected(true);
            mInputValid = true;
        }
    }

    /**
     * Hands the content and the email to the Umeng feedback agent, then confirms and closes.
     */
    private void performSend() {
        // The email is read only here, at send time, because no watcher tracks that field. An
        // empty email is still stored under the "email" contact key.
        mEmail = mEditTextFeedbackEmail.getText().toString();
        FeedbackAgent agent = new FeedbackAgent(this);
        UserInfo userInfo = new UserInfo();
        Map<String, String> contact = new HashMap<String, String>();
        contact.put("email", mEmail);
        userInfo.setContact(contact);
        agent.setUserInfo(userInfo);
        agent.getDefaultConversation().addUserReply(mContent);
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Only afterTextChanged updates state; the other two callbacks are required by the interface
     * and do nothing.
     */
    private TextWatcher mContentWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            mContent = e.toString();
            checkInput();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
