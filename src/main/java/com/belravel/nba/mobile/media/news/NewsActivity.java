/*
 * Shows one news article: the base loading screen is given the article feed's path resource and
 * the id from the launching intent, loadWithNode keeps the node's Title, Date and Body child
 * texts, and populate writes them into the three text views, so it relies on loadWithNode having
 * run first.
 */
package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.fenbenor.cavaliers.R;

/**
 * A news article (title, date, text), read from the feed by the id it is given.
 */
public class NewsActivity extends LoadingActivity {

	/**
	 * Callers put the article id under this key; without it getLoadingId returns null.
	 */
	public static final String EXTRA_ARTICLE_ID = "news article extra article id";

	private String title;
	private String date;
	private String body;

	@Override
	protected void populateViews() {
		setContentView(R.layout.news_activity);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_NEWS_ARTICLE;
	}

	@Override
	protected String getLoadingId() {
		return getIntent().getStringExtra(EXTRA_ARTICLE_ID);
	}

	@Override
	protected void loadWithNode(Node node) {
		title = node.getTextForChild("Title");
		date = node.getTextForChild("Date");
		body = node.getTextForChild("Body");
	}

	@Override
	protected void populate() {
		format.formatTextView(this, R.id.news_activity_title, title);
		format.formatTextView(this, R.id.news_activity_date, date);
		format.formatTextView(this, R.id.news_activity_body, body);
	}
}
