package com.belravel.nba.mobile.home;

import android.os.Bundle;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.data.AvailableCheckinData;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.fenbenor.cavaliers.R;

/**
 * The home screen, and the app's launcher: the team's title bar and side menu over the home list,
 * loaded from the home feed.
 */
public class HomeActivity extends LoadingActivity {

    /** Check-ins are offered (social settings shows the check-in services): the home feed has a game open for check-in. */
    public static boolean CHECKINS_ENABLED = false;

    /** The home feed's game open for check-in (its Checkin child, Id attribute), or null. */
    protected AvailableCheckinData availableCheckin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntegrationInitializer().init(this);
        if (!AnalyticsManager.hasCurrentSession()) AnalyticsManager.startSession(this);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.home_activity);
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
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_home;
    }
}
