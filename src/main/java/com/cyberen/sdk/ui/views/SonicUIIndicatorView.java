/*
 * View that only passes its context to the View constructor and adds no drawing or state.
 */
package com.cyberen.sdk.ui.views;

import android.content.Context;
import android.view.View;

public class SonicUIIndicatorView extends View {
    public SonicUIIndicatorView(final Context context) {
        super(context);
    }
}
