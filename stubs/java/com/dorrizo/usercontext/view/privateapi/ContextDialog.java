/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.view.privateapi;

import android.app.Dialog;
import android.content.Context;

/** The SDK's dialog that its debug views are shown in. */
public class ContextDialog extends Dialog {

    public ContextDialog(Context context) {
        super(context);
    }
}
