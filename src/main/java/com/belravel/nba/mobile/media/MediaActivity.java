package com.belravel.nba.mobile.media;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * A media feed (news, videos, photos) read from the feed URL it is given, under the title it is
 * given.
 */
public class MediaActivity extends YinzMenuActivity {

	public static final String EXTRA_FEED_URL = "Media Activity extra feed url";
	public static final String EXTRA_TITLE = "Media Activity screen title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(EXTRA_TITLE) != null)
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		super.onCreate(savedInstanceState);
	}
}
