/*
 * Answers whether the user has already opted in to an onboarding page's action: PUSH asks
 * BetterC2DMManager whether it is registered, MICROPHONE reads a flag from the default shared
 * preferences, and a null or any other action counts as not opted in. The context is held weakly.
 */
package com.belravel.nba.mobile.application.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingSettingsChecker;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;

import java.lang.ref.WeakReference;

public class CLEOnboardingSettingsChecker implements OnboardingSettingsChecker {
    WeakReference<Context> context;

    public CLEOnboardingSettingsChecker(Context mContext) {
        context = new WeakReference<Context>(mContext);
    }

    @Override
    public boolean hasOptedIn(OnboardingPage.PageActionType action) {
        if (action != null) {
            switch (action) {
                case PUSH:
                    return isPushEnabled();
                case MICROPHONE:
                    return isMicEnabled();
            }
        }

        return false;
    }

    private boolean isPushEnabled() {
        return BetterC2DMManager.isRegistered();
    }

    /**
     * Returns false when the context has been collected, and false when the preference was never
     * written.
     */
    private boolean isMicEnabled() {
        if (context != null && context.get() != null) {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.get());
            return mSharedPrefs.getBoolean("lisnr opted in preference", false);
        }

        return false;
    }

}
