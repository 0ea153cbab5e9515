package com.belravel.nba.mobile.application;

import android.app.Application;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.config.Config;

/**
 * The app: settings and configs are read once, before any screen, service or receiver runs.
 */
public class CavsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigLoader.init(this);
        Config.init(this);
        BelravelAccountManager.init(this);
    }
}
