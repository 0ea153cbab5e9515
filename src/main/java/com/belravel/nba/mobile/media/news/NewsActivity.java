package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * A news article, by the id it is given.
 */
public class NewsActivity extends YinzMenuActivity {

	public static final String EXTRA_ARTICLE_ID = "news article extra article id";
}
