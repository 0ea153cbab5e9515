/*
 * Renders a list of bracket rows as either heading rows or playoff game rows, choosing the layout
 * from each row's type. Game rows are filled with team names, seeds, scores and a label, and their
 * two logos and watch image are shown from the image cache when already cached or else hidden
 * while the cache is asked to fetch them. The handler and listener for those fetches come from
 * setCacheListener. The view type count and each row's view type both come from the row type enum,
 * and only game rows whose box score is not disabled are enabled.
 */
package com.belravel.nba.mobile.bracket.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;

import java.util.ArrayList;

/**
 * Adapter for the bracket list view.
 */
public class BracketListAdapter extends ArrayListAdapter<BracketRow> {

	/**
	 * Set only by setCacheListener and passed to every image fetch in getGameView; if
	 * setCacheListener was never called, null is passed instead.
	 */
	private ImageCache.ImageCacheListener imageListener;
	private Handler handler;

	public BracketListAdapter(Context context, ArrayList<BracketRow> items) {
		super(context, items);
	}

	/**
	 * Save the image loading objects for use by the UI elements
	 */
	public void setCacheListener(ImageCache.ImageCacheListener imageListener, Handler handler) {
		this.imageListener = imageListener;
		this.handler = handler;
	}
	
	@Override
	protected View getView(View convertView, BracketRow item, int position) {
		
		// Row types other than HEADER and GAME produce no view.
		switch (item.type) {
			case HEADER:
				return getHeaderView(convertView, item);

			case GAME:
				return getGameView(convertView, item);

			default:
				return null;
		}
	}
	
	/**
	 * Build a view with the details of a playoff game
	 */
	private View getGameView(View convertView, BracketRow bracketRow) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.bracket_game, null);
		}

        // Keeps the row on its view so code that holds only the view can reach the game it shows.
        convertView.setTag(bracketRow);

		// Label joins the game name and formatted time, e.g. "Game 3" and "8:00 PM" give "Game 3 -
		// 8:00 PM".
		format.formatTextView(convertView, R.id.bracket_game_label, bracketRow.game.name + " - " + bracketRow.game.time_formatted);

		format.formatTextView(convertView, R.id.bracket_game_away_name, bracketRow.game.away.name);
		format.formatTextView(convertView, R.id.bracket_game_away_rank, bracketRow.game.away.seed);
		format.formatTextView(convertView, R.id.bracket_game_away_score, bracketRow.game.away.score);

		format.formatTextView(convertView, R.id.bracket_game_home_name, bracketRow.game.home.name);
		format.formatTextView(convertView, R.id.bracket_game_home_rank, bracketRow.game.home.seed);
		format.formatTextView(convertView, R.id.bracket_game_home_score, bracketRow.game.home.score);

		if (ImageCache.containsImageForUrl(bracketRow.game.home.logo_url)) {
			format.formatImageView((ImageView) convertView.findViewById(R.id.bracket_game_home_logo),
					ImageCache.cachedImageForUrl(bracketRow.game.home.logo_url));
		} else {
			// INVISIBLE keeps the image's space so the row does not shift, and hides any image
			// left on a recycled view by an earlier row until the fetch for this URL completes.
			convertView.findViewById(R.id.bracket_game_home_logo).setVisibility(View.INVISIBLE);
			ImageCache.retreiveImage(handler, bracketRow.game.home.logo_url, imageListener,
					convertView.findViewById(R.id.bracket_game_home_logo));
		}
		
		if (ImageCache.containsImageForUrl(bracketRow.game.away.logo_url)) {
			format.formatImageView((ImageView) convertView.findViewById(R.id.bracket_game_away_logo),
					ImageCache.cachedImageForUrl(bracketRow.game.away.logo_url));
		} else {
			convertView.findViewById(R.id.bracket_game_away_logo).setVisibility(View.INVISIBLE);
			ImageCache.retreiveImage(handler, bracketRow.game.away.logo_url, imageListener,
					convertView.findViewById(R.id.bracket_game_away_logo));
		}

		if (ImageCache.containsImageForUrl(bracketRow.game.image_url)) {
			format.formatImageView((ImageView) convertView.findViewById(R.id.bracket_game_watch_image),
					ImageCache.cachedImageForUrl(bracketRow.game.image_url));
		} else {
			convertView.findViewById(R.id.bracket_game_watch_image).setVisibility(View.INVISIBLE);
			ImageCache.retreiveImage(handler, bracketRow.game.image_url, imageListener,
					convertView.findViewById(R.id.bracket_game_watch_image));
		}

		return convertView;
	}
	
	/**
	 * Build a list heading view
	 */
	private View getHeaderView(View convertView, BracketRow bracketRow) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.header_in_page, null);
		}

		format.formatTextView(convertView, R.id.header_in_page_text, bracketRow.heading);

		return convertView;
	}

	@Override
	public boolean isEnabled(BracketRow item) {
		// Headers and any other row type are never selectable; a game row is selectable unless its
		// box score is disabled.
		switch (item.type) {
			case GAME:
				return !item.game.disableBoxScore;
			default:
				return false;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// One view type per enum constant, so headers and games are recycled separately.
		return BracketRow.Type.values().length;
	}
	
	@Override
	public int getItemViewType(BracketRow bracketRow) {
		// An ordinal is always below values().length, keeping each view type inside the range set
		// by getViewTypeCount.
		return bracketRow.type.ordinal();
	}	
}
