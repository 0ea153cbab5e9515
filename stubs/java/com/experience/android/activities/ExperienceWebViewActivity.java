/*
 * Stand-in for the Experience SDK's web screen (the SDK is not served by the registry): a web page
 * that loads the URL it is given, under the title it is given.
 */
package com.experience.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExperienceWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(ExpActivityConfig.ACTIVITY_TITLE));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(ExpActivityConfig.URL_TO_LOAD));
    }
}
