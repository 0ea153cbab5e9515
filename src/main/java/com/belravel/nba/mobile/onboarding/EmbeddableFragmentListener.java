package com.belravel.nba.mobile.onboarding;

/**
 * The host of an embedded page: the page asks it for the next or the previous page.
 */
public interface EmbeddableFragmentListener {
    void embeddedSendToNextPage();

    void embeddedReturnToPreviousPage();
}
