/*
 * Flattens the favourite players and their media into one row list for a RecyclerView: each setter
 * replaces one input and rebuilds rows, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read rows by position to pick the edit, player or item layout and fill its
 * single text view. Row 0 is always the edit button, whose clicks go to editButtonListener.
 */
package com.belravel.nba.mobile.personalization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.personalization.data.FavoritePlayerMediaFilterData;
import com.belravel.nba.mobile.personalization.interfaces.FavoritePlayerMediaFeedEditButtonClickListener;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The favourite players' media feed: an edit button, then each player with the media items of his
 * that the filter lets through. The setters take effect on the next notify.
 */
public class FavoritePlayerMediaFeedAdapter extends RecyclerView.Adapter<FavoritePlayerMediaFeedAdapter.ViewHolder> {

    /**
     * View type codes that onCreateViewHolder maps to the three row layouts.
     */
    private static final int TYPE_EDIT = 0, TYPE_PLAYER = 1, TYPE_ITEM = 2;

    private FavoritePlayerMediaFeedEditButtonClickListener editButtonListener;
    private ArrayList<StatisticsPlayer> playerList = new ArrayList<StatisticsPlayer>();
    /**
     * Keyed by player id; a player with no entry gets a heading row but no item rows.
     */
    private HashMap<String, List<MediaItem>> mediaMap = new HashMap<String, List<MediaItem>>();
    /**
     * A null value, or a null or empty types list, lets every item through.
     */
    private FavoritePlayerMediaFilterData filterData;
    /** null (the edit button), players and media items, as shown. */
    private final List<Object> rows = new ArrayList<Object>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // Each of the three row layouts needs a TextView as its root, since the item view is
            // cast to it.
            text = (TextView) itemView;
        }
    }

    public FavoritePlayerMediaFeedAdapter() {
        // Builds the lone edit row so an adapter with no players still shows the button.
        buildRows();
    }

    public void setEditButtonListener(FavoritePlayerMediaFeedEditButtonClickListener editButtonListener) {
        this.editButtonListener = editButtonListener;
    }

    public void setPlayerList(ArrayList<StatisticsPlayer> playerList) {
        this.playerList = playerList;
        buildRows();
    }

    public void setMediaMap(HashMap<String, List<MediaItem>> mediaMap) {
        this.mediaMap = mediaMap;
        buildRows();
    }

    public void setFilterData(FavoritePlayerMediaFilterData filterData) {
        this.filterData = filterData;
        buildRows();
    }

    private void buildRows() {
        // Rebuilt from scratch each time; for example players A and B, with A having items of
        // types N and V and filter types [N], give rows null, A, A's N item, B.
        rows.clear();
        rows.add(null);
        for (StatisticsPlayer player : playerList) {
            rows.add(player);
            List<MediaItem> items = mediaMap.get(player.id);
            if (items == null) continue;
            for (MediaItem item : items) {
                if (filterData == null || filterData.types == null || filterData.types.isEmpty() || filterData.types.contains(item.type)) rows.add(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // A null row marks the edit button; any object that is not a player is taken as a media
        // item.
        return row == null ? TYPE_EDIT : row instanceof StatisticsPlayer ? TYPE_PLAYER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EDIT ? R.layout.favorite_player_media_feed_edit_row
                : viewType == TYPE_PLAYER ? R.layout.favorite_player_media_feed_player_row : R.layout.favorite_player_media_feed_item_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row == null) {
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            holder.text.setOnClickListener(v -> {
                if (editButtonListener != null) editButtonListener.onEditButtonClicked();
            });
        } else if (row instanceof StatisticsPlayer) {
            holder.text.setText(((StatisticsPlayer) row).lastName);
        } else {
            holder.text.setText(((MediaItem) row).title);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
