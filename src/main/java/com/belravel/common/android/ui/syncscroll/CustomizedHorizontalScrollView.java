/*
 * Forwards each scroll change to one optional listener after the platform has handled it, so
 * another view can follow the scroll.
 */
package com.belravel.common.android.ui.syncscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener every scroll.
 */
public class CustomizedHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only one listener is held: setting another replaces it, and null stops forwarding.
     */
    private ScrollListener listener;

    public CustomizedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
