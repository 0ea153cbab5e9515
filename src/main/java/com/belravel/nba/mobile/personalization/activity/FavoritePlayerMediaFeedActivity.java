/*
 * Shows media for the user's favorite players. getLoadingUrlObservable and getClazz describe the
 * sorted roster for the inherited loading flow, and onDataAvailable receives that roster. It picks
 * out the players whose ids are in favoritePlayerIds, then starts one media request per favorite
 * and one request for filter JSON. Media responses are parsed on a worker thread and merged into a
 * per-player map on the UI thread. The adapter is attached to the RecyclerView only after the
 * filter data decodes. A bus refresh event re-reads the saved favorite ids and reloads, and the
 * edit button opens a roster dialog for changing favorites.
 */
package com.belravel.nba.mobile.personalization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbenor.cavaliers.R;
import com.google.gson.Gson;
import com.belravel.common.android.bus.events.CardRefreshEvent;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.model.Media;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.MediaSection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.recycler.fragment.RosterListDialogFragment;
import com.belravel.nba.mobile.personalization.FavoritePlayersSingleton;
import com.belravel.nba.mobile.personalization.adapter.FavoritePlayerMediaFeedAdapter;
import com.belravel.nba.mobile.personalization.data.FavoritePlayerMediaFilterData;
import com.belravel.nba.mobile.personalization.interfaces.FavoritePlayerMediaFeedEditButtonClickListener;
import com.belravel.nba.mobile.roster.data.SortRosterData;
import com.belravel.nba.mobile.roster.data.SortRosterSection;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.belravel.nba.mobile.util.config.Config;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements the edit-button listener so the adapter can call back into onEditButtonClicked.
 */
public class FavoritePlayerMediaFeedActivity extends RxLoadingActivity<SortRosterData> implements FavoritePlayerMediaFeedEditButtonClickListener {

    /**
     * Intent extra key for the optional title; buildIntent sets it and onCreate reads it.
     */
    public static final String EXTRA_TITLE = "FavoritePlayerMediaFeedActivity title";
    private static final String TAG = "FavoritePlayerMediaFeedActivity";

    private String title;
    private RecyclerView recyclerView;
    private FavoritePlayerMediaFeedAdapter adapter;
    /**
     * Favorites in roster order, rebuilt on each onDataAvailable and passed to both the adapter
     * and the edit dialog.
     */
    private ArrayList<StatisticsPlayer> favoritedPlayers;
    /**
     * Every player from every non-empty roster section; the edit dialog opens only when this is
     * non-empty.
     */
    private ArrayList<StatisticsPlayer> allPlayers;
    /**
     * Ids read from saved preferences. The list stays empty when canAddFavoritePlayer returns
     * false, so no roster player matches.
     */
    private ArrayList<String> favoritePlayerIds;
    /**
     * Maps a player id to that player's media items. It is replaced with a new map on each
     * onDataAvailable, and a player gets an entry only once its request returns at least one item.
     */
    private HashMap<String, List<MediaItem>> favoritePlayerMediaItemsMap;
    /**
     * Every media and filter request started here, kept so onDestroy can cancel them; tasks are
     * only ever added, so requests from earlier reloads stay in the list.
     */
    private final List<RxAsyncNetworkTask> networkTasks = new ArrayList<>();
    /**
     * Bus registration for CardRefreshEvent, released in onDestroy.
     */
    private Subscription refreshSubscription;

    /**
     * Decoded filter JSON. It stays null until a successful response decodes, and the adapter is
     * attached to the list only after that.
     */
    FavoritePlayerMediaFilterData playerFilterData = null;

    public static Intent buildIntent(Context context, String title) {
        Intent intent = new Intent(context, FavoritePlayerMediaFeedActivity.class);
        intent.putExtra(EXTRA_TITLE, title);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent.hasExtra(EXTRA_TITLE)) {
            this.title = intent.getStringExtra(EXTRA_TITLE);
        }

        setContentView(R.layout.favorite_player_media_feed_activity);

