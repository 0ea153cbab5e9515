/*
 * Loads the barcode page from the URL in EXTRA_URL into a WebView, under the title from
 * EXTRA_TITLE when that is non-empty. The cached access ticket is added as the HEADER_TICKET
 * request header when one is cached.
 */
package com.belravel.nba.mobile.tickets.hub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.fenbenor.cavaliers.R;

import java.util.HashMap;

/**
 * The season ticket holder's barcode: the barcode page at the URL the link gives, asked for with
 * the signed-in account's ticket, so it shows that account's barcode.
 */
public class STHBarcodeActivity extends YinzMenuActivity {

    public static final String EXTRA_TITLE = "Ticket hub home activity title";
    public static final String EXTRA_URL = "Ticket hub home url";

    private String title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        title = i.getStringExtra(EXTRA_TITLE);
        super.onCreate(savedInstanceState);

        String url = i.getStringExtra(EXTRA_URL);
        if (url != null) {
            HashMap<String, String> headers = new HashMap<>();
            // An empty or missing ticket leaves the headers empty, so the page loads with no
            // ticket.
            if (!TextUtils.isEmpty(BelravelAccountManager.getCachedAccessTicket()))
                headers.put(BelravelAccountManager.HEADER_TICKET, BelravelAccountManager.getCachedAccessTicket());
            // webView is set in populateViews, so this load relies on super.onCreate having built
            // the views.
            webView.loadUrl(url, headers);
        }
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.web_activity);
        webView = findViewById(R.id.web_activity_webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        if (!TextUtils.isEmpty(title)) setTitle(title);
    }
}
