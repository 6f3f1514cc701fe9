/*
 * Shows the agreement text under the agreement title by loading an HTML file bundled in the app's
 * assets into a WebView.
 */
package com.peldatro.moran.activity.personal;

import android.webkit.WebView;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

/**
 * 协议页面
 * 
 * @Description: 协议 页面显示协议的界面。
 */
public class ProtocolActivity extends BaseActivity {

	private  WebView mWebView;
	
	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_protocol;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_setting_agreement;
	}

	@Override
	protected void initUI(){
		super.initUI();
		mWebView = (WebView) findViewById(R.id.wv_protocol);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		// Uses mWebView, so initUI must have run before this method.
		mWebView.loadUrl("file:///android_asset/2015011306403760.html");
	}

}
