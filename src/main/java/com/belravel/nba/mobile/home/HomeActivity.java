package com.belravel.nba.mobile.home;

import android.os.Bundle;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.fenbenor.cavaliers.R;

/**
 * The home screen, and the app's launcher: the team's title bar and side menu over the home list.
 */
public class HomeActivity extends YinzMenuActivity {

    /** Check-ins are offered (social settings shows the check-in services). */
    public static boolean CHECKINS_ENABLED = false;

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
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_home;
    }
}
