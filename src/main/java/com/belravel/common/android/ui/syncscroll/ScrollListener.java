package com.belravel.common.android.ui.syncscroll;

import android.view.View;

/**
 * Told when a scroll view scrolls, so that another view can follow it.
 */
public interface ScrollListener {
    void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
}
