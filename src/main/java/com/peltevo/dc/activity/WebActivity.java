/*
 * Shows the address from the intent in a WebView, under a toolbar title that also comes from the
 * intent.
 */
package com.peltevo.dc.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevo.dc.R;

/**
 * 网页：显示 web_url，标题为 title（页面 3）
 */
public class WebActivity extends ExActivity {

    /**
     * Both default to empty, so a missing extra loads an empty address and shows no title.
     */
    private String url = "";
    private String title = "";

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_web;
    }

    @Override
    protected void initIntent() {
        if (getIntent() != null) {
            if (getIntent().getStringExtra("web_url") != null) url = getIntent().getStringExtra("web_url");
            if (getIntent().getStringExtra("title") != null) title = getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setToolbarTitle(title);
        WebView webView = findViewById(R.id.webView);
        // Without its own WebViewClient, a link tapped in the page would open outside the app
        // instead of in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
