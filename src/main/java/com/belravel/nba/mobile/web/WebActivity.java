/*
 * Shows a page in a WebView with JavaScript on. onCreate reads the URL, analytics strings and
 * title from the intent, then, after super.onCreate has run populateViews, loads the URL, adding
 * the cached access ticket as HEADER_TICKET when EXTRA_IS_SSO is true. GetGlueWebActivity,
 * NBAVideoWebActivity and RtmpWebActivity use it unchanged.
 */
package com.belravel.nba.mobile.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.fenbenor.cavaliers.R;

import java.util.Collections;

/**
 * A web page inside the app: loads the URL it is given (an SSO page with the user's ticket), under
 * the title it is given (without one, the screen's own); links open in the same page.
 */
public class WebActivity extends YinzMenuActivity {

	public static final String EXTRA_TITLE = "Web activity extra title";
	public static final String EXTRA_URL = "Web activity extra url";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "Web activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "Web activity extra analytics minor res";
	public static final String EXTRA_OVERVIEW_MODE = "Web Activity extra overview mode";
	public static final String EXTRA_WIDE_VIEWPORT = "Web Activity extra wide viewport";
	public static final String EXTRA_IS_SSO = "Web activity extra is sso";

	protected String url;
	protected WebView webView;

	private String analyticsMajorRes;
	private String analyticsMinorRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		url = i.getStringExtra(EXTRA_URL);
		analyticsMajorRes = i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
		analyticsMinorRes = i.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
		// Set before super.onCreate; without the extra the screen keeps its own title.
		if (i.getStringExtra(EXTRA_TITLE) != null)
			setTitle(i.getStringExtra(EXTRA_TITLE));

		// Must come before the loads below, because webView is only assigned in populateViews.
		super.onCreate(savedInstanceState);

		// An SSO page is asked for with the signed-in user's ticket.
		if (url != null && i.getBooleanExtra(EXTRA_IS_SSO, false))
			webView.loadUrl(url, Collections.singletonMap(BelravelAccountManager.HEADER_TICKET, BelravelAccountManager.getCachedAccessTicket()));
		else if (url != null)
			webView.loadUrl(url);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.web_activity);
		webView = findViewById(R.id.web_activity_webview);
		// A plain WebViewClient keeps followed links in this WebView.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Both viewport options are off unless their boolean extras are true.
		settings.setLoadWithOverviewMode(getIntent().getBooleanExtra(EXTRA_OVERVIEW_MODE, false));
		settings.setUseWideViewPort(getIntent().getBooleanExtra(EXTRA_WIDE_VIEWPORT, false));
	}

	@Override
	protected String getAnalyticsMajorString() {
		// Captured in onCreate, so these are null when the extras were absent.
		return analyticsMajorRes;
	}

	@Override
	protected String getAnalyticsMinorString() {
		return analyticsMinorRes;
	}
}
