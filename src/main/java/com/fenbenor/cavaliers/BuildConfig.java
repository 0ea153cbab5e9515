package com.fenbenor.cavaliers;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
