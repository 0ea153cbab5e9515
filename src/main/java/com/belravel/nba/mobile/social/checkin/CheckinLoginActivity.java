package com.belravel.nba.mobile.social.checkin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sign-in page of a check-in service, in a web view. When the page sends the user on to
 * REDIRECT_URI, the authorization code it carries is returned, under the extra name given, and
 * the screen closes.
 */
public class CheckinLoginActivity extends Activity {

	static final String EXTRA_URL = "Checkin login activity extra url";
	static final String EXTRA_CODE_KEY = "Checkin login activity extra code key";
	static final String REDIRECT_URI = "cavaliers://checkin-authorized";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI))
					return false;
				Intent result = new Intent();
				result.putExtra(getIntent().getStringExtra(EXTRA_CODE_KEY), Uri.parse(url).getQueryParameter("code"));
				setResult(RESULT_OK, result);
				finish();
				return true;
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
