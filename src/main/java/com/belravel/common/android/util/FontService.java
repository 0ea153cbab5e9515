/*
 * Loads each asset typeface once per name and keeps it in a static map. It then walks a view tree
 * depth-first, setting that typeface and style on every TextView.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies a font from the app's assets (assets/fonts/&lt;name&gt;) to the text views of a view tree.
 */
public class FontService {

    /**
     * This cache is shared by all callers and is never emptied. It is a plain HashMap with no
     * synchronization.
     */
    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    private static Typeface getTypeface(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            // createFromAsset throws when the asset is missing, so nothing is cached for a bad
            // name.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        return typeface;
    }

    public static void applyTypeface(Context context, String name, View view, int style) {
        // TextView is tested first, so a Button gets the font directly. Leaf views that aren't
        // TextViews are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, name), style);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(context, name, group.getChildAt(i), style);
            }
        }
    }
}
