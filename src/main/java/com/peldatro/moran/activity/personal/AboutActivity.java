/*
 * Shows the app name and version and offers a share button in the custom action bar. initActionBar
 * wires the custom bar view and the share listener, initUI finds the info text view, and onInit
 * fills it from the package manager. The share listener opens a system chooser for a plain-text
 * send intent.
 */
package com.peldatro.moran.activity.personal;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.Utility;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mShareApp;
    private PackageInfo mPackageInfo;
    private TextView mTextViewAppInfo;

    @Override
    protected void initActionBar() {
        // The single-argument setDisplayOptions replaces every flag. The later call with
        // DISPLAY_SHOW_CUSTOM therefore leaves only the custom view enabled.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // The custom view must be set before getCustomView so that barView refers to the inflated
        // about_actionbar layout.
        mActionBar.setCustomView(R.layout.about_actionbar);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View barView = mActionBar.getCustomView();
        setBarTitle(getTitleResID());
        View arraw = barView.findViewById(R.id.arrow);
        setBackView(arraw);
        mShareApp = (ImageView) findViewById(R.id.iv_share);
        // The share icon is looked up through the activity's findViewById, not through barView.
        mShareApp.setOnClickListener(onShareApp);
    }

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_about;
    }

    @Override
    protected int getTitleResID() {
        return R.string.personal_setting_about;
    }

    @Override
    protected void initUI() {
        super.initUI();
        mTextViewAppInfo = (TextView) findViewById(R.id.tv_app_info);

    }

    /**
     * Relies on initUI having assigned mTextViewAppInfo before this runs, since setText is called
     * on it directly.
     */
    @Override
    protected void onInit() {
        super.onInit();
        try {
            // Flag 0 requests the basic package info, which is enough for versionName. If the
            // lookup throws, the stack trace is printed and the info text stays unset.
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // With a versionName of 2.1 this shows the app name, two spaces, 版本, then 2.1.
            mTextViewAppInfo.setText(getResources().getString(R.string.app_name) + "  版本 " + mPackageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_check_update:
                Utility.checkUpdate(this);
                break;

            default:
                break;
        }
    }

    private View.OnClickListener onShareApp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ACTION_SEND with text/plain lets any app that accepts shared text receive the link
            // in EXTRA_TEXT. createChooser forces the picker to appear even if the user has a
            // default app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, "http://app.mi.com/detail/91674");
            intent.putExtra(Intent.EXTRA_TITLE, "我是标题");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "请选择"));
        }
    };


}
