/*
 * Shows the speed-test site in a web view made in code with JavaScript on; nothing loads until
 * reloadWeb is called.
 */
package com.mellelia.eng.alwayshome.client.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The speed test: fast.com in a web view, loaded each time the page is selected.
 */
public class SpeedFragment extends Fragment {
    private static final String SPEED_URL = "https://fast.com/";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    public void reloadWeb() {
        // Null before onCreateView, so an early call does nothing.
        if (mWebView != null) {
            mWebView.loadUrl(SPEED_URL);
        }
    }
}
