package com.belravel.common.android.interfaces;

import java.util.HashMap;

/**
 * Hears of the signed-in account's linked profile, and of the sign-out.
 */
public interface YCProfileUpdateListener {

    void ycSSOLogout();

    void linkedProfileAvailable(boolean success, boolean profileLinked, String segment, HashMap<String, String> profileMap);
}