        recyclerView = findViewById(R.id.players_item_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty so that a null preference result, or a state where favorites are not
        // allowed, leaves no favorites rather than a null list.
        favoritePlayerIds = new ArrayList<>();
        if(FavoritePlayersSingleton.INSTANCE.canAddFavoritePlayer(this)) {
            if(FavoritePlayersSingleton.INSTANCE.getPrefsFavoritePlayerIds(this) != null){
                favoritePlayerIds.addAll(FavoritePlayersSingleton.INSTANCE.getPrefsFavoritePlayerIds(this));
            }
        }

        adapter = new FavoritePlayerMediaFeedAdapter();
        adapter.setEditButtonListener(this);

        // On each refresh event the ids are re-read under the same conditions as in onCreate, and
        // loadData is called to fetch the roster again.
        refreshSubscription = RxBus.getInstance().register(CardRefreshEvent.class, new Action1<CardRefreshEvent>() {
            @Override
            public void call(CardRefreshEvent event) {

                if(FavoritePlayersSingleton.INSTANCE.canAddFavoritePlayer(FavoritePlayerMediaFeedActivity.this)
                        && FavoritePlayersSingleton.INSTANCE.getPrefsFavoritePlayerIds(FavoritePlayerMediaFeedActivity.this) != null) {
                    favoritePlayerIds.clear();
                    favoritePlayerIds.addAll(FavoritePlayersSingleton.INSTANCE.getPrefsFavoritePlayerIds(FavoritePlayerMediaFeedActivity.this));
                } else {
                    favoritePlayerIds.clear();
                }
                FavoritePlayerMediaFeedActivity.this.loadData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels each request this activity started, including those from earlier reloads.
        for (RxAsyncNetworkTask task : networkTasks) {
            task.cancel();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragmentAboutContainer = getSupportFragmentManager().findFragmentByTag("Favorite Player Fragment");
        if(fragmentAboutContainer != null) {
            ft.remove(fragmentAboutContainer);
        }

        // Unregisters from the bus so later refresh events no longer reach this instance.
        if (!refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    protected void onDataAvailable(SortRosterData object) {

        // All three collections are rebuilt from scratch, so a reload drops earlier favorites and
        // media.
        allPlayers = new ArrayList<>();
        favoritedPlayers = new ArrayList<>();
        favoritePlayerMediaItemsMap = new HashMap<>();
        // With a null roster or no sections, the adapter is left as it was and no requests start.
        if(object != null && object.sections.size() > 0){
            for(SortRosterSection rosterSection : object.sections){
                if(rosterSection.players != null && rosterSection.players.size() > 0){
                    allPlayers.addAll(rosterSection.players);
                    for(StatisticsPlayer player : rosterSection.players){
                        // Example: ids ["12", "40"] with sections [40, 7] and [12] give
                        // favoritedPlayers [40, 12] in roster order and two media requests. An id
                        // with no roster player is ignored, and a player listed in two sections is
                        // added and requested twice.
                        if(favoritePlayerIds.contains(player.id)){
                            favoritedPlayers.add(player);
                            getPlayerMediaData(player.id);
                        }
                    }
                }
            }

            // The player list is set before the filter request starts; the adapter reaches the
            // RecyclerView only when that request decodes.
            adapter.setPlayerList(favoritedPlayers);
            getFavoritePlayerMediaFilterData();
        }

    }

    @Override
    protected Class<SortRosterData> getClazz() {
        return SortRosterData.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        // fromCallable defers the body, so the resource strings are read when the observable is
        // subscribed, not when it is created.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(R.string.base_url) +
                        getResources().getString(R.string.LOADING_PATH_SORT_ROSTER);
            }
        });
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // Falls back to the default title string when the intent carried no title.
        String title = this.title;
        if(title == null){
            title = getResources().getString(R.string.favorite_player_media_feed_activity_default_title);
        }
        setTitle(title);
    }

    private void getPlayerMediaData(final String id){
        // Captures the map current at call time. A response to a request started before a reload
        // is therefore stored in that earlier map, while the adapter is always handed the current
        // field.
        final HashMap<String, List<MediaItem>> requestMediaMap = favoritePlayerMediaItemsMap;

        // Fills the filter-media path template with the type "player" and this id, then appends
        // the default query parameters.
        String url = ConnectionFactory.addQueryParameters(Config.getBaseUrl() + String.format(getString(R.string.LOADING_PATH_FILTER_MEDIA_ITEM), "player", id),
                ConnectionFactory.DEFAULT_PARAMETERS);
        Request request = new Request.Builder()
                .url(url)
                .build();
        networkTasks.add(new RxAsyncNetworkTask(request).execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(final Response response) {

                if (response.isSuccessful()) {

                    // Reading the body and parsing the XML run on a new thread. Only the map
                    // update and adapter refresh go back to the UI thread, because views and
                    // adapters must be changed there.
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            Media mFeed = null;
                            try {
                                // An IOException while reading leaves mFeed null, which yields an
                                // empty item list.
                                Node playerMediaNode = NodeFactory.nodeFromString(response.body().string());
                                mFeed = new Media(playerMediaNode);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Items from all sections are flattened into one list per player, in
                            // section order; sections with null items are skipped.
                            final List<MediaItem> mediaItems = new ArrayList<>();
                            if(mFeed != null){
                                for(MediaSection mSection : mFeed.mediaSections){
                                    if(mSection.getItems() != null){
                                        mediaItems.addAll(mSection.getItems());
                                    }
                                }
                            }

                            runOnUiThread(() -> {
                                // An empty result leaves any earlier entry for this id untouched
                                // instead of storing an empty list.
                                if(mediaItems.size() > 0){
                                    requestMediaMap.put(id, mediaItems);
                                }
                                // Each completed request refreshes the whole list, so players'
                                // media fill in one by one as their responses arrive.
                                adapter.setMediaMap(favoritePlayerMediaItemsMap);
                                adapter.notifyDataSetChanged();
                            });
                        }
                    };
                    mThread.start();
                } else {
                    // Unsuccessful responses are closed here; successful ones are consumed on the
                    // worker thread.
                    response.close();
                }
            }
        }));
    }

