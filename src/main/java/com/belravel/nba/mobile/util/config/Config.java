package com.belravel.nba.mobile.util.config;

import android.content.Context;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;
import com.fenbenor.cavaliers.R;

/**
 * The team app's settings, on top of the platform's.
 */
public class Config extends BaseConfig {

    /** The app's id at the Belravel servers. */
    public static String APP_ID;
    /** Screens load their canned raw resources instead of the feed. */
    public static boolean CANNED = false;

    public static void init(Context context) {
        BaseConfig.init(context, context.getString(R.string.base_url));
        APP_ID = context.getString(R.string.app_id);
        CANNED = context.getResources().getBoolean(R.bool.canned);
        ConnectionFactory.DEFAULT_PARAMETERS.put("application", APP_ID);
    }
}
