package com.belravel.nba.mobile.media.photos;

import com.belravel.nba.mobile.media.MediaActivity;
import com.fenbenor.cavaliers.R;

/**
 * The photos of a gallery, read from the feed by the gallery's id (a gallery without an id, as the
 * INSTAGRAM entry's, by its type), under the gallery's name.
 */
public class PhotoThumbsActivity extends MediaActivity {

	public static final String EXTRA_GALLERY_TYPE = "Photo thumbs activity extra gallery type";
	public static final String EXTRA_GALLERY_ID = "Photo thumbs activity extra gallery id";
	public static final String EXTRA_NAME = "Photo thumbs activity extra name";

	@Override
	protected String getTitleExtra() {
		return EXTRA_NAME;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_GALLERY;
	}

	@Override
	protected String getLoadingId() {
		String id = getIntent().getStringExtra(EXTRA_GALLERY_ID);
		return id == null || id.isEmpty() ? getIntent().getStringExtra(EXTRA_GALLERY_TYPE) : id;
	}
}
