/*
 * Shows a merchant's detail page inside a WebView, loading the URL passed in the "BUSINESSURL"
 * intent extra. The WebView is created in code and added to a layout container. The back key steps
 * through the page history before leaving the screen, and the view is torn down when the activity
 * is destroyed.
 */
package com.peldatro.moran.activity.dinnerlist.create;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.peldatro.moran.R;
import com.peldatro.moran.base.ui.BaseActivity;

/**
 * 商家详情页：通过网页显示商家详情 
 *
 */
public class BusinessdetailActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getLayoutViewResID() {
        return R.layout.business_detail;
    }


    @Override
    protected int getTitleResID() {
        return R.string.business_detail_head;
    }

    @Override
    protected void initUI(){
        super.initUI();
        // The WebView is built from the application context and placed in the container, rather
        // than declared in the layout.
        mWebView = new WebView(getApplicationContext());
        LinearLayout webContainer = (LinearLayout)findViewById(R.id.business_detail_webview);
        webContainer.addView(mWebView);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("BUSINESSURL"); 
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            
            // Keeps every followed link inside this WebView instead of handing it to another app.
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
    
    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
               mWebView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches child views before destroy so the WebView is released after the activity ends.
        mWebView.removeAllViews();
        mWebView.destroy();
    }



}
