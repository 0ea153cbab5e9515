package com.belravel.nba.mobile.application;

import android.content.pm.ProviderInfo;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as the host (Robolectric) runs it (robolectric.properties): first the content providers that the libraries'
 * manifests add to the app's, which the host does not install, as a device does before the app starts. The host's
 * media player knows no media: here every song it is given lasts two seconds.
 */
public class TestCavsApplication extends CavsApplication {

    @Override
    public void onCreate() {
        ProviderInfo picasso = new ProviderInfo();
        picasso.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, picasso);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        super.onCreate();
    }
}
