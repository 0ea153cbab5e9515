package com.belravel.nba.mobile.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.data.MediaItem;
import com.belravel.nba.mobile.media.list.MediaItemAdapter;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/**
 * A media feed (news, videos, photos: its Item children) read from the feed URL it is given, under
 * the title it is given. Subclasses read a feed path of the base URL instead. A row opens its item:
 * a news article by its id, a video by its URL, anything else as the web page at its URL.
 */
public class MediaActivity extends ListLoadingActivity<MediaItem> {

	public static final String EXTRA_FEED_URL = "Media Activity extra feed url";
	public static final String EXTRA_TITLE = "Media Activity screen title";

	private ArrayList<MediaItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra(getTitleExtra());
		if (title != null)
			setTitle(title);
		super.onCreate(savedInstanceState);
	}

	/** The extra that holds the screen's title. */
	protected String getTitleExtra() {
		return EXTRA_TITLE;
	}

	@Override
	protected int getLoadingPath() {
		return 0;
	}

	@Override
	protected String getLoadingUrl(int pathRes) {
		String feedUrl = getIntent().getStringExtra(EXTRA_FEED_URL);
		return feedUrl != null ? feedUrl : super.getLoadingUrl(pathRes);
	}

	@Override
	protected void loadWithNode(Node node) {
		ArrayList<MediaItem> loaded = new ArrayList<MediaItem>();
		for (Node item : node.getChildrenWithName("Item"))
			loaded.add(new MediaItem(item));
		items = loaded;
	}

	@Override
	protected void populate() {
		listAdapter.setItems(items);
	}

	@Override
	protected ArrayListAdapter<MediaItem> getAdapter() {
		return new MediaItemAdapter(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MediaItem item = listAdapter.itemAtIndex(position);
		String link = item.type == MediaItem.Type.VIDEO ? "VOD?url=" + Uri.encode(item.url)
				: item.type == MediaItem.Type.NEWS && item.subtype == MediaItem.Subtype.NATIVE ? "NEWS?id=" + Uri.encode(item.id)
				: "WEBSITE?title=" + Uri.encode(item.title) + "&url=" + Uri.encode(item.url);
		YCUrlResolver.get().resolveUrl("yc://feature/" + link, this);
	}
}
