package com.belravel.common.android.onboarding;

/**
 * One onboarding page: what it asks the user to turn on, and a link it may open.
 */
public class OnboardingPage {

    public enum PageActionType {
        PUSH,
        MICROPHONE
    }

    public PageActionType action;
    public String url;
}
