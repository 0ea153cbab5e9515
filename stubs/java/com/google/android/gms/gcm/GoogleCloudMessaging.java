/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm, a push service the registry does
 * not serve): the members the games module and BetterC2DMManager call. register() hands out a registration token
 * made on this device (sender ids + a random part); no push service is asked. Push payloads reach the app as the
 * broadcasts its C2DMReceiver gets.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return packageName + ":" + TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
    }

    public void unregister() throws IOException {
    }
}
