/*
 * Converts a dp count to whole pixels, using either the system display metrics or a context's own
 * metrics.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class UiUtils {

    public static int dpToPixels(int dips) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, Resources.getSystem().getDisplayMetrics()));
    }

    public static int pixelsFromDips(int dips, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics()));
    }
}
