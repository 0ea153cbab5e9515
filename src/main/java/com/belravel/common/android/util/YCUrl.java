/*
 * Wraps an android Uri parsed from the string and keeps the string exactly as given. A null url is
 * parsed as "", so the getters still work but isYCLink is false.
 */
package com.belravel.common.android.util;

import android.net.Uri;

import java.util.List;

/**
 * A link the app resolves: yc://feature/NAME?..., yc://action/NAME?..., or any other URL.
 */
public class YCUrl {

    public static final String SCHEME = "yc";

    private final String source;
    private final Uri uri;

    public YCUrl(String url) {
        source = url;
        uri = Uri.parse(url == null ? "" : url);
    }

    public String getSourceUrl() {
        return source;
    }

    public boolean isYCLink() {
        return SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** "feature", "action", or "" when the link has none. */
    public String getAuthority() {
        String authority = uri.getAuthority();
        return authority == null ? "" : authority;
    }

    public String getPath() {
        return uri.getPath();
    }

    public String getQuery() {
        return uri.getQuery();
    }

    public String getQueryParameter(String name) {
        // Uri.getQueryParameter throws on opaque URIs such as mailto:, so those give null instead.
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    public String getFirstPathSegment() {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    /** The link names this feature: yc://feature/feature. */
    public boolean isBelraVelFeature(String feature) {
        return isYCLink() && getAuthority().equalsIgnoreCase("feature") && getFirstPathSegment().equals(feature);
    }

    public String toStringUrl() {
        return uri.toString();
    }

    @Override
    public String toString() {
        return toStringUrl();
    }
}