    private void getFavoritePlayerMediaFilterData() {

        // The filter location comes straight from a string resource and is requested as is,
        // without the default query parameters.
        String filterUrl = getResources().getString(R.string.favorite_player_filter_json);

        Request request = new Request.Builder()
                .url(filterUrl)
                .build();

        networkTasks.add(new RxAsyncNetworkTask(request).execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(final Response response) {

                if (response.isSuccessful()) {

                    try {
                        Gson gson = new Gson();
                        Reader charReader = response.body().charStream();
                        // A decoding error is logged and leaves playerFilterData unchanged.
                        playerFilterData = gson.fromJson(charReader, FavoritePlayerMediaFilterData.class);
                    } catch (Exception e) {
                        DLog.v(TAG, "JSON decode response error: " + e);
                    } finally {
                        response.close();
                    }

                    // The RecyclerView receives the adapter only here, so the list stays empty
                    // until this response succeeds and decodes.
                    if (playerFilterData != null) {

                        adapter.setFilterData(playerFilterData);
                        recyclerView.setAdapter(adapter);

                    }
                }

            }
        }));
    }

    @Override
    public void onEditButtonClicked() {
        // Opens only once a roster with at least one player has loaded.
        if(allPlayers.size() > 0){
            // The dialog gets all roster players, the current favorites and the card color set.
            RosterListDialogFragment rosterListDialogFragment = RosterListDialogFragment.newInstance(allPlayers, favoritedPlayers, getResources().getColor(R.color.cards_border_color),
                                                                                                     getResources().getColor(R.color.cards_BG_color),
                                                                                                     getResources().getColor(R.color.cards_tint_primary_color),
                                                                                                     getResources().getColor(com.yinz.storyteller.R.color.cards_primary_text_color),
                                                                                                     getResources().getColor(R.color.cards_secondary_text_color),
                                                                                                     getResources().getColor(R.color.cards_tint_secondary_color),
                                                                                                     getResources().getColor(R.color.cards_tint_tertiary_color),
                                                                                                     getResources().getColor(R.color.cards_primary_tint_text_color),
                                                                                                     0, false, "");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A dialog already shown under the same tag is removed in the same transaction, so
            // this method never stacks two copies.
            Fragment fragmentAboutContainer = getSupportFragmentManager().findFragmentByTag("Favorite Player Fragment");
            if(fragmentAboutContainer != null) {
                ft.remove(fragmentAboutContainer);
            }
            // Added to the back stack so Back dismisses the dialog. The commit allows state loss
            // so that a click after the state is saved does not throw.
            ft.addToBackStack(null);
            ft.add(rosterListDialogFragment, "Favorite Player Fragment").commitAllowingStateLoss();
        }
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_media_filter;
    }
}
