/*
 * Resolves resource ids by name and type with Resources.getIdentifier and keeps every answer in
 * one static map shared by all callers, 0 for names that don't exist included. The typed methods
 * only fix the type string, and the bitmap lookup decodes whatever drawable that id points to.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Looks up the app's resources by name (0 when there is none), remembering what it found.
 */
public class ResourceCache {

    private static final HashMap<String, Integer> ids = new HashMap<String, Integer>();

    private static synchronized int retrieveResourceId(Context context, String name, String type) {
        // The key joins type and name, so a bool and a string that share a name, say "bool/title"
        // and "string/title", get separate entries.
        String key = type + "/" + name;
        Integer id = ids.get(key);
        if (id == null) {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
            // A 0 result is stored too, so a missing name costs one getIdentifier call and every
            // later call is a map hit.
            ids.put(key, id);
        }
        return id;
    }

    public static int retrieveBooleanResourceId(Context context, String name) {
        return retrieveResourceId(context, name, "bool");
    }

    public static int retrieveStringResourceId(Context context, String name) {
        return retrieveResourceId(context, name, "string");
    }

    public static int retrieveDrawableResourceId(Context context, String name) {
        return retrieveResourceId(context, name, "drawable");
    }

    public static int retrieveIntegerResourceId(Context context, String name) {
        return retrieveResourceId(context, name, "integer");
    }

    /** The drawable with this name as a bitmap, or null when there is none. */
    public static Bitmap retrieveBitmapResource(Context context, String name) {
        int id = retrieveDrawableResourceId(context, name);
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
