package com.belravel.nba.mobile.application;

import android.app.Activity;

import com.belravel.common.integration.IntegrationEventManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gimbal.GimbalManager;
import com.belravel.nba.mobile.rewards.FanScoreRewardsManager;
import com.belravel.nba.mobile.rewards.Row27Manager;
import com.fenbenor.cavaliers.R;

/**
 * Starts the app's integrations. Run by the first screen of a run: the home screen on a normal
 * start, the notification screen when a push opens the app. The location integration (Gimbal)
 * starts when the user enables it (the onboarding's gimbal action).
 */
public class IntegrationInitializer {

    public void init(Activity activity) {
        BetterC2DMManager.init(activity.getApplicationContext());
        FanScoreRewardsManager.FANSCORE_SERVICE_ENABLED = activity.getResources().getBoolean(R.bool.fanscore_enabled);
        FanScoreRewardsManager.init(activity.getApplicationContext());
        Row27Manager.ROW_27_SERVICE_ENABLED = activity.getResources().getBoolean(R.bool.row27_enabled);
        Row27Manager.init(activity.getApplicationContext());
        IntegrationEventManager.registerActionEventListener("gimbal enable action type", payload -> {
            if (payload instanceof Activity) {
                GimbalManager.GIMBAL_ENABLED = true;
                GimbalManager.init((Activity) payload);
            }
        });
    }
}
