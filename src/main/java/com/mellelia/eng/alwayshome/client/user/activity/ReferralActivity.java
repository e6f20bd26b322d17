/*
 * Shows a JavaScript-enabled web view of the address that getUrl returns; subclasses change the
 * page by overriding getUrl.
 */
package com.mellelia.eng.alwayshome.client.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view of the page that the "url" extra names.
 */
public class ReferralActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    /**
     * Returns the url extra, which is null when the starting intent has none.
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
