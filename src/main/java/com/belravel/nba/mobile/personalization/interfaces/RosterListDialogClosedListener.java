package com.belravel.nba.mobile.personalization.interfaces;

import android.content.DialogInterface;

/**
 * A screen that wants to know when the favourite-players picker it opened has closed.
 */
public interface RosterListDialogClosedListener {
    void handleDialogClose(DialogInterface dialog);
}
