/*
 * Shows the user agreement page inside a WebView under a toolbar whose back button closes the
 * screen. onCreate builds everything at once: layout, toolbar, WebView settings, and then the page
 * load. The settings are applied before loadUrl, so they already hold for the first request.
 */
package com.dallatro.publisher.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.publisher.R;
import com.dallatro.publisher.activity.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boke_publish_activity_user_agreement);

        ImageView leftBtn = findViewById(R.id.ua_toolbar_btn_back);
        TextView title = findViewById(R.id.ua_toolbar_title);
        title.setText(R.string.title_user_agreement);
        // The toolbar button finishes the activity rather than stepping back through pages, so any
        // page reached through a link is dropped along with the screen.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.user_agreement_webview);
        // loadUrl followed by returning true keeps every followed link inside this WebView instead
        // of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, so an edited
        // agreement can keep showing the old text until the cache is cleared.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置可在大视野范围内上下左右拖动，并且可以任意比例缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webView.loadUrl("https://agreement.example/user_agreement.html");
    }
}
