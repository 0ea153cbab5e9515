package com.belravel.nba.mobile.media.video;

import com.belravel.nba.mobile.media.MediaActivity;
import com.fenbenor.cavaliers.R;

/**
 * The videos of a preset bucket (a tagged media list), read from the feed, under the title it is
 * given.
 */
public class FilterVideoActivity extends MediaActivity {

	public static final String EXTRA_PRESET_BUCKET = "filter video activity extra preset bucket";
	public static final String EXTRA_TITLE = "filter video activity extra title";

	@Override
	protected String getTitleExtra() {
		return EXTRA_TITLE;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_FILTER_VIDEO;
	}

	@Override
	protected String getLoadingId() {
		return getIntent().getStringExtra(EXTRA_PRESET_BUCKET);
	}
}
