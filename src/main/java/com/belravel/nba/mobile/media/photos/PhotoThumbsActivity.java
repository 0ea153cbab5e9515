package com.belravel.nba.mobile.media.photos;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The photos of a gallery (by type and id, or a date), under the gallery's name.
 */
public class PhotoThumbsActivity extends YinzMenuActivity {

	public static final String EXTRA_GALLERY_TYPE = "Photo thumbs activity extra gallery type";
	public static final String EXTRA_GALLERY_ID = "Photo thumbs activity extra gallery id";
	public static final String EXTRA_DATE = "Photo thumbs activity extra date";
	public static final String EXTRA_NAME = "Photo thumbs activity extra name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(EXTRA_NAME) != null)
			setTitle(getIntent().getStringExtra(EXTRA_NAME));
		super.onCreate(savedInstanceState);
	}
}
