package com.belravel.common.android.onboarding;

/**
 * Tells whether the user already accepted what a page asks for, so the page can be left out.
 */
public interface OnboardingSettingsChecker {
    boolean hasOptedIn(OnboardingPage.PageActionType action);
}
