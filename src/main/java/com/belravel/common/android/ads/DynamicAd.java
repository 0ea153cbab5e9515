package com.belravel.common.android.ads;

/**
 * An ad placed among media items.
 */
public class DynamicAd {

    public String title;
    public String url;
    public String id;
    public AdData.Type type;
}
