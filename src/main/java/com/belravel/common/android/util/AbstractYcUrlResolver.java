package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Resolves the yc://feature links of the features it names to an Intent (null: nothing to open).
 * The app's YCUrlResolver hands it every link of those features.
 */
public abstract class AbstractYcUrlResolver {

    /** Set by parseYCUrl: the feature, and the link's "title" and "url" parameters. */
    protected String feature;
    protected String title;
    protected String url;

    public abstract String[] getFeatures();

    public abstract Intent resolve(YCUrl url, Context c);

    protected void parseYCUrl(YCUrl ycUrl) {
        feature = ycUrl.getFirstPathSegment();
        title = ycUrl.getQueryParameter("title");
        url = ycUrl.getQueryParameter("url");
    }
}
