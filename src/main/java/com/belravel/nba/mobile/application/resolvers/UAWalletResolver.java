/*
 * Resolves UA_WALLET URLs to an Intent for AddToWalletUrbanAirshipActivity; parseYCUrl runs first,
 * but no query values or parsed fields are copied onto the Intent, so every URL yields the same
 * plain launch.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.application.activity.AddToWalletUrbanAirshipActivity;

public class UAWalletResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"UA_WALLET"};
    }

    @Override
    public Intent resolve(YCUrl url, Context c) {
        parseYCUrl(url);
        return new Intent(c, AddToWalletUrbanAirshipActivity.class);
    }
}
