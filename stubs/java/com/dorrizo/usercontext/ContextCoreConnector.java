/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext;

import android.app.Activity;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's core: the user's permission and the content listeners. deliverContent hands content
 * to the listeners, as the SDK's service does when the user reaches a place that has content.
 */
public class ContextCoreConnector {

    private final List<ContentListener> contentListeners = new ArrayList<ContentListener>();
    private boolean permissionEnabled;
    private Activity currentActivity;

    ContextCoreConnector() {
    }

    public void addContentListener(ContentListener listener) {
        contentListeners.add(listener);
    }

    public boolean isPermissionEnabled() {
        return permissionEnabled;
    }

    /** The SDK asks the user for its permission; here the user grants it. */
    public void enable(Activity activity, Callback<Void> callback) {
        permissionEnabled = true;
        callback.success(null);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void deliverContent(ContentDescriptor... content) {
        ContentEvent event = new ContentEvent(Arrays.asList(content));
        for (ContentListener listener : new ArrayList<ContentListener>(contentListeners)) {
            listener.contentEvent(event);
        }
    }
}
