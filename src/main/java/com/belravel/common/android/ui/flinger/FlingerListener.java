package com.belravel.common.android.ui.flinger;

/**
 * Listener of a view whose children are paged by flinging: a tap, the child now selected (-1 for
 * none) and a change of the number of children.
 */
public interface FlingerListener {
    void onFlingerClicked();

    void onSelectedChildChanged(int position);

    void onChildCountChanged(int oldChildCount, int newChildCount);
}
