/*
 * Lists the Item entries of a tickets config loaded from the URL in EXTRA_CONFIG_URL, each row
 * showing its Title and Description. A tapped entry opens its Url in WebActivity under its Title.
 */
package com.belravel.nba.mobile.tickets;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;

/**
 * The tickets screen: the entries (Item children: Title, Description, Url) of the tickets config at
 * the URL it is given. A row opens its page (Url) under its title.
 */
public class TicketsActivity extends ListLoadingActivity<Node> {

	public static final String EXTRA_CONFIG_URL = "Extra tickets config url";

	private ArrayList<Node> entries;

	@Override
	protected int getLoadingPath() {
		// No path resource is used; getLoadingUrl supplies the whole URL instead.
		return 0;
	}

	@Override
	protected String getLoadingUrl(int pathRes) {
		// Ignores pathRes; without the extra this returns null.
		return getIntent().getStringExtra(EXTRA_CONFIG_URL);
	}

	@Override
	protected void loadWithNode(Node node) {
		// Copies the Item children in document order; the adapter's positions index into this
		// list.
		entries = new ArrayList<Node>(node.getChildrenWithName("Item"));
	}

	@Override
	protected void populate() {
		listAdapter.setItems(entries);
	}

	@Override
	protected ArrayListAdapter<Node> getAdapter() {
		return new ArrayListAdapter<Node>(this, null) {
			@Override
			protected View getView(View convertView, Node entry, int position) {
				// A recycled row is reused and only its two texts are set again.
				if (convertView == null) convertView = inflate.inflate(android.R.layout.simple_list_item_2, null);
				format.formatTextView(convertView, android.R.id.text1, entry.getTextForChild("Title"));
				format.formatTextView(convertView, android.R.id.text2, entry.getTextForChild("Description"));
				return convertView;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both extras come from the same entry, so the page opens under that entry's title.
		Node entry = listAdapter.itemAtIndex(position);
		startActivity(new Intent(this, WebActivity.class).putExtra(WebActivity.EXTRA_URL, entry.getTextForChild("Url"))
				.putExtra(WebActivity.EXTRA_TITLE, entry.getTextForChild("Title")));
	}
}
