package com.belravel.common.android.onboarding;

/**
 * What an onboarding page does when the user accepts it; the callback runs when it is done.
 */
public interface OnboardingPageAction {
    void call(Action0 callback);
}
