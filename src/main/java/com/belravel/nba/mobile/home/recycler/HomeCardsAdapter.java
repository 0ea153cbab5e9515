/*
 * Backs the home RecyclerView with a copy of the feed's ShadowCards and maps each card's design to
 * a view type and a holder. D27, D14 and F43 cards get BaseViewHolder subclasses, which receive
 * their analytics names and then bind themselves. Any other design is a headline card, and its
 * layout follows the state of its box score. Cards whose item is still missing are fetched in the
 * background by loadDataFor and rebound on the main thread when the result arrives. A
 * CardRefreshEvent subscription, dropped when the activity is destroyed, rebinds single cards by
 * position.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.bus.events.CardRefreshEvent;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager;
import com.belravel.nba.mobile.application.home.CavsHeadlineGameFinalViewholder;
import com.belravel.nba.mobile.application.home.CavsHeadlineGameIngameViewHolder;
import com.belravel.nba.mobile.application.home.CavsHeadlineGamePreviewViewHolder;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.WatchListenClickHandler;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader;
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.data.RosterData;
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardRosterF43Viewholder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.CardScheduleD27ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD14ViewHolder;
import com.belravel.nba.mobile.roster.data.SortRosterData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home screen's cards, each in its design's holder: the headline game card (preview, in-game or
 * final, by the game's state), D27 (game), D14 (schedule) and F43 (favourite roster). It loads the
 * items the feed only names (a game's box score, the roster), and rebinds a card when its data
 * changes (CardRefreshEvent), while its screen lives.
 */
public class HomeCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewDataLoader, WatchListenClickHandler {

    /**
     * These numbers double as indexes into the layouts array in onCreateViewHolder, so their order
     * must match it: type 3 (D27) inflates card_d27_game.
     */
    private static final int HEADLINE_PREVIEW = 0, HEADLINE_INGAME = 1, HEADLINE_FINAL = 2, D27 = 3, D14 = 4, F43 = 5;

    /** A headline game card: the headline holder over its view. */
    private static class HeadlineHolder extends RecyclerView.ViewHolder {
        /**
         * One of the three headline holder classes, chosen once from the view type. Any type other
         * than preview or in-game gets the final holder, and onBindViewHolder tests this object's
         * class to pick the bind call.
         */
        final Object headline;

        HeadlineHolder(View view, int type) {
            super(view);
            headline = type == HEADLINE_PREVIEW ? new CavsHeadlineGamePreviewViewHolder(view)
                    : type == HEADLINE_INGAME ? new CavsHeadlineGameIngameViewHolder(view) : new CavsHeadlineGameFinalViewholder(view);
        }
    }

    private final FragmentActivity activity;
    private final String analyticsMajor;
    private final RedesignCardsListPopup popup;
    /**
     * Cards with a fetch in flight, compared by identity because ShadowCard does not override
     * equals. HashSet.add returning false stops a second fetch when a card is rebound before its
     * first fetch ends.
     */
    private final Set<ShadowCard> loading = new HashSet<ShadowCard>();
    private List<ShadowCard> cards = Collections.emptyList();

