package com.belravel.nba.mobile.onboarding;

import android.app.Activity;

import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;

/**
 * The actions of onboarding pages that an app does not handle itself: the page only moves on.
 */
public class DefaultOnboardingPageActionFactory {

    public OnboardingPageAction create(OnboardingPage page, Activity context) {
        return callback -> callback.call();
    }
}
