/*
 * Shows a fixed remote web page in a WebView that is built in code and added to the
 * advertisement_webview container. initUI configures and loads the page. The back key walks the
 * WebView's own history before it leaves the screen, and onDestroy tears the WebView down.
 */
package com.peldatro.moran.activity.dinnerlist.slider;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

public class GotoAdvertisement extends BaseActivity {

	private WebView mWebView;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.advertisement;
	}

	@Override
	protected int getTitleResID() {
		return R.string.advertisement;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// The WebView is created on the application context, not the activity, and is destroyed
		// explicitly in onDestroy.
		mWebView = new WebView(getApplicationContext());
		LinearLayout webContainer = (LinearLayout) this.findViewById(R.id.advertisement_webview);
		webContainer.addView(mWebView);
		// 取消滚动条
		this.mWebView.setVerticalScrollBarEnabled(false);
		// 打开js
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		// 不使用缓存
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Clearing history, form data and the cache, including its disk files, makes every visit
		// start from a fresh page state.
		this.mWebView.clearHistory();
		this.mWebView.clearFormData();
		this.mWebView.clearCache(true);
		// 打开页面
		mWebView.loadUrl("https://www.promo-site.example/mobile.html");
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void onInit() {
		super.onInit();
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes the back key so the activity stays open; back reaches the
		// activity only when the page has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { // 表示按返回键时的操作
			mWebView.goBack(); // 后退
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
