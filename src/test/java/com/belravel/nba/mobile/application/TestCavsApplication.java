package com.belravel.nba.mobile.application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as the host (Robolectric) runs it (robolectric.properties): first the content providers the manifest
 * declares, which the host resolves but does not create, are created, as a device does before the app starts. The
 * host's media player knows no media: here every song it is given lasts two seconds.
 */
public class TestCavsApplication extends CavsApplication {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance()).attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        super.onCreate();
    }
}