    public HomeCardsAdapter(FragmentActivity activity, String analyticsMajor) {
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
        popup = new RedesignCardsListPopup(activity);
        // Positions outside the current list are ignored; for example, an event for position 5
        // does nothing when only 3 cards are listed.
        final Subscription refresh = RxBus.getInstance().register(CardRefreshEvent.class, event -> {
            if (event.cardPosition >= 0 && event.cardPosition < cards.size()) notifyItemChanged(event.cardPosition);
        });
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // Ending the subscription at ON_DESTROY stops the bus from calling into an adapter
            // whose screen is gone.
            if (event == Lifecycle.Event.ON_DESTROY) refresh.unsubscribe();
        });
    }

    public void setCards(List<ShadowCard> cards) {
        // The list is copied, so later changes to the caller's list do not reach the adapter
        // without a notify.
        this.cards = new ArrayList<ShadowCard>(cards);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        ShadowCard card = cards.get(position);
        // Designs are matched as exact strings; any other value, HEADLINE included, falls to the
        // headline types.
        switch (card.design) {
            case "D27": return D27;
            case "D14": return D14;
            case "F43": return F43;
            default:
                BoxScoreData game = Card.getGameStatsItem(card);
                // A headline card whose box score has not loaded uses the preview type. The change
                // notified after loading asks for the type again, so a CURRENT game then moves to
                // the in-game holder.
                if (game == null) return HEADLINE_PREVIEW;
                BoxScoreData.BoxState state = game.box_state;
                return state == BoxScoreData.BoxState.PREVIEW ? HEADLINE_PREVIEW : state == BoxScoreData.BoxState.CURRENT ? HEADLINE_INGAME : HEADLINE_FINAL;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] layouts = {R.layout.home_headline_game_preview, R.layout.home_headline_game_ingame, R.layout.home_headline_game_final,
                R.layout.card_d27_game, R.layout.card_d14_schedule, R.layout.card_f43_roster};
        View view = activity.getLayoutInflater().inflate(layouts[viewType], parent, false);
        switch (viewType) {
            case D27: return new CardScheduleD27ViewHolder(view, this);
            case D14: return new ScheduleD14ViewHolder(view);
            case F43: return new CardRosterF43Viewholder(view, this, popup);
            default: return new HeadlineHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShadowCard card = cards.get(position);
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder cardHolder = (BaseViewHolder) holder;
            // The analytics names are set before bind, so the impression and click reports that
            // come later carry this card's major, minor and type minor.
            cardHolder.getCardView().setMajor(analyticsMajor);
            cardHolder.getCardView().setMinor(card.internalName);
            cardHolder.overrideAnalyticsTypeMinor(RedesignAnalyticsManager.INSTANCE.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, card.itemId));
            cardHolder.bind(card);
            return;
        }
        // a headline holder adds its buttons to those the view holds: a recycled view is emptied first
        ((ViewGroup) holder.itemView.findViewById(R.id.headline_button_container)).removeAllViews();
        Object headline = ((HeadlineHolder) holder).headline;
        BoxScoreData game = Card.getGameStatsItem(card);
        // With no box score yet, the holder stays unbound and a fetch starts; its result calls
        // notifyItemChanged, which binds this position again.
        if (game == null) {
            loadDataFor(card, position);
            return;
        }
        // Only the in-game holder receives this adapter, to handle its watch/listen link.
        if (headline instanceof CavsHeadlineGamePreviewViewHolder) ((CavsHeadlineGamePreviewViewHolder) headline).bind(game);
        else if (headline instanceof CavsHeadlineGameIngameViewHolder) ((CavsHeadlineGameIngameViewHolder) headline).bind(game, this);
        else ((CavsHeadlineGameFinalViewholder) headline).bind(game);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only BaseViewHolder cards report impression and off-screen events here; headline holders
        // report none.
        if (holder instanceof BaseViewHolder) ((BaseViewHolder) holder).onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) ((BaseViewHolder) holder).onDetachedFromWindow();
    }

    /** Loads a game card's box score (its ItemId) or a roster card's roster, once at a time. */
    @Override
    public void loadDataFor(final ShadowCard card, int position) {
        if (!loading.add(card)) return;
        // Roster cards fetch the whole sort roster without an id; every other card fetches the box
        // score with id set to its ItemId.
        final String url = card.contentType == Card.ContentType.Roster
                ? Config.getBaseUrl() + activity.getString(R.string.LOADING_PATH_SORT_ROSTER)
                : ConnectionFactory.addQueryParameters(Config.getBaseUrl() + activity.getString(R.string.LOADING_PATH_BOXSCORE),
                        Collections.singletonMap("id", card.itemId));
        // The request runs on the io scheduler, and both the result and the error come back on the
        // main thread, where the card and the adapter's lists are changed.
        Observable.fromCallable(() -> {
                    Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true);
                    Node node = connection.dataValid ? NodeFactory.nodeFromBytes(connection.data) : null;
                    // Data that is invalid or cannot be parsed becomes an exception carrying the
                    // connection's error text, so it reaches the error branch rather than the data
                    // branch.
                    if (node == null) throw new IllegalStateException(Connection.errorPopupMessage(connection));
                    return card.contentType == Card.ContentType.Roster ? new RosterData(new SortRosterData(node)) : new BoxScoreData(node);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    loading.remove(card);
                    card.data = data;
                    // The position is looked up again, because setCards may have replaced or
                    // reordered the list while the fetch ran. A card that is no longer listed
                    // keeps its data but is not rebound.
                    if (cards.contains(card)) notifyItemChanged(cards.indexOf(card));
                }, e -> {
                    // Removing the in-flight mark on failure lets the next bind of this card try
                    // the fetch again.
                    loading.remove(card);
                    DLog.e("Error loading the card " + card.internalName, e);
                });
    }

    /** A game's watch/listen link opens its stream (the link's url) under the game's broadcast. */
    @Override
    public void onWatchListenClick(YCUrl ycUrl, BoxScoreData gameData) {
        // The stream address is the link's url query parameter, not the link itself, and the page
        // title is the game's Tv text.
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, ycUrl.getQueryParameter("url"))
                .putExtra(WebActivity.EXTRA_TITLE, gameData.tv));
    }
}
