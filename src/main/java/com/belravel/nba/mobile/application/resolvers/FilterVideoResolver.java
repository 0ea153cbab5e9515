/*
 * Builds an Intent for FilterVideoActivity for the TAGGED_MEDIA_LIST feature, copying the
 * presetBucket query parameter and the parsed title as extras.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.video.FilterVideoActivity;

public class FilterVideoResolver extends AbstractYcUrlResolver {

    @Override
    public Intent resolve(YCUrl url, Context c) {
        parseYCUrl(url);
        Intent i = new Intent(c, FilterVideoActivity.class);
        // A missing or empty presetBucket adds no extra, so the activity gets no preset bucket;
        // the same holds for an empty title.
        if (!TextUtils.isEmpty(url.getQueryParameter("presetBucket"))) {
            i.putExtra(FilterVideoActivity.EXTRA_PRESET_BUCKET, url.getQueryParameter("presetBucket"));
        }
        if (!TextUtils.isEmpty(title)) {
            i.putExtra(FilterVideoActivity.EXTRA_TITLE, title);
        }
        return i;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"TAGGED_MEDIA_LIST"};
    }
}
