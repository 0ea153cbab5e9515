package com.belravel.common.android.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app, whose connection pool all requests share.
 */
public class OkConnectionFactory {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getCachedClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
