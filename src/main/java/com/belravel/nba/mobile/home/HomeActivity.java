package com.belravel.nba.mobile.home;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.data.AvailableCheckinData;
import com.belravel.nba.mobile.home.recycler.HomeCardsAdapter;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen, and the app's launcher: the team's title bar and side menu over the home list,
 * loaded from the home feed: the cards of its Cards child.
 */
public class HomeActivity extends LoadingActivity {

    /** Check-ins are offered (social settings shows the check-in services): the home feed has a game open for check-in. */
    public static boolean CHECKINS_ENABLED = false;

    /** The home feed's game open for check-in (its Checkin child, Id attribute), or null. */
    protected AvailableCheckinData availableCheckin;

    protected List<ShadowCard> cards = new ArrayList<ShadowCard>();
    private HomeCardsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntegrationInitializer().init(this);
        if (!AnalyticsManager.hasCurrentSession()) AnalyticsManager.startSession(this);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.home_activity);
        RecyclerView list = findViewById(R.id.home_activity_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new HomeCardsAdapter(this, getAnalyticsMajorString()));
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_HOME;
    }

    @Override
    protected void loadWithNode(Node node) {
        Node checkin = node.getChildWithName("Checkin");
        availableCheckin = checkin == null ? null : new AvailableCheckinData(checkin, checkin.getAttributeWithName("Id"));
        CHECKINS_ENABLED = availableCheckin != null;
        List<ShadowCard> feedCards = new ArrayList<ShadowCard>();
        if (node.hasChildWithName("Cards")) {
            for (Node card : node.getChildWithName("Cards").getChildrenWithName("Card")) feedCards.add(new ShadowCard(card));
        }
        cards = feedCards;
    }

    @Override
    protected void populate() {
        adapter.setCards(cards);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_home;
    }
}
