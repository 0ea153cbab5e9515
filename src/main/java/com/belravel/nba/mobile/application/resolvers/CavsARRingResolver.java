/*
 * URL resolver for the UNITY_CAVS feature whose resolve runs parseYCUrl on the URL and returns
 * null instead of an Intent.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class CavsARRingResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"UNITY_CAVS"};
    }

    @Override
    public Intent resolve(YCUrl url, Context c) {
        parseYCUrl(url);
        return null;
    }
}
