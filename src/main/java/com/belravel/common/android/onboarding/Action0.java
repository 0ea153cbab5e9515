package com.belravel.common.android.onboarding;

/**
 * A callback without arguments: an onboarding page's action is done.
 */
public interface Action0 {
    void call();
}
