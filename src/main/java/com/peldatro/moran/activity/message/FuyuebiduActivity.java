/*
 * Shows a mostly static text page and colors in black each phrase from the black_bold_font array
 * that appears in the text views of two linear layouts. Both layouts are processed once in initUI.
 * The view with id tv_message_part_title and any non-text children are skipped, and onClick simply
 * closes the screen.
 */
package com.peldatro.moran.activity.message;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

public class FuyuebiduActivity extends BaseActivity {

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_fuyuebidu;
    }

    @Override
    protected int getTitleResID() {
        return R.string.fuyuebidu_title;
    }

    /**
     * Matches the signature used for layout onClick handlers; any such click finishes the
     * activity.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initUI() {
        super.initUI();
        updateLinearLayout(R.id.ll_summary);
        updateLinearLayout(R.id.ll_message_part);
    }

    private void updateLinearLayout(int linearLayoutID) {
        String[] blackArray = getResources().getStringArray(R.array.black_bold_font);
        LinearLayout linearPart = (LinearLayout) findViewById(linearLayoutID);
        // Only direct children are visited, so text views nested inside child groups are not
        // styled.
        int childCount = linearPart.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = linearPart.getChildAt(i);
            if (v.getId() != R.id.tv_message_part_title && v instanceof TextView) {
                TextView tv = (TextView) v;
                updateStyle(tv, blackArray);
            }
        }
    }

    private void updateStyle(TextView tv, String[] blackArray){
        String str = tv.getText().toString();
        for (int i = 0; i < blackArray.length; i++){
            // indexOf finds only the first occurrence of each phrase, so repeats stay plain.
            // Example: text "ab cd" and phrase "cd" give bstart 3 and bend 5.
            int bstart = str.indexOf(blackArray[i]);
            if (bstart != -1){
                int bend = bstart + blackArray[i].length();
                // The builder starts from the view's current text, so spans from earlier phrases
                // are kept; offsets taken from str stay valid because spans never change the
                // characters.
                SpannableStringBuilder style = new SpannableStringBuilder(tv.getText());
                style.setSpan(new ForegroundColorSpan(Color.BLACK), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(style);
            }
        }
    }
}
